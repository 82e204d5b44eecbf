/*
 * Shows a user's events as a list split into upcoming, ongoing and past sections, each with a
 * counted header, plus an empty-state footer when nothing remains. Subclasses supply the items,
 * filtering, timing and labels through the abstract hooks. refreshUIImpl fetches, filters, buckets
 * and sorts the items, then posts refreshUIRun to the UI thread to rebuild the adapter.
 * initComponents must run before any refresh, since refreshUIRun uses the adapter and footer it
 * creates. The nested CourseNamesStore maps course ids to display names for subclasses that filter
 * and label by course.
 */
package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitleWithRawCount;
import com.dravizo.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMyEventsListingSubPage<T> extends AbstractSubPage {
	
	/**
	 * Holds a mix of section-header params and event-row params, rebuilt from scratch on every
	 * refresh.
	 */
	private OLLUIBlockArrayAdapter mainListAdapter;
	
	/**
	 * Shown only when all three sections come out empty.
	 */
	private UIBEmptyStateListFooter emptyStateUIBlock;
	
	
	AbstractMyEventsListingSubPage(MainView mainView) {
		super(mainView);
	}
	
	
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Any change or removal of a user event refetches and rebuilds the whole list rather than
		// patching one row.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userEventChanged(UserEvent eventThatChanged) {
				AbstractMyEventsListingSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventRemoved(int localId) {
				AbstractMyEventsListingSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_events_listing;
	}
	
	
	@Override
	protected void initComponents(View view) {
		ListView mainListView = (ListView) view.findViewById(R.id.subpage_my_events_listing_main_listview);
		
		// Text and icon come from subclass hooks, so those hooks must work by the time components
		// are initialised, before any fetch.
		this.emptyStateUIBlock = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(), new UIBEmptyStateListFooter.Params(this.controller.getMainActivity())
			.setParentListView(mainListView)
			.setHintText(this.getEmptyStateTextResId())
			.setIconImageResId(this.getEmptyStateDrawableResId()));
		
		// mainListView.addFooterView( must be called before setAdapter(
		mainListView.addFooterView(this.emptyStateUIBlock.getInflatedView());
		// Stays hidden until a refresh finds no entries.
		this.emptyStateUIBlock.setVisible(false);
		
		
		// Registers both params classes the list can hold: section headers and event rows.
		this.mainListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBListSectionTitleWithRawCount.Params.class, UIBMyEventsListItem.Params.class) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				AbstractUIBParams uiBlockParams = this.getItem(position);
				return UIBlocksContainer.getAsViewHolder(AbstractMyEventsListingSubPage.this.controller.getMainActivity(), uiBlockParams, convertView).getInflatedView();
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				AbstractUIBParams uiBlockParams = this.getItem(position);
				// Only event rows respond to clicks; section headers report disabled.
				return uiBlockParams instanceof UIBMyEventsListItem.Params;
			}
		};
		mainListView.setAdapter(this.mainListAdapter);
		
		
	}
	
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The wait view covers the fetch and is hidden again inside the callback once the items
		// are bucketed.
		this.setWaitViewVisible(true);
		
		
		this.fetchItemsList(new CallbackNN<List<T>>() {
			@Override
			public void result(@NonNull List<T> items) {
				long now = System.currentTimeMillis();
				// The start of today is used for all-day items, so one starting at today's start
				// still counts as upcoming even though now is later.
				final long todayTime = Utils.getDayStartMillis(now);
				
				List<T> upcomingItemsList = new ArrayList<>();
				List<T> ongoingItemsList = new ArrayList<>();
				List<T> pastItemsList = new ArrayList<>();
				
				// Filtering runs after the fetch, so subclasses can rely on data loaded during
				// fetchItemsList, such as course names.
				List<T> filteredList = AbstractMyEventsListingSubPage.this.getFilteredItemsList(items);
				
				for(T item : filteredList) {
					long itemStartTimeMillis = AbstractMyEventsListingSubPage.this.getItemStartTimeMillis(item);
					// compute if it's upcoming
					boolean upcoming = AbstractMyEventsListingSubPage.this.isItemAllDay(item) ? todayTime <= itemStartTimeMillis : now <= itemStartTimeMillis;
					
					// add to the appropriate list
					if(upcoming) {
						upcomingItemsList.add(item);
					}
					else if(itemStartTimeMillis == -1000L) {
						// A start of -1000L is before any current time, so it always fails the
						// upcoming test and lands here as ongoing. Prepending, combined with the
						// stable sort below, leaves ties in reverse fetch order.
						ongoingItemsList.add(0, item);
					}
					else {
						// Every other started item goes to the past section, also prepended.
						pastItemsList.add(0, item);
					}
				}
				// Upcoming items run earliest start first, ongoing items newest edit first, and
				// past items latest start first.
				AbstractMyEventsListingSubPage.this.sortUpcomingItems(upcomingItemsList);
				AbstractMyEventsListingSubPage.this.sortOngoingItems(ongoingItemsList);
				AbstractMyEventsListingSubPage.this.sortPastItems(pastItemsList);
				
				// The adapter and footer are view objects, so the rebuild is posted to the UI
				// thread with the three sorted lists.
				AbstractMyEventsListingSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractMyEventsListingSubPage.this.refreshUIRun(upcomingItemsList, ongoingItemsList, pastItemsList);
					}
				});
				// Runs right after posting, not after the posted rebuild has finished.
				refreshEndRunnable.run();
				
				AbstractMyEventsListingSubPage.this.setWaitViewVisible(false);
			}
		});
		
	}
	
	@NonNull
	private List<T> getFilteredItemsList(@Nullable List<T> items) {
		// Returns a new list; a null input yields an empty list, which ends in the empty state.
		List<T> filtered = new ArrayList<>();
		if(items != null) {
			for(T item : items) {
				if(this.isDisplayableEntry(item)) {
					filtered.add(item);
				}
			}
		}
		return filtered;
	}
	
	protected abstract boolean isDisplayableEntry(@NonNull T item);
	
	@UiThread
	private void refreshUIRun(@NonNull List<T> upcomingItemsList, @NonNull List<T> ongoingItemsList, @NonNull List<T> pastItemsList) {
		// Cleared first so repeated refreshes never duplicate rows.
		this.mainListAdapter.clear();
		
		// Empty sections get no header at all; the screen order is always upcoming, ongoing, past.
		if(!upcomingItemsList.isEmpty()) {
			this.addHeaderToAdapter(R.string.upcoming_adjective, upcomingItemsList);
			this.addItemToAdapter(upcomingItemsList);
		}
		
		if(!ongoingItemsList.isEmpty()) {
			this.addHeaderToAdapter(R.string.ongoing, ongoingItemsList);
			this.addItemToAdapter(ongoingItemsList);
		}
		
		if(!pastItemsList.isEmpty()) {
			this.addHeaderToAdapter(R.string.past_adjective, pastItemsList);
			this.addItemToAdapter(pastItemsList);
		}
		
		this.emptyStateUIBlock.setVisible(upcomingItemsList.isEmpty() && ongoingItemsList.isEmpty() && pastItemsList.isEmpty());
		this.mainListAdapter.notifyDataSetChanged();
	}
	
	
	private void addHeaderToAdapter(@StringRes int titleTextResId, List<T> items) {
		// The count is the section size after filtering; for example, three past items give a past
		// header with count 3.
		this.mainListAdapter.add(new UIBListSectionTitleWithRawCount.Params(this.controller.getMainActivity())
			.setTitleTextResId(titleTextResId)
			.setCount(items.size()));
	}
	
	
	private void addItemToAdapter(List<T> items) {
		for(T item : items) {
			
			// Read once per item so the click listener captures this item's local id.
			final UserEvent userEvent = this.getItemAsUserEvent(item);
			
			long startTime = this.getItemStartTimeMillis(item);
			String dateText;
			// Same sentinel as in refreshUIImpl: ongoing items show the ongoing label instead of a
			// date.
			if(startTime == -1000L) {
				dateText = this.controller.getMainActivity().getString(R.string.ongoing);
			}
			else if(this.isDisplayEntriesTime()) {
				// Full date and time, formatted differently for all-day items.
				dateText = RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(startTime), this.isItemAllDay(item));
			}
			else {
				// Pages that hide times use the course-assignment date format instead.
				dateText = RETimeFormatter.courseAssignmentDateToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(startTime));
			}
			
			this.mainListAdapter.add(new UIBMyEventsListItem.Params(this.controller.getMainActivity())
				.setCategoryText(this.getCategoryText(item))
				.setDateText(dateText)
				.setTitleText(userEvent.title)
				.setDescriptionText(userEvent.description)
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
						// Opens the detail page for this event's local id, then reports the click
						// action as completed.
						AbstractMyEventsListingSubPage.this.openPage(new UserEventDisplaySubPage(AbstractMyEventsListingSubPage.this.mainView, userEvent.local_id));
						uiCallback.onUIActionCompleted();
					}
				})
			);
		}
	}
	
	
	protected abstract void fetchItemsList(CallbackNN<List<T>> callback);
	
	protected abstract String getCategoryText(@NonNull T item);
	
	
	protected abstract long getItemStartTimeMillis(@NonNull T item);
	
	protected abstract long getItemLastEditEpochSeconds(@NonNull T item);
	
	@NonNull
	protected abstract UserEvent getItemAsUserEvent(@NonNull T item);
	
	protected abstract boolean isItemAllDay(@NonNull T item);
	
	
	private void sortUpcomingItems(@NonNull List<T> items) {
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T t1, T t2) {
				long t1Time = AbstractMyEventsListingSubPage.this.getItemStartTimeMillis(t1);
				long t2Time = AbstractMyEventsListingSubPage.this.getItemStartTimeMillis(t2);
				
				// Only the sign of the difference is returned, so equal times compare as 0 and
				// keep their list order under the stable sort.
				long diff = t1Time - t2Time;
				if(diff < 0) {
					return -1;
				}
				if(diff > 0) {
					return 1;
				}
				return 0;
			}
		});
	}
	
	private void sortOngoingItems(@NonNull List<T> items) {
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T t1, T t2) {
				// Larger last-edit seconds sort first; an edit at 200 comes before an edit at 100.
				long t1Time = AbstractMyEventsListingSubPage.this.getItemLastEditEpochSeconds(t1);
				long t2Time = AbstractMyEventsListingSubPage.this.getItemLastEditEpochSeconds(t2);
				
				long diff = t1Time - t2Time;
				if(diff < 0) {
					return 1;
				}
				if(diff > 0) {
					return -1;
				}
				return 0;
			}
		});
	}
	
	private void sortPastItems(@NonNull List<T> items) {
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T t1, T t2) {
				// This is the reverse of the upcoming order, so a start at 5000 ms sorts before
				// one at 3000 ms.
				long t1Time = AbstractMyEventsListingSubPage.this.getItemStartTimeMillis(t1);
				long t2Time = AbstractMyEventsListingSubPage.this.getItemStartTimeMillis(t2);
				
				long diff = t1Time - t2Time;
				if(diff < 0) {
					return 1;
				}
				if(diff > 0) {
					return -1;
				}
				return 0;
			}
		});
	}
	
	
	
	protected abstract @StringRes
	int getEmptyStateTextResId();
	
	protected abstract @DrawableRes
	int getEmptyStateDrawableResId();
	
	/**
	 * Defaults to showing times; the due-date pages override this to show dates only.
	 */
	boolean isDisplayEntriesTime() {
		return true;
	}
	
	/**
	 * Event type handed to the edit page for a new entry.
	 */
	protected abstract int getNewUserEventType();
	
	@Override
	protected void actionAddButton(OLLAUIActionListenerCallback uiCallback) {
		// Opens the edit page with a null second argument, this page's event type and its optional
		// forced extra id.
		this.openPage(new UserEventEditSubPage(this.mainView, null, this.getNewUserEventType(), this.getNewUserEventForcedExtraId()));
		uiCallback.onUIActionCompleted();
	}
	
	/**
	 * Null means no forced extra id; the single-course pages return their course id.
	 */
	Integer getNewUserEventForcedExtraId() {
		return null;
	}
	
	
	/**
	 * Resolves course ids from the given set to short display names, filled asynchronously by
	 * fetch.
	 */
	static final class CourseNamesStore {
		private final OLLController controller;
		/**
		 * Filled only by fetch; later fetches add or overwrite entries and never remove them.
		 */
		private final Map<Integer, String> courseIdToNameMap = new HashMap<>();
		@NonNull
		private final Set<Integer> courseIds;
		
		CourseNamesStore(MainView mainView, @NonNull Set<Integer> courseIds) {
			this.controller = mainView.getController();
			this.courseIds = courseIds;
		}
		
		
		/**
		 * Calls completedCallback once, after the map is updated, even when the course list comes
		 * back null.
		 */
		void fetch(@NonNull final Callback<Void> completedCallback) {
			this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
				@Override
				public void result(@Nullable List<SchoolCourseInfo> schoolCoursesInfoList) {
					if(schoolCoursesInfoList != null) {
						for(SchoolCourseInfo schoolCourseInfo : schoolCoursesInfoList) {
							SchoolCourse course = schoolCourseInfo.course;
							if(course != null && CourseNamesStore.this.courseIds.contains(course.id)) {
								// The course code is preferred, and the name is used only when the
								// code is null or empty; code "" with name "Biology" stores
								// "Biology".
								if(Utils.isStringNullOrEmpty(course.course_code)) {
									CourseNamesStore.this.courseIdToNameMap.put(course.id, course.course_name);
								}
								else {
									CourseNamesStore.this.courseIdToNameMap.put(course.id, course.course_code);
								}
							}
						}
					}
					completedCallback.result(null);
				}
			});
		}
		
		/**
		 * Returns null for ids outside the set, ids not yet fetched, or courses absent from the
		 * list, and subclasses treat null as hidden.
		 */
		String getCourseName(int courseId) {
			return this.courseIdToNameMap.get(courseId);
		}
	}
	
}
