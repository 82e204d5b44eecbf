/*
 * Shows one list that mixes attendance entries, time totals and section headers, telling each
 * item's kind from its runtime type. refreshUIImpl shows the wait view and asks the subclass's
 * getContentImpl for a title and item list. A null result closes the subpage; otherwise
 * refreshUIRun is posted to the UI thread to set the title and replace the adapter's contents.
 * initComponents must have created the adapter before any content arrives, since refreshUIRun uses
 * it. Taps on user events or campus-event logs open a details subpage and pass the entity id to
 * the action callback.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceEntry;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTotalTimeSpent;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Attendance Summary abstract class
 *
 */
abstract class AbstractAttendanceSummarySubPage extends AbstractSubPage {

	/**
	 * Holds AttendanceEntryInterface rows, a Long grand total, Integer section totals, and any
	 * other object, which is drawn as a section header.
	 */
	private OLLArrayAdapter<Object> mainListAdapter;

	AbstractAttendanceSummarySubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_abstract_attendance_summary;
	}

	@Override
	protected int getTitleStringResId() {
		// Placeholder title, replaced by the title that refreshUIRun receives with the content.
		return R.string.loading;
	}

	@Override
	protected final void initComponents(View rootView) {
		ListView mainListView = (ListView) rootView.findViewById(R.id.subpage_abstract_attendance_summary_listview);

		this.mainListAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			// Each type number must stay below getViewTypeCount and follow the same branch order
			// as ollGetView, so a recycled convertView always belongs to the block type that
			// branch expects.
			@Override
			public int getItemViewType(int position) {

				Object obj = getItem(position);
				if (obj instanceof AttendanceEntryInterface) {
					return 0;
				}
				// Long and Integer are both totals; the boxed type alone decides between the
				// grand-total block and the per-section block.
				if (obj instanceof Long) {
					return 1;
				}
				if (obj instanceof Integer) {
					return 2;
				}

				return 3;
			}

			@Override
			public int getViewTypeCount() {
				return 4;
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				Object obj = getItem(position);
				if (obj instanceof AttendanceEntryInterface) {
					UIBAttendanceEntry attendanceEntryViewHolder = UIBlocksContainer.getAsViewHolder(AbstractAttendanceSummarySubPage.this.controller.getMainActivity(), UIBAttendanceEntry.class, convertView);
					AttendanceEntryInterface attendanceEntry = (AttendanceEntryInterface) obj;
					attendanceEntryViewHolder.setAttendanceData(attendanceEntry);
					return attendanceEntryViewHolder.getInflatedView();
				}

				if (obj instanceof Long) {

					UIBAttendanceTotalTimeSpent totalTimeSpentUIBlockHolder = UIBlocksContainer.getAsViewHolder(AbstractAttendanceSummarySubPage.this.controller.getMainActivity(), UIBAttendanceTotalTimeSpent.class, convertView);
					totalTimeSpentUIBlockHolder.locallySetAttendanceDataRun(0, (Long) obj);
					return totalTimeSpentUIBlockHolder.getInflatedView();
				}
				else if (obj instanceof Integer) {

					UIBAttendanceTimeSpent totalTimeSpentUIBlockHolder = UIBlocksContainer.getAsViewHolder(AbstractAttendanceSummarySubPage.this.controller.getMainActivity(), UIBAttendanceTimeSpent.class, convertView);
					totalTimeSpentUIBlockHolder.locallySetAttendanceDataRun(0, (Integer) obj);
					return totalTimeSpentUIBlockHolder.getInflatedView();
				}

				//default use as section header

				SimpleListElementDisplay.TitleHeaderViewHolder.Params headerViewParams = new SimpleListElementDisplay.TitleHeaderViewHolder.Params(AbstractAttendanceSummarySubPage.this.controller.getMainActivity());
				// String concatenation turns any header object into text; a null item would show
				// as "null".
				headerViewParams.setTitleText("" + obj);
				return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(headerViewParams, convertView, parent);
			}

			// Only attendance entries that are not UserVerifiedCheckin instances are enabled, so
			// headers, totals and verified check-ins ignore taps.
			@Override
			protected boolean ollIsEnabled(int position) {

				Object obj = getItem(position);
				if (!(obj instanceof AttendanceEntryInterface)) {
					return false;
				}
				if (obj instanceof UserVerifiedCheckin) {
					return false;
				}
				return true;
			}

		};
		mainListView.setAdapter(this.mainListAdapter);

		mainListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {

				// The item comes from the list view by position and is skipped when null.
				Object obj = mainListView.getItemAtPosition(position);
				if (obj == null) {
					return;
				}

				AbstractAttendanceSummarySubPage.this.onItemClickImpl(obj, callback);
			}
		});

	}

	/**
	 * Only a UserEvent, or a UnifiedAttendanceLog whose attendance_type matches the campus event
	 * path, opens a page; every other item returns early without opening anything or completing
	 * the callback.
	 */
	private void onItemClickImpl(@NonNull Object obj, OLLAUIActionListenerCallback callback) {

		AbstractSubPage subPage = null;
		int entityId;

		if (obj instanceof UserEvent) {

			UserEvent userEvent = (UserEvent) obj;
			entityId = userEvent.id;
			subPage = new UserEventDisplaySubPage(this.mainView, entityId);

		}
		else if (obj instanceof UnifiedAttendanceLog) {

			UnifiedAttendanceLog entry = (UnifiedAttendanceLog) obj;
			String entryType = entry.attendance_type;
			if (!UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath.equals(entryType)) {
				// Do nothing
				return;
			}

			entityId = entry.related_obj.id;
			subPage = new EventDetailsSubPage(this.mainView, entityId);
		}
		else {
			// Do nothing
			return;
		}

		openPage(subPage);
		// The id of the opened entity is reported only after the page has been opened.
		callback.onUIActionCompleted(entityId);
	}

	@Override
	protected final void refreshUIImpl(final Runnable _refreshEndRunnable) {
		setWaitViewVisible(true);

		getContentImpl(new Callback<Tuple2NN<String, List<Object>>>() {

			@Override
			public void result(@Nullable Tuple2NN<String, List<Object>> _result) {
				// No content means the subpage is closed instead of showing an empty list.
				if (_result == null) {
					closeSubPage();
					return;
				}

				// The list update is posted to the UI thread, and the wait view and end runnable
				// below are posted after it, so they run once the new content is shown.
				AbstractAttendanceSummarySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_result.get1(), _result.get2());
					}
				});

				setWaitViewVisible(false);
				AbstractAttendanceSummarySubPage.this.controller.getMainActivity().runOnUiThread(_refreshEndRunnable);
			}
		});

	}

	/**
	 * Subclasses must deliver the title and the ordered items (or null on failure) through the
	 * callback; it may be called off the UI thread, since the list update is posted there.
	 */
	protected abstract void getContentImpl(Callback<Tuple2NN<String, List<Object>>> _resultCallback);

	@Override
	public final void viewAdded() {
		super.viewAdded();
		// Refreshing on each add reloads the content every time the subpage is shown again.
		refreshUI();
	}

	private void refreshUIRun(@Nullable String subPageTitle, @NonNull List<Object> _listContent) {

		setTitleComponentText(subPageTitle);

		// The list is replaced as a whole, so items from the previous refresh never remain.
		this.mainListAdapter.clear();
		this.mainListAdapter.addAll(_listContent);
		this.mainListAdapter.notifyDataSetChanged();

	}

}
