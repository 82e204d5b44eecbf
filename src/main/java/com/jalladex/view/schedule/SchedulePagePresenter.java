/*
 * Keeps three scrolling views of one schedule in step: a weeks strip for picking a day, a vertical
 * list of day headers with their time slots, and a timetable grid that shows in place of that list
 * when the drawer enables it. Every path ends in selectDate, which stores the date, tells the
 * schedule controller, retitles the month and scrolls the views that did not start the change.
 * Scroll listeners record which view the user last dragged, so only user scrolls collapse or
 * expand the weeks strip. Schedule changes replace the shared scheduleData snapshot and rebuild
 * the lists while keeping the row the user was looking at. initViews must run before any other
 * method, since it creates every view, adapter and listener they use.
 */
package com.jalladex.view.schedule;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.builder.ItemBuilder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.config.DefaultAdapterConfig;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.model.ScheduleData;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.CalendarWeek;
import com.jalladex.controller.service.schedule.model.calendar.items.DayHeaderItem;
import com.jalladex.controller.service.schedule.model.calendar.items.EventItem;
import com.jalladex.controller.service.schedule.model.calendar.items.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.list.dueDates.DueDatesListPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.jalladex.view.uicomponents.timetable.weekview.WeekView;
import com.jalladex.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBTimeSlotRow;
import com.jalladex.view.uicomponents.uiblock.UIBWeekRow;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Schedule page.
 * 
 * There are two "primary" components of the schedule page - first displays weeks allowing to select a day, and second
 * offers a scrolling vertical list of dates with time slot information. These two components are connected to one another -
 * when one "primary" component is scrolled, the other "primary" component follows. The currently "selected" date is
 * also provided to the FAB menu.
 * 
 * The horizontal week view near the top follows whatever date is currently selected.
 */
final class SchedulePagePresenter {
	
	/**
	 * Gives access to the wall, schedule, sync and user controllers and to the activity used for
	 * resources and UI-thread posting.
	 */
	private final MainController mainController;
	private final MainViewManager viewManager;
	final BasePage page;
	
	private TextView monthTextView;
	private View monthHeader;
	
	private WeekView weekView;
	private ScheduleFabMenu fabMenu;
	private ScheduleDrawer drawer;
	
	private RERecyclerView weeksRecyclerView;
	private UIBlockAdapter weeksAdapter;
	private RERecyclerView daysRecyclerView;
	private UIBlockAdapter daysAdapter;
	
	/**
	 * Swapped only in refreshKeepingPosition, so every adapter reads the same snapshot until the
	 * next rebuild.
	 */
	@NonNull private ScheduleData scheduleData; // pointer to last schedule data obtained from wall controller
	
	/**
	 * Holds 0,0,0 until initViews posts the first selection of today; the weeks rows and the FAB
	 * menu read it each time.
	 */
	private CalendarDate selectedDate = new CalendarDate(0, 0, 0); // selected day
	
	/**
	 * One of the three VIEW_MODE constants; applyViewMode turns it into header visibility and
	 * weeks strip height.
	 */
	private int viewMode = VIEW_MODE_HIDDEN_WEEKS;
	
	/**
	 * Set when the weeks list, the days list or the week view starts a user scroll, so onScrolled
	 * can tell a user scroll from one that only follows a selection.
	 */
	private View lastScrolledView = null; // last view, which was scrolled
	
	/**
	 * Passed into every week row; true only while the weeks list is moving, and cleared whenever
	 * another control takes over.
	 */
	private boolean displayMonthOverlay = false;
	
	/**
	 * Baselines for the scroll deltas the week view reports; moved by selectDate and by each
	 * report.
	 */
	private int lastDayIndex, lastMinuteIndex; // used exclusively for analytics
	
	SchedulePagePresenter(MainController mainController, MainViewManager viewManager, BasePage page) {
		this.mainController = mainController;
		this.viewManager = viewManager;
		this.page = page;
		
		// Taken once here so the adapters have data before the first schedule change arrives.
		this.scheduleData = mainController.getWallController().getScheduleController().getScheduleData();
	}
	
	/**
	 * Must run on the UI thread because it touches adapters and scroll positions;
	 * refreshOnUiThread is the route for off-callback refreshes.
	 */
	@UiThread
	private void refreshKeepingPosition() {
		// Position and pixel offset are read before the data is swapped, since afterwards the old
		// indexes no longer match.
		Integer firstVisibleIndex = daysRecyclerView.getFirstVisibleIndex();
		Integer firstVisibleItemOffset = daysRecyclerView.getFirstVisibleItemOffset();
		
		ScheduleItem lastObject = null;
		if (firstVisibleIndex != null && firstVisibleIndex >= 0 && firstVisibleIndex < daysAdapter.getCount()) {
			// Rows carry their ScheduleItem as associated object (set in createItem), which lets
			// the row be found again in the new data.
			AbstractUIBParams firstVisibleElement = daysAdapter.getItem(firstVisibleIndex);
			lastObject = (ScheduleItem)AbstractUIBParams.getAssociatedObject(firstVisibleElement);
		}
		// A list still on its way to the selected day (its scroll waits for the next layout), or with no row laid out (hidden under the week view), keeps that day.
		if (firstVisibleIndex == null || lastObject != null && !lastObject.date.equals(selectedDate)) lastObject = scheduleData.getListItem(scheduleData.getDayListIndex(selectedDate));
		
		// The fresh data must be in place before notifyDataSetChanged, or the adapters would
		// rebuild from the old snapshot.
		scheduleData = mainController.getWallController().getScheduleController().getScheduleData();
		// The week view caches events, so it is told to drop them before its next draw.
		weekView.invalidateEventCache();
		daysAdapter.notifyDataSetChanged();
		weeksAdapter.notifyDataSetChanged();
		
		// A null here (e.g. a time slot row built with no slot) leaves the list wherever the
		// rebuild puts it.
		if (lastObject != null) {
			// Starts at the day's header row; slots follow it in order. If the day header is at 10
			// and the kept item matches the slot at i = 2, the target is 10 + 2 + 1 = 13.
			int position = scheduleData.getDayListIndex(lastObject.date);
			List<TimeSlot> timeSlots = scheduleData.getTimeSlots(lastObject.date);
			int offset = 0;
			for (int i = 0; i < timeSlots.size(); i++) {
				TimeSlot timeSlot = timeSlots.get(i);
				
				if (timeSlot.matches(lastObject)) {
					position += i + 1;
					// The old pixel offset is kept only when the exact slot is found; otherwise
					// the list lands on the header with offset 0.
					offset = firstVisibleItemOffset != null ? firstVisibleItemOffset : 0;
					break;
				}
			}
			
			daysRecyclerView.scrollToPositionWithOffset(position, offset);
		}
	}
	
	/**
	 * Single path for every date change; sourceView stops the view that reported the change from
	 * being scrolled back onto itself mid-gesture.
	 */
	private void selectDate(CalendarDate day, Object sourceView) { // sourceView is the view that initiated the selection, or null
		selectedDate = day;
		mainController.getWallController().getScheduleController().setSelectedDate(day);
		
		updateMonthTitle();
		// Week rows bake the selected day into their params, so they must be rebuilt to move the
		// highlight.
		weeksAdapter.notifyDataSetChanged();
		
		// scrolling weeks recycler view so that the selected week is visible
		int indexOfWeek = scheduleData.getDayIndex(day) / 7;
		
		// Both indexes are null until rows are laid out; the else branch handles that case.
		Integer firstVisibleWeekIndex = weeksRecyclerView.getFirstVisibleIndex();
		Integer lastVisibleWeekIndex = weeksRecyclerView.getLastVisibleIndex();
		if (firstVisibleWeekIndex != null && lastVisibleWeekIndex != null) {
			// Week at or above the top: put it first. If weeks 3..5 are visible and the target is
			// 8, the next branch scrolls to 8 - max(5 - 3 - 1, 1) = 7.
			if (firstVisibleWeekIndex >= indexOfWeek) {
				weeksRecyclerView.scrollToPosition(indexOfWeek);
			} else if (lastVisibleWeekIndex < indexOfWeek) {
				weeksRecyclerView.scrollToPosition(indexOfWeek - Math.max(lastVisibleWeekIndex - firstVisibleWeekIndex - 1, 1));
			} else if (lastVisibleWeekIndex == indexOfWeek && (lastVisibleWeekIndex - firstVisibleWeekIndex) % 2 == 0) {
				// Target on the last visible row of an even span: with weeks 2..4 visible and the
				// target 4, this scrolls to 4 + 1 - 2 = 3.
				weeksRecyclerView.scrollToPosition(indexOfWeek + 1 - (lastVisibleWeekIndex - firstVisibleWeekIndex));
			}
		} else {
			// no row laid out yet (the list was hidden): the selected week comes first
			weeksRecyclerView.scrollToPosition(indexOfWeek);
		}
		
		int index = scheduleData.getDayIndex(day);
		
		if (sourceView != weekView) {
			// Only moved when the week view did not start the change; its new position becomes the
			// analytics baseline so this programmatic move is not reported as a user scroll.
			weekView.scrollToDay(index);
			
			lastDayIndex = weekView.getCurrentDayIndex();
			lastMinuteIndex = weekView.getCurrentMinuteIndex();
		}
		
		// scrolling "days" recycler view to proper position unless the selection was initiated by it
		int vertDayIndex = scheduleData.getDayListIndex(day);
		
		// Skipped when the day header is already the first visible row, which avoids stopping a
		// scroll that is already there.
		if (sourceView != daysRecyclerView && !Integer.valueOf(vertDayIndex).equals(daysRecyclerView.getFirstVisibleIndex())) {
			// A running fling would carry the list past the target, so it is halted first.
			ViewUtils.stopScroll(daysRecyclerView);
			
			daysRecyclerView.scrollToPosition(vertDayIndex);
		}
		
	}
	
	private void setViewMode(int newMode) {
		// Repeated onScrolled calls ask for the same mode, and this check keeps them from redoing
		// layout each time.
		if (viewMode == newMode) return;
		
		this.viewMode = newMode;
		applyViewMode();
	}
	
	void applyViewMode() {
		
		// The drawer setting chooses between the timetable grid and the list; only one is ever
		// visible.
		if (drawer.isWeekViewEnabled()) {
			daysRecyclerView.setVisibility(View.GONE);
			weekView.setVisibility(View.VISIBLE);
			// Forces a redraw because the grid may hold stale drawing from when it was hidden.
			weekView.postInvalidate();
		} else {
			weekView.setVisibility(View.GONE);
			daysRecyclerView.setVisibility(View.VISIBLE);
		}
		
		float viewSize = 0;
		if (viewMode == VIEW_MODE_HIDDEN_WEEKS) {
			monthHeader.setVisibility(View.GONE);
			// Height 0 hides the weeks strip while keeping it in the layout, which is why
			// selectDate may find no laid-out rows.
			viewSize = 0;
		} else if (viewMode == VIEW_MODE_EXPANDED_WEEKS) {
			monthHeader.setVisibility(View.VISIBLE);
			viewSize = mainController.getActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
		} else {
			monthHeader.setVisibility(View.VISIBLE);
			viewSize = mainController.getActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
		}
		
		// New LayoutParams are set on each call so the height change triggers a relayout.
		weeksRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) viewSize));
	}
	
	private void updateMonthTitle() {
		// Uses the month of selectedDate, so it must run after selectedDate is assigned.
		String monthName = Utils.getMonthName(selectedDate.month);
		
		monthTextView.setText(monthName);
	}
	
	/**
	 * Only asks for a sync when a user is logged in; the result arrives later through the schedule
	 * listener.
	 */
	public void refreshIfNeeded() {
		if (mainController.getUserController().isLoggedIn())
			mainController.getWallController().getSyncController().requestSync();
	}
	
	@NonNull
	public OLLAAppContext currentAnalyticsContext() {
		// An open FAB menu outranks the view type when choosing the analytics context.
		if (fabMenu.isFabMenuOpen()) return OLLAAppContext.ADD_USER_EVENT;
		
		return drawer.isWeekViewEnabled() ? OLLAAppContext.TIMETABLE_WEEK_VIEW : OLLAAppContext.TIMETABLE_LIST_VIEW; // view for analytics
	}
	
	// init
	
	private static final int VIEW_MODE_HIDDEN_WEEKS = 0, VIEW_MODE_COLLAPSED_WEEKS = 1, VIEW_MODE_EXPANDED_WEEKS = 2;
	
	private ScheduleListener createScheduleListener() {
		return new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshOnUiThread();
			}
		};
	}
	
	private void refreshOnUiThread() {
		// Refreshes are dropped while a sync runs; the refresh comes from a schedule change notice
		// after the sync.
		if (mainController.getWallController().getSyncController().isSyncing()) return;
		
		// Hands the refresh to the UI thread that refreshKeepingPosition requires.
		mainController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshKeepingPosition();
			}
		});
	}
	
	public void initViews() {
		// Created first because applyViewMode, run at the end of this method, reads the drawer.
		this.drawer = new ScheduleDrawer(viewManager, this);
		// The FAB menu reads the date through this override, so it always sees the current
		// selection rather than a copy.
		this.fabMenu = new ScheduleFabMenu(mainController, viewManager, page) {
			@Override
			protected CalendarDate getSelectedDate() {
				return selectedDate;
			}
		};
		
		View monthOverlay = page.findViewById(R.id.schedule_page_month_textview_container);
		monthOverlay.setOnClickListener(new ActionClickListener(OLLAAppAction.SHOW_HIDE_MONTH_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback c) {
				// Stops the weeks list first so an ongoing fling cannot overwrite the mode or the
				// overlay flag set next.
				ViewUtils.stopScroll(weeksRecyclerView);
				displayMonthOverlay = false;
				lastScrolledView = null;
				
				// Toggles only between hidden and expanded; when showing the strip, the current
				// date is selected again so its week is scrolled into view.
				if (viewMode == VIEW_MODE_HIDDEN_WEEKS) {
					setViewMode(VIEW_MODE_EXPANDED_WEEKS);
					selectDate(selectedDate, null);
				} else {
					setViewMode(VIEW_MODE_HIDDEN_WEEKS);
				}
				
				c.complete();
			}
		});
		monthTextView = (TextView)page.findViewById(R.id.schedule_page_month_textview);
		monthHeader = page.findViewById(R.id.schedule_page_months_header);
		
		page.findViewById(R.id.schedule_page_today_button).setOnClickListener(new ActionClickListener(OLLAAppAction.JUMP_TO_TODAY_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback c) {
				ViewUtils.stopScroll(weeksRecyclerView);
				
				displayMonthOverlay = false;
				
				// Selection runs on a later frame, and the click callback completes only after it
				// has been applied.
				page.getView().post(new Runnable() {
					@Override
					public void run() {
						CalendarDate todayDate = mainController.getWallController().getScheduleController().getToday();
						selectDate(todayDate, null);
						
						c.complete();
					}
				});
				
				
			}
		});
		((TextView)page.findViewById(R.id.schedule_page_today_button_text)).setText(Integer.toString(mainController.getWallController().getScheduleController().getToday().day));
		
		page.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new ActionClickListener(OLLAAppAction.TODOS_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback c) {
				page.openPage(new DueDatesListPage(viewManager));
				
				c.complete();
			}
		});
		
		this.weeksRecyclerView = (RERecyclerView)page.findViewById(R.id.schedule_page_weeks_recycler_view);
		
		// Raised so the header and separator draw above the lists that scroll under them.
		page.findViewById(R.id.schedule_page_top_container).bringToFront();
		page.findViewById(R.id.schedule_page_lists_separator).bringToFront();
		
		// weeks recycler view
		
		this.weeksAdapter = new UIBlockAdapter(mainController.getActivity(), new ItemBuilder<AbstractUIBParams>() {
			@Override
			public int getCount() {
				return scheduleData.getWeekCount();
			}
			
			@Override
			public AbstractUIBParams createItem(int position) {
				CalendarWeek week = scheduleData.getWeek(position);
				
				return new UIBWeekRow.Params(mainController.getActivity())
							.setWeek(week)
							.setCurrentlySelectedDay(selectedDate)
							.setDisplayMonthOverlay(displayMonthOverlay)
							.setOnDayClickListener(new UIBWeekRow.OnDayClickListener() {
								@Override
								public void dayClicked(GregorianCalendar calendar) {
									// Passes null as source so every other view follows the tapped
									// day.
									selectDate(new CalendarDate(calendar), null);
								}
							});
			}
		}, UIBWeekRow.Params.class);
				
		weeksAdapter.setEmptyItem(null);
		weeksAdapter.setConfig(new DefaultAdapterConfig());
		weeksRecyclerView.setAdapter(weeksAdapter);
		
		// vertical days recycler view
		
		this.daysRecyclerView = (RERecyclerView)page.findViewById(R.id.schedule_page_days_recycler_view);
		daysRecyclerView.setVerticalScrollBarEnabled(false);
		
		// Rows are either a day header or a time slot row, in the order scheduleData lists them.
		this.daysAdapter = new UIBlockAdapter(mainController.getActivity(), new ItemBuilder<AbstractUIBParams>() {
			@Override
			public int getCount() {
				return scheduleData.getListItemCount();
			}
			
			@Override
			public AbstractUIBParams createItem(int position) {
				ScheduleItem scheduleItem = scheduleData.getListItem(position);
				
				if (scheduleItem instanceof DayHeaderItem) {
					DayHeaderItem dayItem = (DayHeaderItem)scheduleItem;
					
					Integer rightColor = null;
					// Today's header gets the accent color; other headers pass null for the title
					// color.
					if (mainController.getWallController().getScheduleController().getToday().equals(dayItem.date)) {
						rightColor = ThemeUtils.getAccentColor(mainController.getActivity());
					}
					
					CalendarDate date = dayItem.date;
					return new UIBListSectionTitle.Params(mainController.getActivity())
								.setTitleText(RETimeFormatter.calendarDayHeaderToString(mainController.getActivity(), RETimeFormatter.Timestamp.fromDate(date.year, date.month, date.day)))
								.setTitleTextColor(rightColor)
								.setAssociatedObject(dayItem);
				} else { // includes null case
					// Anything that is not a TimeSlot, null included, becomes a time slot row with
					// a null slot and a null associated object.
					TimeSlot timeSlot = scheduleItem instanceof TimeSlot ? (TimeSlot)scheduleItem : null;
					
					return new UIBTimeSlotRow.Params(mainController.getActivity()).setTimeSlot(timeSlot).setAssociatedObject(timeSlot);
				}
			}
		}, UIBListSectionTitle.Params.class, UIBTimeSlotRow.Params.class);
		
		daysAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public boolean isClickable(@Nullable AbstractUIBParams item) {
				// Headers are not clickable; only time slot rows are.
				return item instanceof UIBTimeSlotRow.Params;
			}
			
			@Override
			public void onItemClick(@Nullable AbstractUIBParams item, @NonNull ClickCallback c) {
				if (item instanceof UIBTimeSlotRow.Params) {
					TimeSlot timeSlot = ((UIBTimeSlotRow.Params)item).getTimeSlot();
					Runnable action = UIBTimeSlotRow.getOnTimeSlotClickAction(viewManager, timeSlot);
					// The click callback completes only when a slot has an action to run.
					if (action != null) {
						action.run();
						c.complete();
					}
				}
			}
		});
		daysRecyclerView.setAdapter(daysAdapter);
		
		// Registered after both adapters exist, since the refresh it triggers uses them.
		page.addScheduleListener(createScheduleListener());
		
		// scroll listeners for automatic 2-way calendar sync
		
		weeksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// The overlay is on while the weeks list moves and off once it is idle; each
				// switch rebuilds the rows to show it.
				if (displayMonthOverlay && newState == RecyclerView.SCROLL_STATE_IDLE) {
					displayMonthOverlay = false;
					weeksAdapter.notifyDataSetChanged();
				} else if (!displayMonthOverlay && newState != RecyclerView.SCROLL_STATE_IDLE) {
					displayMonthOverlay = true;
					weeksAdapter.notifyDataSetChanged();
				}
				
				// A user drag on the weeks list halts the other two scrollers so they don't fight
				// the new selection.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					ViewUtils.stopScroll(daysRecyclerView);
					weekView.stopScrolling();
					
					lastScrolledView = weeksRecyclerView;
				}
			}
			
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				if (lastScrolledView == weeksRecyclerView) {
					// User scrolling of the weeks strip expands it unless it is hidden.
					if (viewMode != VIEW_MODE_HIDDEN_WEEKS) setViewMode(VIEW_MODE_EXPANDED_WEEKS);
				}
			}
		});
		
		daysRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Last top row acted on, so a selection fires only when the top row changes rather
			// than on every pixel.
			@Nullable private Integer lastFirstVisibleIndex = null;
			
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					ViewUtils.stopScroll(weeksRecyclerView);
					// The overlay flag is cleared without rebinding the rows; it shows on the next
					// rebuild.
					displayMonthOverlay = false;
					
					lastScrolledView = daysRecyclerView;
				}
			}
			
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				if (lastScrolledView == daysRecyclerView) {
					// Dragging the list shrinks an expanded weeks strip to its collapsed height.
					if (viewMode == VIEW_MODE_EXPANDED_WEEKS) setViewMode(VIEW_MODE_COLLAPSED_WEEKS);
				}
				
				Integer firstVisibleIndex = daysRecyclerView.getFirstVisibleIndex();
				// If row 12 is a slot of the day whose header is row 10, reaching row 12 selects
				// that day; the source argument keeps selectDate from scrolling this list.
				if (firstVisibleIndex != null && !Utils.isObjectsEqual(firstVisibleIndex, lastFirstVisibleIndex)) {
					lastFirstVisibleIndex = firstVisibleIndex;
					
					CalendarDate selectedDay = scheduleData.getListItem(firstVisibleIndex).date;
					selectDate(selectedDay, daysRecyclerView);
				}
				
			}
		});
		
		// set up horizontal week view
		
		this.weekView = (WeekView)page.findViewById(R.id.schedule_page_horizontal_weekview);
		// Feeds the grid from the same scheduleData snapshot, indexed by day.
		weekView.setAdapter(new WeekViewAdapter() {
			@Override
			public double getInitialHour() {
				return mainController.getWallController().getScheduleController().getInitialHour();
			}
			
			@Override
			public CalendarDate getDay(int index) {
				return scheduleData.getDay(index);
			}
			
			@Override
			public int getDayCount() {
				return scheduleData.getDayCount();
			}
			
			private List<TimeSlot> getTimeSlots(@NonNull CalendarDate date) {
				return scheduleData.getTimeSlots(date);
			}
			
			@Override
			public List<WeekViewEvent> getAllDayEvents(int index) {
				// Gathers all-day slots and user events into one list, with 0 for both hours; user
				// events take the accent color.
				List<WeekViewEvent> fullDayEvents = new ArrayList<>();
				
				CalendarDate date = getDay(index);
				
				List<TimeSlot> timeSlots = getTimeSlots(date);
				for (TimeSlot timeSlot : timeSlots) {
					if (timeSlot.isAllDay()) {
						fullDayEvents.add(new WeekViewEvent(0, 0, timeSlot.getTitle(), timeSlot.getColor(mainController.getActivity()), timeSlot));
					}
				}
				
				List<EventItem> events = scheduleData.getEvents(date);
				for (EventItem event : events) {
					fullDayEvents.add(new WeekViewEvent(0, 0, event.userEvent.title, ThemeUtils.getAccentColor(mainController.getActivity()), event));
				}
				return fullDayEvents;
			}
			
			@Override
			public List<WeekViewEvent> getTimedEvents(int index) {
				CalendarDate date = getDay(index);
				
				List<TimeSlot> timeSlots = getTimeSlots(date);
				List<WeekViewEvent> result = new ArrayList<>();
				
				// Day bounds used to clip slots that cross midnight.
				long startDayTimestamp = date.getTimestamp();
				long endDayTimestamp = new CalendarDate(date.year, date.month, date.day + 1).getTimestamp();
				
				for (TimeSlot timeSlot : timeSlots) {
					if (timeSlot.isAllDay()) continue;
					
					// A slot starting before this day gets -1 and one ending at or after the next
					// day gets 25, so it is drawn past the grid's edges. A slot from 22:00 the day
					// before to 02:00 gives -1 to 2.0.
					double startHour = timeSlot.getStartTime() < startDayTimestamp ? -1 : TimetableResources.epochTimeMillisToHourOfDay(timeSlot.getStartTime());
					double endHour = timeSlot.getEndTime() >= endDayTimestamp ? 25 : TimetableResources.epochTimeMillisToHourOfDay(timeSlot.getEndTime());
					
					String title;
					title = timeSlot.getTitle();
					int color = timeSlot.getColor(mainController.getActivity());
					
					result.add(new WeekViewEvent(startHour, endHour, title, color, timeSlot));
				}
				
				return result;
			}
			
			@Override
			public boolean isToday(int index) {
				// Compares index positions, so today is marked only if it is in the day range of
				// scheduleData.
				return index == scheduleData.getDayIndex(mainController.getWallController().getScheduleController().getToday());
			}
			
			@Override
			public void onEventClick(WeekViewEvent event) {
				if (event == null) return;
				
				if (event.data instanceof ScheduleItem) { // time slot clicking
					Runnable action = UIBTimeSlotRow.getOnTimeSlotClickAction(viewManager, (ScheduleItem)event.data);
					
					if (action != null) {
						// The context is read before the action runs, so the recorded event uses
						// the context at click time.
						OLLAAppContext ctx = mainController.getAnalyticsContext(weekView);
						action.run();
						
						AnalyticsHandler.recordNewAppEvent(weekView, ctx, OLLAAppAction.WEEKVIEW_ELEMENT_CLICK);
					}
					
				}
			}
		});
		
		weekView.setOnScrollListener(new BiDirectionScrollView.OnScrollStateListener() {
			@Override
			public void onScrollStateChanged(int newState) {
				// State 1 stops the weeks list and clears the overlay; when the strip is expanded
				// it also collapses it.
				if (newState == 1) {
					ViewUtils.stopScroll(weeksRecyclerView);
					displayMonthOverlay = false;
				}
				
				if (newState == 1 && viewMode == VIEW_MODE_EXPANDED_WEEKS) {
					lastScrolledView = weekView;
					setViewMode(VIEW_MODE_COLLAPSED_WEEKS);
				} else if (newState == 0) {
					int newDayIndex = weekView.getCurrentDayIndex();
					int newMinuteIndex = weekView.getCurrentMinuteIndex();
					
					if (newDayIndex != lastDayIndex) {
						int indexDelta = newDayIndex - lastDayIndex;
						AnalyticsHandler.recordNewAppEvent(weekView, OLLAAppAction.HORIZONTAL_SCROLL, indexDelta);
						lastDayIndex = newDayIndex;
					}
					
					if (newMinuteIndex != lastMinuteIndex) {
						int minuteDelta = newMinuteIndex - lastMinuteIndex;
						AnalyticsHandler.recordNewAppEvent(weekView, OLLAAppAction.VERTICAL_SCROLL, minuteDelta);
						lastMinuteIndex = newMinuteIndex;
					}
				}
			}
		});
		weekView.setWeekViewListener(new WeekViewListener() {
			@Override
			public void currentDayIndexChanged(int leftDayIndex) {
				CalendarDate scrolledDate = scheduleData.getDay(leftDayIndex);
				selectDate(scrolledDate, weekView);
			}
			
		});
		
		// Runs only after all views are found, because it sets visibility and height on every one
		// of them.
		applyViewMode();
		
		// Posted so today is selected after the first layout, when the weeks list can report
		// visible rows.
		weeksRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				selectDate(mainController.getWallController().getScheduleController().getToday(), null);
			}
		});
	}
	
	/**
	 * Returns true when the back press closed the drawer or the FAB menu, the drawer being tried
	 * first.
	 */
	public boolean handleBackPressed() {
		if (drawer.closeDrawerIfOpen()) return true;
		if (fabMenu != null && fabMenu.closeFabMenu()) return true;
		
		return false;
	}
}
