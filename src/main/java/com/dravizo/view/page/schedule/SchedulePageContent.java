package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.myevents.MyDueDatesSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekView;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/*package*/ final class SchedulePageContent {

	//TODO: save list view + week view position 
	
	private static final int EXPAND_STATE_FOLDED = 0;
	private static final int EXPAND_STATE_SEMI_EXPANDED = 1;
	private static final int EXPAND_STATE_FULLY_EXPANDED = 2;
	
	
	private final OLLController controller;
	private final MainView mainView;
	final AbstractPage parentPage;

	

	/* About waitingForScheduleSyncEnd
	 * The class will not refresh the dataset when receiving events from schedule as long as this flag is set.
	 * Note: this is used when there is a schedule integration; when there is no schedule integration
	 * this flag is only kept set while the schedule is still syncing.
	 */
	private boolean waitingForScheduleSyncEnd = true;

	private SchedulePageLayerAdd layerAdd;

	//for the month/today navigation bar
	private TextView monthTextView;
	private View monthsHeaderView;

	//ListView showing the weeks, and its associated adapter
	private OLLAListView weeksListView;
	private OLLArrayAdapter<Week> weeksListAdapter;

	//ListView showing the days, and its associated adapter
	private SlidingTitleListViewContainer daysListViewContainer;
	private OLLArrayAdapter<Day> daysListAdapter;

	private WeekView horizontalWeekView;

	private View integrationBannerContainer;
	private ViewWithFlatScaledBackground integrationBannerIcon;
	private TextView integrationBannerTitle;

	/**
	 * The currently displayed day, meaning the first visible day
	 */
	private Day currentlySelectedDay = new Day(0, 0, 0);

	private int monthViewExpandState = EXPAND_STATE_FOLDED;
	private View lastScrollingListView = null;
	private boolean weekListViewIsScrolling = false;

	private SchedulePageDrawer schedulePageDrawer;

	private int currentDayIndex;
	private int currentMinuteIndex;

	//TODO: save days list view fixed day 



	public SchedulePageContent(OLLController controller, MainView mainView, AbstractPage parentPage) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
	}

	private OLLScheduleListener createScheduleListener() {
		return new OLLScheduleAdapter() {

			//receive events
			@Override
			public void scheduleDBCacheInvalidated() {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void schoolCoursesChanged() {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void syncingStatusChanged() {
				// Sync status is watched only while waiting for the end of a sync. After the flag
				// is cleared, the other events drive refreshes directly.
				if (!SchedulePageContent.this.waitingForScheduleSyncEnd) {
					//if we are not waiting for the schedule to be synced, then ignore
					return;
				}

				//else, we do want to monitor syncing status changes, and see when all syncing has been completed
				if (SchedulePageContent.this.isScheduleDoneSyncing()) {
					//the schedule is done syncing, we can refresh the schedule
					SchedulePageContent.this.controller.getScheduleManager().runAfterQueue(new Runnable() {
						@Override
						public void run() {
							//set a flag that we are no longer waiting for schedule sync end
							SchedulePageContent.this.waitingForScheduleSyncEnd = false;
							//reset the dataset
							SchedulePageContent.this.refreshAllDataSet();
						}
					});
				}

			}
			@Override
			public void userCalendarAdded(UserCalendar addedUserCalendar) {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void userCalendarChanged(@NonNull UserCalendar changedUserCalendar) {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void userCalendarRemoved(int userCalendarId) {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void userEventChanged(UserEvent changedUserEventTask) {
				SchedulePageContent.this.refreshAllDataSet();
			}
			@Override
			public void userEventRemoved(int userEventTaskId) {
				SchedulePageContent.this.refreshAllDataSet();
			}
		};
	}
	private boolean isScheduleDoneSyncing() {
		/**
		 * Returns whether we believe the schedule is finished syncing.
		 * 
		 * There's a small race condition possible here where we switch from the syncing status to the synced status,
		 * just after we triggered a refresh in the dataset and found the status as not
		 * having finished syncing... but who cares if we miss an opportunity to refresh the dataset once more!
		 */
		return (this.controller.getScheduleManager().getSyncingStatus() == 0
				|| this.controller.getScheduleManager().getSyncingStatus() == 1
				);
	}
	private void refreshAllDataSet() {
		/**
		 * Resets the whole data set: reloads all data from model + notifies the adapters that the data set has changed.
		 * This is to be called in response to events.
		 * 
		 * Note: we use the flag waitingForScheduleSyncEnd to block any updates until the schedule completed syncing.
		 */
		if (this.waitingForScheduleSyncEnd) {
			//we have set a flag telling us we are interested in receiving calls to refreshAllDataSet once the schedule sync is complete
			return;
		}

		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ListView daysListAdapterView = SchedulePageContent.this.daysListViewContainer.getListView();
				// The selected (first visible) day is captured before the adapters are notified, so that the
				// same position can be restored afterwards, also while the list is hidden and not laid out.
				int firstVisibleElementIndex = SchedulePageContent.this.controller.getScheduleManager().getDayIndex(SchedulePageContent.this.currentlySelectedDay);

				// The week view caches the days it has drawn, so the cache must be cleared or it
				// would keep showing stale events after a data change.
				SchedulePageContent.this.horizontalWeekView.clearCache(); //TODO: only clear the days that have been modified
				SchedulePageContent.this.daysListAdapter.notifyDataSetChanged();
				SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();

				//rescroll down to the selected item
				//need to post it because it can be overdrawn by a scroll from the last adapter notifyDataSetChanged
				daysListAdapterView.post(new Runnable() {
					@Override
					public void run() {
						// setSelection jumps to the position at once, and smoothScrollToPosition
						// settles any scroll still running.
						daysListAdapterView.setSelection(firstVisibleElementIndex);
						daysListAdapterView.smoothScrollToPosition(firstVisibleElementIndex);
					}
				});
			}
		});
	}


	/**
	 * @param dayToSelect
	 * @param initiator: the object that initiated to select the day
	 *                we don't make changes to this object...
	 *
	 * Selects the given day. 
	 *  - Updates the month/today bar accordingly.
	 *  - Selects the corresponding week in the weeks list
	 *  - Selects the given day in the days lists
	 * We always make sure the selection will happen on the first visible element.
	 */
	private void selectDay(Day dayToSelect, Object initiator) {
		// The selected day is stored before the adapter is notified, because the week rows read
		// currentlySelectedDay to draw the highlight.
		this.currentlySelectedDay = dayToSelect;

		this.updateMonthTextView();
		this.weeksListAdapter.notifyDataSetChanged();

		//get the index of the week in which is the selected day
		int selectedWeekIndex = this.controller.getScheduleManager().getWeekIndex(dayToSelect);

		int weeksListViewFirstVisibleElement = this.weeksListView.getFirstVisiblePosition();
		int weeksListViewLastVisibleElement = this.weeksListView.getLastVisiblePosition();
		//perform the selection it if does not result in selecting the last visible element of the list-view
		if (weeksListViewFirstVisibleElement >= selectedWeekIndex) {
			//the selected element becomes the first visible element when it is not already visible
			this.weeksListView.setSelection(selectedWeekIndex);
		}
		else if (weeksListViewLastVisibleElement < selectedWeekIndex) {
			// The visible count here is last minus first, which is one less than the number of
			// rows on screen. For example, with rows 10..14 visible the count is 4, so 3 rows are
			// kept above the target and week 20 lands at selection 17. The count never goes below
			// 1.
			int numberOfVisibleElements = weeksListViewLastVisibleElement - weeksListViewFirstVisibleElement;
			//we show one less element to keep showing the selected element on top, and so we don't show any additional element
			int numberOfShownElements = Math.max(numberOfVisibleElements - 1, 1);
			this.weeksListView.setSelection(selectedWeekIndex - numberOfShownElements);
		}
		else if (weeksListViewLastVisibleElement == selectedWeekIndex) {
			//the last visible element equals the newly selected element
			//we only need to do something when it will result in showing the last visible element to match an even number of elements in the list
			//this is to have a nicer look when scrolling through the week full with all of its items
			int numberOfVisibleElements = weeksListViewLastVisibleElement - weeksListViewFirstVisibleElement;
			// Example: with rows 10..14 visible, the count is 4, which is even. Selecting week 14
			// moves the list so that row 11 becomes the first visible one.
			if (numberOfVisibleElements % 2 == 0) {
				//perform the selection to make it the first visible element instead of the last visible element
				this.weeksListView.setSelection(selectedWeekIndex + 1 - numberOfVisibleElements);
			}
		}

		//find the index of the day to select
		int dayIndex = this.controller.getScheduleManager().getDayIndex(dayToSelect);

		//select the day in horizontal view
		if (initiator != this.horizontalWeekView) {
			this.horizontalWeekView.scrollToDayIndex(dayIndex);
			// The day and minute indices are saved so the next idle scroll measures its analytics
			// delta from this programmatic position, not from an older one.
			this.currentDayIndex = this.horizontalWeekView.getCurrentDayIndex();
			this.currentMinuteIndex = this.horizontalWeekView.getCurrentMinuteIndex();
		}

		//perform the selection to make it the first visible element in the days list when not already visible
		if (initiator != this.daysListViewContainer) {
			if (this.daysListViewContainer.getListView().getFirstVisiblePosition() != dayIndex) {
				// Any fling is stopped first, because otherwise the fling would carry on and
				// override setSelection.
				AndroidUtils.stopFlingOnListView(this.daysListViewContainer.getListView());
				this.daysListViewContainer.getListView().setSelection(dayIndex);
			}
		}
	}


	private void setMonthViewExpandState(int newState) {
		// The layout is reapplied only on a real change, because onScroll calls this method on
		// every scroll frame.
		if (this.monthViewExpandState == newState) {
			//no change, done
			return;
		}
		this.monthViewExpandState = newState;

		//update layout
		this.updateLayout();
	}

	private void updateIntegrationBanner() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SchedulePageContent.this.updateIntegrationBannerRun();
			}
		});
	}
	private void updateIntegrationBannerRun() {
		final AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		final IntegrationData eventsIntegrationData = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData();
		final AcademicAccount account = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getAcademicAccount();

		/* Only show banner if there is Events integration data and the Events integration
		 * is not fully set up yet.
		 */
		if (eventsIntegrationData == null || (eventsAcademicAccountInfo.getAccountStatus() == 4 && (account == null || account.auto_auth_status > 0))) {
			this.integrationBannerContainer.setVisibility(View.GONE);
			return;
		}


		this.integrationBannerContainer.setVisibility(View.VISIBLE);

		this.integrationBannerIcon.setPaintColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
		this.integrationBannerIcon.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));

		this.integrationBannerTitle.setText(this.controller.getMainActivity().getString(R.string.connect_x, eventsIntegrationData.integration_short_name));
		OLLRFBGDrawable.createSquareLightBgBorder(this.integrationBannerContainer);

		this.integrationBannerContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_INTEGRATION_BANNER) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				SchedulePageContent.this.mainView.openPage(new IntegrationConfigSubPage(SchedulePageContent.this.mainView, eventsAcademicAccountInfo, eventsIntegrationData));
				callback.onUIActionCompleted();
			}
		});
	}

	private void updateMonthTextView() {
		String monthAndYearText = Utils.getMonthAndYearString(this.currentlySelectedDay.getGregorianCalendar());
		this.monthTextView.setText(monthAndYearText);
	}

	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		if (this.layerAdd.isOpen()) {
			return OLLAAppContext.ADD_USER_EVENT;
		}
		if (this.schedulePageDrawer.isHorizontalDisplay()) {
			return OLLAAppContext.TIMETABLE_WEEK_VIEW;
		}

		return OLLAAppContext.TIMETABLE_LIST_VIEW;
	}

	public void initComponents() {
		this.schedulePageDrawer = new SchedulePageDrawer(this.mainView, this);

		this.integrationBannerContainer = this.parentPage.findViewById(R.id.schedule_page_integration_banner);
		this.integrationBannerIcon = (ViewWithFlatScaledBackground) this.parentPage.findViewById(R.id.schedule_page_integration_banner_icon);
		this.integrationBannerTitle = (TextView) this.parentPage.findViewById(R.id.schedule_page_integration_banner_title);

		this.layerAdd = new SchedulePageLayerAdd(this.controller, this.mainView, this.parentPage) {
			@Override
			protected Day getCurrentlySelectedDay() {
				return SchedulePageContent.this.currentlySelectedDay;
			}
		};

		this.parentPage.findViewById(R.id.schedule_page_month_textview_container).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_HIDE_MONTH_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {

				// Flings and scroll tracking are reset first, so that a running weeks scroll
				// cannot reapply an expand state right after this toggle.
				AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
				SchedulePageContent.this.weekListViewIsScrolling = false;
				SchedulePageContent.this.lastScrollingListView = null;

				if (SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FOLDED) {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
				}
				else {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FOLDED);
				}

				callback.onUIActionCompleted();
			}
		});
		this.monthTextView = (TextView) this.parentPage.findViewById(R.id.schedule_page_month_textview);
		this.monthsHeaderView = this.parentPage.findViewById(R.id.schedule_page_months_header);


		this.parentPage.findViewById(R.id.schedule_page_today_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JUMP_TO_TODAY_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {

				AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
				SchedulePageContent.this.weekListViewIsScrolling = false;

				//use a post in case the weeksListView is being scrolled
				SchedulePageContent.this.parentPage.getView().post(new Runnable() {
					@Override
					public void run() {
						SchedulePageContent.this.selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
						callback.onUIActionCompleted();
					}
				});
			}
		});
		TextView todayButtonText = (TextView) this.parentPage.findViewById(R.id.schedule_page_today_button_text);
		// The today button shows today's day of the month. It is set once here and is not
		// refreshed if the date changes while the page is open.
		todayButtonText.setText(Integer.toString(this.controller.getScheduleManager().getTodaysDay().dayOfMonth));

		this.parentPage.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TODOS_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				SchedulePageContent.this.parentPage.openPage(new MyDueDatesSubPage(SchedulePageContent.this.mainView));
				callback.onUIActionCompleted();
			}
		});

		this.weeksListView = (OLLAListView) this.parentPage.findViewById(R.id.schedule_page_weeks_listview);
		// The top container and the separator are raised so that they are drawn above the lists
		// when those lists grow or scroll under them.
		this.parentPage.findViewById(R.id.schedule_page_top_container).bringToFront();
		this.parentPage.findViewById(R.id.schedule_page_lists_separator).bringToFront();

		//prepare the weeksListView and the adapter
		this.weeksListAdapter = new OLLArrayAdapter<Week>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getWeekCount();
			}
			@Override
			public Week getItem(int position) {
				return SchedulePageContent.this.controller.getScheduleManager().getWeek(position);
			}
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// weekListViewIsScrolling is passed through so rows can draw differently while
				// scrolling. Each change of that flag is followed by notifyDataSetChanged.
				return Week.getView(SchedulePageContent.this.controller, this.getItem(position), convertView, parent, SchedulePageContent.this.currentlySelectedDay, SchedulePageContent.this.weekListViewIsScrolling, new Week.OnDayClickListener() {
					@Override
					public void dayClicked(GregorianCalendar clickedDayCal) {
						SchedulePageContent.this.selectDay(new Day(clickedDayCal), null);
					}
				});
			}
		};
		this.weeksListView.setAdapter(this.weeksListAdapter);

		//prepare daysListViewContainer and the adapter
		this.daysListViewContainer = (SlidingTitleListViewContainer) this.parentPage.findViewById(R.id.schedule_page_days_listview_container);
		this.daysListViewContainer.getListView().setVerticalScrollBarEnabled(false);

		this.daysListAdapter = new SlidingTitleListViewAdapter<Day>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
			}
			@Override
			public Day getItem(int position) {
				return SchedulePageContent.this.controller.getScheduleManager().getDay(position);
			}
			@Override
			public boolean ollIsEnabled(int position) {
				return true;
			}
			@Override
			protected View getViewWithoutTitle(int position, View convertView, ViewGroup parent) {
				Day day = this.getItem(position);
				return Day.getView(SchedulePageContent.this.controller, SchedulePageContent.this.mainView, SchedulePageContent.this.daysListViewContainer.getListView(), day, convertView,
						parent);
			}
			@Override
			protected boolean hasTitleView(int position) {
				return true;
			}

			@Override
			protected View getTitleView(int position, View convertView, ViewGroup parent) {
				Day monday = this.getItem(position);

				String dayWeekText = Day.getDayTitle(SchedulePageContent.this.controller.getMainActivity(), monday);

				DefaultTitleViewHolder defaultDayTitleViewHolder = SlidingTitleListViewAdapter.getDefaultTitleViewHolder(SchedulePageContent.this.controller.getMainActivity(), convertView,
						parent, dayWeekText);

				//we want to prevent any click on the header of the list view, because it results in performing the click on the corresponding view in the list BELOW...

				AndroidUtils.createDummyInterceptingClickListener(defaultDayTitleViewHolder.rootView);
				return defaultDayTitleViewHolder.rootView;
			}
		};
		this.daysListViewContainer.getListView().setAdapter(this.daysListAdapter);


		this.parentPage.addScheduleListener(this.createScheduleListener());

		this.weeksListView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is notified only when the scrolling flag actually flips, not on
				// every state event.
				if (SchedulePageContent.this.weekListViewIsScrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					SchedulePageContent.this.weekListViewIsScrolling = false;
					SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				}
				else if (!SchedulePageContent.this.weekListViewIsScrolling && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					SchedulePageContent.this.weekListViewIsScrolling = true;
					SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					//if a touch scroll just started, reset the other scrolling listview
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.daysListViewContainer.getListView());
					// Starting to touch-scroll one view stops the motion of the others, so only
					// one view drives selectDay at a time.
					SchedulePageContent.this.horizontalWeekView.breakCurrentScrollGestureUntilNextPress();

					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.weeksListView;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//expand month if collapsed and about to scroll this list view
				if (SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.weeksListView) {
					// Scrolling the weeks list re-expands it fully, but only when it is already
					// shown. A folded list stays folded.
					if (SchedulePageContent.this.monthViewExpandState != EXPAND_STATE_FOLDED) {
						SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
					}
				}
			}
		});

		this.daysListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					//if a touch scroll just started, reset the other scrolling listview
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
					SchedulePageContent.this.weekListViewIsScrolling = false;
					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.daysListViewContainer.getListView();
				}
			}

			// Starts at -1 so that the first onScroll always selects the top day.
			private int currentTopDisplayedDayIndex = -1;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//collapse month if about to scroll this list view
				if (SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.daysListViewContainer.getListView()) {
					if (SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
						SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
					}
				}

				// selectDay runs only when the top day changes, not on every pixel of scrolling.
				// It is passed the container as the initiator so that it does not scroll the days
				// list back.
				if (this.currentTopDisplayedDayIndex != firstVisibleItem) {
					this.currentTopDisplayedDayIndex = firstVisibleItem;

					Day newTopDisplayedDay = SchedulePageContent.this.controller.getScheduleManager().getDay(firstVisibleItem);
					SchedulePageContent.this.selectDay(newTopDisplayedDay, SchedulePageContent.this.daysListViewContainer);
				}
			}
		});


		this.horizontalWeekView = (WeekView) this.parentPage.findViewById(R.id.schedule_page_horizontal_weekview);
		this.horizontalWeekView.setAdapter(new WeekViewAdapter() {
			@Override
			public int getDayCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
			}
			@Override
			public Day getDay(int dayIndex) {
				return SchedulePageContent.this.controller.getScheduleManager().getDay(dayIndex);
			}
			@Override
			public List<TimeSlot> getTimeSlotsForDay(int dayIndex) {
				Day day = this.getDay(dayIndex);
				List<ScheduledEventInfo> eventsForDay = this.getEventsForDay(day);

				List<TimeSlot> toReturn = new ArrayList<TimeSlot>();

				//we don't display full day events in the timetable
				long dayStartTimeMillis = day.getGregorianCalendar().getTimeInMillis();
				// The end of the day is the start of the following day, built with dayOfMonth + 1.
				// On the last day of a month this relies on Day/GregorianCalendar rolling the
				// overflow into the next month.
				long dayEndTimeMillis = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar().getTimeInMillis();
				for (ScheduledEventInfo info : eventsForDay) {

					if (this.isAllDayEvent(dayStartTimeMillis, dayEndTimeMillis, info) || info.isTodo()) {
						continue;
					}

					//full day: -1 to 25

					//adjust start/end time to the current boundaries of the day to display
					double startHourOfDay = info.eventStartTimeMillis < dayStartTimeMillis ? -1 : TimetableResources.epochTimeMillisToHourOfDay(info.eventStartTimeMillis);
					// Both ends are clamped past the visible range: an event that began before
					// this day starts at -1, and one that ends on or after the next midnight ends
					// at 25 (24 + 1). This way an event spilling over from the previous or next
					// day is drawn through the day's edge rather than stopping exactly at it.
					double endHourOfDay = info.eventEndTimeMillis >= dayEndTimeMillis ? (24 + 1) : TimetableResources.epochTimeMillisToHourOfDay(info.eventEndTimeMillis);

					String eventTitle = info.eventName;
					int color = info.color;
					toReturn.add(new TimeSlot(startHourOfDay, endHourOfDay, eventTitle, color, info));
				}

				return toReturn;
			}
			private boolean isAllDayEvent(long dayStartTimeMillis, long dayEndTimeMillis, ScheduledEventInfo info) {
				// A null info is treated as not all-day. In getTimeSlotsForDay it then falls
				// through to the isTodo() call.
				if (info == null) {
					return false;
				}
				if (info.isAllDay) {
					return true;
				}

				// Besides the isAllDay flag, an event counts as all-day only when eventInfoType is
				// 1 and it covers the whole span from this day's start to the next day's start. An
				// event of another type that spans the whole day stays in the timed grid, clamped
				// from -1 to 25.
				return info.eventInfoType == 1 && info.eventStartTimeMillis <= dayStartTimeMillis && info.eventEndTimeMillis >= dayEndTimeMillis;
			}
			private boolean isAllDayEvent(Day day, ScheduledEventInfo info) {
				long dayStartTimeMillis = day.getGregorianCalendar().getTimeInMillis();
				long dayEndTimeMillis = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar().getTimeInMillis();

				return this.isAllDayEvent(dayStartTimeMillis, dayEndTimeMillis, info);
			}
			@Override
			public List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex) {
				List<TimeSlot> toReturn = new ArrayList<TimeSlot>();

				Day day = this.getDay(dayIndex);
				List<ScheduledEventInfo> eventsForDay = this.getEventsForDay(day);
				for (ScheduledEventInfo info : eventsForDay) {
					if (this.isAllDayEvent(day, info)) {
						// Header slots use 0..0 as their hours. Their position comes from being in
						// the header strip, not from a time range.
						toReturn.add(new TimeSlot(0, 0, info.eventName, info.color, info));
					}
				}

				List<TodoEventInfo> todos = new ArrayList<TodoEventInfo>();
				SchedulePageContent.this.controller.getScheduleManager().getTodos(day, new CallbackNN<List<TodoEventInfo>>() {
					@Override
					public void result(@NonNull List<TodoEventInfo> currentFetchedTodos) {
						if (AndroidUtils.isUIThread()) {
							todos.addAll(currentFetchedTodos);
						}
						else {
							//we got the todos after the function exited...
							notifyDataSetChanged();
						}
					}
				});

				//TODO: think about the look of the todos in weekviews!

				for (TodoEventInfo todo : todos) {

					toReturn.add(new TimeSlot(0, 0, todo.getTodoTitle(), AppBranding.getBrandingColorForUIControl(SchedulePageContent.this.controller.getMainActivity()), todo));
				}

				return toReturn;
			}
			private List<ScheduledEventInfo> getEventsForDay(Day day) {
				final List<ScheduledEventInfo> toReturn = new ArrayList<ScheduledEventInfo>();

				// The result is filled only when the callback runs synchronously on the UI thread.
				// If it arrives later, the list returned here has already been handed back,
				// possibly empty, so the adapter is asked to redraw and this method will be called
				// again.
				SchedulePageContent.this.controller.getScheduleManager().getUserEvents(day, SchedulePageContent.this.horizontalWeekView, new CallbackNN<List<ScheduledEventInfo>>() {
					@Override
					public void result(@NonNull List<ScheduledEventInfo> result) {
						if (AndroidUtils.isUIThread()) {
							toReturn.addAll(result);
						}
						else {
							//we got the events after the function exited...
							notifyDataSetChanged();
						}
					}
				});
				return toReturn;
			}
			@Override
			public void timeslotClicked(TimeSlot timeSlotClicked) {
				if (timeSlotClicked != null && timeSlotClicked.associatedObject != null) {
					if (timeSlotClicked.associatedObject instanceof TodoEventInfo) {
						TodoEventInfo todo = ((TodoEventInfo) timeSlotClicked.associatedObject);
						SchedulePageContent.this.mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(SchedulePageContent.this.mainView, todo.getEventId(), 13));
					}
					else if (timeSlotClicked.associatedObject instanceof ScheduledEventInfo) {
						ScheduledEventInfo eventInfo = ((ScheduledEventInfo) timeSlotClicked.associatedObject);

						Runnable clickAction = Day.createScheduledEventInfoClickListener(SchedulePageContent.this.mainView, eventInfo);
						// The analytics context is read before clickAction runs, because running
						// the action can open a page and change the current context. The click is
						// recorded only when the event has an action.
						if (clickAction != null) {
							OLLAAppContext currentAppCtx = SchedulePageContent.this.controller.getCurrentAnalyticsContext(SchedulePageContent.this.horizontalWeekView);
							clickAction.run();
							AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, currentAppCtx, OLLAAppAction.WEEKVIEW_ELEMENT_CLICK);
						}
					}
				}
			}
			@Override
			public boolean isToday(int dayIndex) {
				return dayIndex == SchedulePageContent.this.controller.getScheduleManager().getDayIndex(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay());
			}
			@Override
			public double getCurrentHourOfDay() {
				return SchedulePageContent.this.controller.getScheduleManager().getCurrentHourOfDay();
			}
		});

		this.horizontalWeekView.setOnScrollListener(new BiDirectionScrollView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(int scrollState) {
				//1: touch scroll, 0: idle
				if (scrollState == 1) {
					//if a touch scroll just started, reset the other scrolling listview
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
					SchedulePageContent.this.weekListViewIsScrolling = false;
				}

				// A week-view scroll collapses a fully expanded month list to semi-expanded.
				// Setting lastScrollingListView keeps the weeks onScroll handler from expanding it
				// again.
				if (scrollState == 1 && SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.horizontalWeekView;
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}
				else if (scrollState == 0) {
					int newDayIndex = SchedulePageContent.this.horizontalWeekView.getCurrentDayIndex();
					int newMinuteIndex = SchedulePageContent.this.horizontalWeekView.getCurrentMinuteIndex();
					// Scroll analytics record the signed distance since the last idle state, for
					// example moving from day 5 to day 3 records -2.
					if (newDayIndex != SchedulePageContent.this.currentDayIndex) {
						int dayDelta = newDayIndex - SchedulePageContent.this.currentDayIndex;
						AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.HORIZONTAL_SCROLL, dayDelta);
						SchedulePageContent.this.currentDayIndex = newDayIndex;
					}
					if (newMinuteIndex != SchedulePageContent.this.currentMinuteIndex) {
						int minuteDelta = newMinuteIndex - SchedulePageContent.this.currentMinuteIndex;
						AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.VERTICAL_SCROLL, minuteDelta);
						SchedulePageContent.this.currentMinuteIndex = newMinuteIndex;
					}
				}
			}
		});
		this.horizontalWeekView.setWeekViewListener(new WeekViewListener() {
			@Override
			public void currentDayIndexChanged(int visibleDayIndex) {
				Day newlySelectedDay = SchedulePageContent.this.controller.getScheduleManager().getDay(visibleDayIndex);
				SchedulePageContent.this.selectDay(newlySelectedDay, SchedulePageContent.this.horizontalWeekView);
			}
		});

		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				SchedulePageContent.this.updateIntegrationBanner();
			}
		});

		this.updateLayout();
		this.updateIntegrationBanner();

		//post the event so that selectDay can do proper selection of elements from the list views
		this.weeksListView.post(new Runnable() {
			@Override
			public void run() {
				SchedulePageContent.this.selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
			}
		});
	}

	public boolean interceptBackButtonAction() {
		// The drawer gets the first chance to handle the back press. The add layer is checked only
		// if it exists, since it is created in initComponents.
		return this.schedulePageDrawer.interceptBackButtonAction() || (this.layerAdd != null && this.layerAdd.interceptBackButtonAction());
	}

	/*package*/void updateLayout() {
		if (this.schedulePageDrawer.isHorizontalDisplay()) {
			this.daysListViewContainer.setVisibility(View.GONE);
			this.horizontalWeekView.setVisibility(View.VISIBLE);
			this.horizontalWeekView.postInvalidate();
		}
		else {
			this.horizontalWeekView.setVisibility(View.GONE);
			this.daysListViewContainer.setVisibility(View.VISIBLE);
		}

		float weeksListViewHeight;
		if (this.monthViewExpandState == EXPAND_STATE_FOLDED) {
			weeksListViewHeight = 0;
			this.monthsHeaderView.setVisibility(View.GONE);
		}
		else if (this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
			this.monthsHeaderView.setVisibility(View.VISIBLE);
			weeksListViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
		}
		else {
			this.monthsHeaderView.setVisibility(View.VISIBLE);
			weeksListViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
		}

		// The expand state alone sets the list height: 0 when folded, and otherwise one of two
		// dimension resources. The height is truncated to an int.
		this.weeksListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) weeksListViewHeight));
	}

	public void viewAdded() {
		if (this.controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
			AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
			IntegrationData eventsIntegrationData = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData();
			// Without integration data the method returns here, which also skips setting the sync
			// flag below, so the flag keeps its previous value.
			if (eventsIntegrationData == null) {
				// return if there is no valid integration data
				return;
			}
			this.parentPage.openPage(new SISOnboardingSubPage(this.mainView, eventsAcademicAccountInfo, eventsIntegrationData));
		}

		if (this.controller.getAcademicAccountManager().hasScheduleIntegration()) {
			//the user has a school integration, meaning that we'll want to refresh the schedule once the schedule is done syncing

			//set the flag to true to be notified when the schedule has finished syncing...
			this.waitingForScheduleSyncEnd = true;

			//now begin the schedule sync just in case it was not scheduled
			this.controller.getScheduleManager().startFullSync();
		}
		else {
			//no integration to wait for: refresh directly unless the schedule is still syncing
			this.waitingForScheduleSyncEnd = !this.isScheduleDoneSyncing();
		}
	}
}
