/*
 * Sub-page that shows attendance summary rows in a ListView. Each refresh asks the subclass's
 * loadSummaryData for a (title, rows) pair, then replaces the adapter contents and the title on
 * the UI thread. The adapter chooses one of four cell kinds from each row's runtime type: an
 * attendance entry, a Long grand total, an Integer subtotal, or anything else shown as a title
 * text cell. Tapping a row can open a detail page for user events and campus event attendances.
 * showSummary relies on the adapter that initComponents creates, and a refresh runs every time the
 * view is added.
 */
package com.jalladex.view.attendance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceEntry;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTotalTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

abstract class AbstractAttendanceSummaryPage extends SubPage {

	
	/**
	 * Created in initComponents and refilled on each refresh by showSummary.
	 */
	private OLLArrayAdapter<Object> listAdapter;
	
	
	AbstractAttendanceSummaryPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_abstract_attendance_summary;
	}

	@Override
	protected int getTitleStringResId() {
		// This title stays visible until a loaded summary replaces it.
		return R.string.loading;
	}
	
	
	@Override
	protected final void initComponents(final @NonNull View rootView) {

		final ListView listView = rootView.findViewById(R.id.subpage_abstract_attendance_summary_listview);
		listView.setAdapter(listAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			protected boolean ollIsEnabled(final int position) {
				final Object cell = getItem(position);
				// verified checkins are listed but cannot be opened
				return cell instanceof AttendanceEntryInterface && !(cell instanceof UserVerifiedCheckin);
			}

			@Override
			public int getItemViewType(final int position) {
				final Object cell = getItem(position);
				
				if (cell instanceof AttendanceEntryInterface)
					return 0;

				else if (cell instanceof Long)
					return 1;

				else if (cell instanceof Integer)
					return 2;

				return 3;
			}

			@Override
			public int getViewTypeCount() {
				// Must equal the number of distinct values getItemViewType can return.
				return 4;
			}

			@Override
			@NonNull
			public View ollGetView(final int position, final View convertView, final ViewGroup parent) {
				final Object cell = getItem(position);

				if (cell instanceof AttendanceEntryInterface) {
					final UIBAttendanceEntry cellUIB = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), UIBAttendanceEntry.class, convertView);
					cellUIB.setAttendanceData((AttendanceEntryInterface) cell);
					return cellUIB.getInflatedView();
					
				} else if (cell instanceof Long) {
					final UIBAttendanceTotalTimeSpent cellUIB = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), UIBAttendanceTotalTimeSpent.class, convertView);
					cellUIB.locallySetAttendanceDataRun(0, ((Long) cell).longValue());
					return cellUIB.getInflatedView();
					
				} else if (cell instanceof Integer) {
					final UIBAttendanceTimeSpent cellUIB = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), UIBAttendanceTimeSpent.class, convertView);
					cellUIB.locallySetAttendanceDataRun(0, ((Integer) cell).intValue());
					return cellUIB.getInflatedView();
					
				} else {
					// Any other row, such as a group header string, is drawn as its string form in
					// a title cell.
					final ListCellViews.TitleCell cellObj = new ListCellViews.TitleCell(controller.getMainActivity());
					cellObj.setTitle(cell+"");
					return ListCellViews.getTitleCellView(cellObj, convertView, parent);
				}
			}
		});
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final @NonNull ClickCallback callback) {
				final Object cell = listView.getItemAtPosition(position);
				
				// A tap on a position with no item does nothing.
				if (cell == null)
					return;
				
				openItemPage(cell, callback);
			}
		});
	}
	
	@Override
	public final void viewAdded() {
		super.viewAdded();
		
		refreshUI();
	}
	
	/**
	 * A UserEvent opens its display page. A UnifiedAttendanceLog opens an event detail page only
	 * for the campus event type, using its related object's id. For any other row the method
	 * returns without opening a page or completing the callback.
	 */
	private void openItemPage(final @NonNull Object cell, final @NonNull ClickCallback callback) {
		int id;
		SubPage itemPage;
		if (cell instanceof UserEvent) {
			id = ((UserEvent) cell).id;
			itemPage = new UserEventDisplayPage(mainView, id);
			
		} else if (cell instanceof UnifiedAttendanceLog) {
			final UnifiedAttendanceLog unifAttendanceLog = (UnifiedAttendanceLog) cell;
			if (UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath.equals(unifAttendanceLog.attendance_type)) { // only campus event attendances open a page
				id = unifAttendanceLog.related_obj.id;
				itemPage = new EventDetailPage(mainView, id);
				
			} else {
				return;
			}
			
		} else {
			return;
		}
		openPage(itemPage);
		
		// The click callback is completed with the opened item's id, and only after the page is
		// shown.
		callback.completeWithId(id);
	}
	
	
	@Override
	protected final void refreshUIImpl(final @NonNull Runnable callback) {
		// The wait view stays shown until a result arrives.
		setWaitViewVisible(true);
		
		loadSummaryData(new ResultCallback<Tuple2<String, List<Object>>>() {
			@Override
			public void result(final @Nullable Tuple2<String, List<Object>> pair) {
				// A null result closes the sub-page instead of showing an empty list.
				if (pair == null) {
					closeSubPage();
					return;
				}
				
				// The adapter is touched only on the UI thread because the result may arrive on
				// another thread; the wait view and the callback are posted after it, so they run
				// once the rows are shown.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSummary(pair.get1(), pair.get2());
					}
				});
				
				setWaitViewVisible(false);
				controller.getMainActivity().runOnUiThread(callback);
			}
		});
	}
	
	/**
	 * Subclasses deliver the title and rows, or null on failure. The result may come back on any
	 * thread, because the handling posts its UI work to the main thread.
	 */
	protected abstract void loadSummaryData(final ResultCallback<Tuple2<String, List<Object>>> callback);
	
	/**
	 * Clearing before addAll replaces the rows rather than appending to them, so repeated
	 * refreshes never duplicate entries.
	 */
	private void showSummary(final @Nullable String title, final @NonNull List<Object> objects) {
		setTitleComponentText(title);
		
		listAdapter.clear();
		listAdapter.addAll(objects);
		listAdapter.notifyDataSetChanged();
	}
}
