/*
 * Base for pages that list user events in Upcoming, Ongoing and Past sections, each with a count.
 * On each refresh the subclass loads items and isIncluded filters them. Each item is then
 * classified by start time, each group is sorted with its own comparator, and the rebuilt rows are
 * posted to the UI thread. Subclasses adapt their item type T to a UserEvent and supply times,
 * labels, empty-state resources and whether new items may be created. A schedule listener added
 * when the view appears re-runs the refresh on every schedule change.
 */
package com.jalladex.view.list.dueDates;

import app.action.MainController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.subpage.userevent.UserEventEditPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitleWithRawCount;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UserEventsListPage<T> extends SubPage
{
	/**
	 * Holds section-title and event-row params, and is rebuilt in full on each refresh.
	 */
	private       UIBListAdapter           adapter;
	private       UIBEmptyStateListFooter emptyFooter;
	private final Comparator<T>       defaultComparator;
	private final Comparator<T>       editTimeComparator;
	private final Comparator<T>       startTimeComparator;
	
	UserEventsListPage(MainViewManager mainView)
	{
		super(mainView);
		
		// Tie-breaker for the time comparators, ordering by name and then by id through
		// UserEvent's comparator.
		Comparator<T> nameComparator = new Comparator<T>()
		{
			@Override
			public int compare(T item1, T item2)
			{
				UserEvent assignment1 = toUserEvent(item1);
				UserEvent assignment2 = toUserEvent(item2);
				return UserEvent.NAME_THEN_ID_COMPARATOR.compare(assignment1, assignment2);
			}
		};
		// The comparators call toUserEvent and the time getters only when a sort runs, not during
		// construction.
		defaultComparator = new Comparator<T>()
		{
			@Override
			public int compare(T item1, T item2)
			{
				UserEvent a1 = toUserEvent(item1);
				UserEvent a2 = toUserEvent(item2);
				return UserEvent.DEFAULT_COMPARATOR.compare(a1, a2);
			}
		};
		editTimeComparator = new Comparator<T>()
		{
			@Override
			public int compare(T item1, T item2)
			{
				// Sorts newest first. Edit times of 200 and 100 give a difference of 100, so the
				// result is -1 and the item edited at 200 comes first. Equal times fall back to
				// name order.
				final long timeDiff = getEditTime(item1) - getEditTime(item2);
				
				if (timeDiff < 0)return 1;
				if (timeDiff > 0)return -1;
				
				return nameComparator.compare(item1, item2);
			}
		};
		startTimeComparator = new Comparator<T>()
		{
			@Override
			public int compare(T item1, T item2)
			{
				// Uses the same descending order by start time, so the latest-starting item in a
				// group is listed first.
				final long timeDiff = getStartTime(item1) - getStartTime(item2);
				
				if (timeDiff < 0)return 1;
				if (timeDiff > 0)return -1;
				
				return nameComparator.compare(item1, item2);
			}
		};
	}
	
	protected abstract void loadItems(NonNullResultCallback<List<T>> callback);
	
	protected abstract boolean usesDayBoundary(@NonNull T item);
	
	protected abstract long getStartTime(@NonNull T item);
	
	protected abstract long getEditTime(@NonNull T item);
	
	@NonNull
	protected abstract UserEvent toUserEvent(@NonNull T item);
	
	@Nullable
	protected abstract Integer getNewItemTypeId();
	
	@Override
	protected void actionAddButton(@NonNull ClickCallback clickCallback)
	{
		Integer newItemTypeId = getNewItemTypeId();
		// Pages without a creation type do nothing and leave clickCallback uncompleted;
		// initComponents also hides the button for them.
		if (newItemTypeId == null)return;
		
		// The course id is null by default; subclasses tied to one course override
		// getNewItemCourseId.
		UserEventEditPage newPage = new UserEventEditPage(mainView, null, newItemTypeId, getNewItemCourseId());
		openPage(newPage);
		
		clickCallback.complete();
	}
	
	protected Integer getNewItemCourseId(){return null;}
	
	@Override
	protected int getLayoutID()
	{
		return R.layout.subpage_my_events_listing;
	}
	
	@Override
	public void viewAdded()
	{
		super.viewAdded();
		
		// Every schedule change triggers a full reload through this listener.
		addScheduleListener(new ScheduleListener()
		{
			@Override
			public void onScheduleChanged()
			{
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void initComponents(View rootView)
	{
		// Visibility depends only on getNewItemTypeId, read once when the view is built.
		setAddButtonVisible(getNewItemTypeId() != null);
		final ListView listView = rootView.findViewById(R.id.subpage_my_events_listing_main_listview);
		
		UIBEmptyStateListFooter.Params uiParams = new UIBEmptyStateListFooter.Params(controller.getActivity())
				.setParentListView(listView)
				.setHintTitleText(getEmptyTitleResId())
				.setHintBodyText(getEmptyBodyResId())
				.setIconImageResId(getEmptyIconResId());
		
		this.emptyFooter = UIBlocksContainer.createUIBlock(controller.getActivity(), uiParams);
		// The footer starts hidden until a refresh finds every section empty.
		listView.addFooterView(emptyFooter.getInflatedView());
		emptyFooter.setVisible(false);
		
		adapter = new UIBListAdapter(controller.getActivity(), UIBListSectionTitleWithRawCount.Params.class, UIBMyEventsListItem.Params.class)
		{
			@Override
			public @NonNull
			View ollGetView(int position, View convertView, ViewGroup parent)
			{
				final AbstractUIBParams uiParams = getItem(position);
				return UIBlocksContainer.getAsViewHolder(controller.getActivity(), uiParams, convertView).getInflatedView();
			}
			
			@Override
			protected boolean ollIsEnabled(int position)
			{
				AbstractUIBParams uiParams = getItem(position);
				// Only event rows are clickable; section titles are disabled rows.
				return uiParams instanceof UIBMyEventsListItem.Params;
			}
		};
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable done)
	{
		// The wait view is hidden again inside the callback, after the sections are posted.
		setWaitViewVisible(true);
		loadItems(new NonNullResultCallback<List<T>>()
		{
			@Override
			public void result(@NonNull List<T> items)
			{
				// now and startOfToday are read once, so every item in one refresh is classified
				// against the same instants.
				final long now = System.currentTimeMillis();
				final long startOfToday = Utils.getDayStartMillis(now);
				
				items = filterVisible(items);
				
				final List<T> upcomingItems = new ArrayList<>();
				final List<T> ongoingItems = new ArrayList<>();
				final List<T> pastItems = new ArrayList<>();
				
				for (T item : items)
				{
					final long startTime = getStartTime(item);
					
					boolean isInPast;
					// Example: an item starting at 09:00 today, refreshed at 15:00, is past when
					// compared with now. It is upcoming when compared with the start of the day,
					// since midnight is not later than 09:00.
					if (usesDayBoundary(item))
					{
						isInPast = startOfToday > startTime;
					}
					else
					{
						isInPast = now > startTime;
					}
					
					if (!isInPast)
						upcomingItems.add(item);
					else
					{
						// A past start time of exactly -1000 puts the item in Ongoing instead of
						// Past. The insertion at index 0 is then overridden by the sorts below.
						if (startTime == -1000)
							ongoingItems.add(0, item);
						else
							pastItems.add(0, item);
					}
				}
				// Upcoming uses UserEvent's default order, Ongoing lists the newest edit time
				// first, and Past lists the latest start time first.
				sortByDefault(upcomingItems);
				sortByEditTime(ongoingItems);
				sortByStartTime(pastItems);
				
				// showSections is marked @UiThread, so the adapter update is posted there rather
				// than run on the thread that delivered the items.
				controller.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showSections(upcomingItems, ongoingItems, pastItems);
					}
				});
				// done and the wait view are handled right after posting, so they can run before
				// the rows appear.
				done.run();
				setWaitViewVisible(false);
			}
		});
	}
	
	protected abstract boolean isIncluded(@NonNull T item);
	
	private void sortByDefault(@NonNull List<T> allItems)
	{
		Collections.sort(allItems, defaultComparator);
	}
	
	private void sortByEditTime(@NonNull List<T> visibleItems)
	{
		Collections.sort(visibleItems, editTimeComparator);
	}
	
	private void sortByStartTime(@NonNull List<T> visibleItems)
	{
		Collections.sort(visibleItems, startTimeComparator);
	}
	
	@UiThread
	private void showSections(@NonNull List<T> upcomingItems, @NonNull List<T> ongoingItems,
	                          @NonNull List<T> pastItems)
	{
		adapter.clear();
		
		if (!upcomingItems.isEmpty())
		{
			addSection(R.string.upcoming_adjective, upcomingItems);
			addItems(upcomingItems);
		}
		
		if (!ongoingItems.isEmpty())
		{
			addSection(R.string.ongoing, ongoingItems);
			addItems(ongoingItems);
		}
		
		if (!pastItems.isEmpty())
		{
			addSection(R.string.past_adjective, pastItems);
			addItems(pastItems);
		}
		
		// The footer shows only when all three lists are empty, including when isIncluded rejected
		// every loaded item.
		emptyFooter.setVisible(upcomingItems.isEmpty() && ongoingItems.isEmpty() && pastItems.isEmpty());
		adapter.notifyDataSetChanged();
	}
	
	private void addItems(List<T> items)
	{
		for (final T item : items)
		{
			final UserEvent userEvent = toUserEvent(item);
			
			final long startTime = getStartTime(item);
			// A start of -1000 shows the Ongoing label instead of a date. Otherwise usesDateTime
			// chooses between the date-and-time format, which also takes the day-boundary flag,
			// and the course assignment date format.
			final String timeStr;
			if (startTime == -1000)
				timeStr = controller.getActivity().getString(R.string.ongoing);
			else
			{
				/*- displayItemTime */
				if(usesDateTime())
				{
					final RETimeFormatter.Timestamp timestamp = RETimeFormatter.Timestamp.fromMillis(startTime);
					timeStr = RETimeFormatter.dateTimeToString(controller.getActivity(), timestamp, usesDayBoundary(item));
				}
				else
				{
					final RETimeFormatter.Timestamp timestamp = RETimeFormatter.Timestamp.fromMillis(startTime);
					timeStr = RETimeFormatter.courseAssignmentDateToString(controller.getActivity(), timestamp);
				}
			}
			
			UIBMyEventsListItem.Params uiParams = new UIBMyEventsListItem.Params(controller.getActivity())
					.setCategoryText(getCategoryText(item))
					.setDateText(timeStr)
					.setTitleText(userEvent.title)
					.setDescriptionText(userEvent.description)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
					{
						@Override
						public void onClickImpl(View view, @NonNull ClickCallback clickCallback)
						{
							// The click captures this row's event, so a tap opens the display page
							// for its id and type.
							openPage(new UserEventDisplayPage(mainView, userEvent.id, userEvent.type));
							clickCallback.complete();
						}
					});
			
			adapter.add(uiParams);
		}
	}
	
	protected abstract String getCategoryText(@NonNull T item);
	
	boolean usesDateTime(){return true;};
	
	@StringRes
	protected abstract int getEmptyBodyResId();
	
	@DrawableRes
	protected abstract int getEmptyIconResId();
	
	@Nullable
	@StringRes
	Integer getEmptyTitleResId(){return null;}
	
	private void addSection(@StringRes int sectionNameRidId, List<T> items)
	{
		UIBListSectionTitleWithRawCount.Params uiParams = new UIBListSectionTitleWithRawCount.Params(controller.getActivity())
				.setTitleTextResId(sectionNameRidId)
				.setCount(items.size());
		adapter.add(uiParams);
	}
	
	@NonNull
	private List<T> filterVisible(@Nullable List<T> allItems)
	{
		List<T> visibleItems = new ArrayList<>();
		// A null list from loadItems yields no items, so the empty footer shows.
		if (allItems == null)return visibleItems;
		
		for (T item : allItems)
			if(isIncluded(item))
				visibleItems.add(item);
		
		return visibleItems;
	}
	
	/**
	 * Maps course ids to display names for the given set of ids, built from the assignments data.
	 * getCourseName returns null until load has finished and for any course outside the set.
	 */
	static final class CourseNameLookup
	{
		private final MainController services;
		private final Map<Integer, String>    names = new HashMap<>();
		@NonNull
		private final Set<Integer>            courseIds;
		
		CourseNameLookup(MainViewManager mainView, @NonNull Set<Integer> courseIds)
		{
			this.services = mainView.getHost();
			this.courseIds = courseIds;
		}
		
		void load(@NonNull final ResultCallback<Void> done)
		{
			services.getWallController().getAssignmentsManager().requestAssignmentsData(new ResultCallback2<AssignmentsData>()
			{
				@Override
				public void result(@NonNull AssignmentsData assignmentData)
				{
					List<CalendarCourseLink> links = CalendarCourseLink.fromAssignmentsData(assignmentData);
					
					for (CalendarCourseLink link : links)
					{
						SchoolCourse course = link.course;
						
						// Links without a course, or with a course not in courseIds, are skipped.
						// A later link for the same course overwrites the earlier entry.
						if (course != null && courseIds.contains(course.id))
						{
							// The course code is preferred, and the full name is used when the
							// code is null or empty. If both are missing the stored value is null,
							// which getCourseName cannot tell apart from an absent course.
							if (Utils.isStringNullOrEmpty(course.course_code))
								names.put(course.id, course.course_name);
							else
								names.put(course.id, course.course_code);
						}
					}
					// done is called once the map is filled, even when no links matched.
					done.result(null);
				}
			});
		}
		
		String getCourseName(int courseID)
		{
			return names.get(courseID);
		}
	}
}
