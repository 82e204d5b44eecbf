package com.dravizo.view.page.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.GlobalSearchSubPage;
import com.dravizo.view.page.home.favorites.UserFavoritesEditSubPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.page.schedule.subpage.myevents.MyDueDatesSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyListPlaceHolder;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItem;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItems;
import com.dravizo.view.uicomponents.uiblock.UIBHomeCourseItem;
import com.dravizo.view.uicomponents.uiblock.UIBHomeItem;
import com.dravizo.view.uicomponents.uiblock.UIBHorizontalSeparator3dp;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBSearchHeaderHome;
import com.dravizo.view.uicomponents.uiblock.UIBUserFavorites;
import com.dravizo.view.uicomponents.uiblock.UIBWaitIndicator;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Home Page
 * 
 */
public class HomePage extends AbstractRootPage {
	
	/**
	 * Page Builder
	 */
	public static final PageFactory.AbstractPageBuilder<HomePage> BUILDER = new PageFactory.AbstractPageBuilder<HomePage>() {
		@Override
		public HomePage buildPage(MainView mainView, PageFactory.AbstractPageParams<HomePage> params) {
			return new HomePage(mainView);
		}
		@Override
		public PageFactory.AbstractPageParams<HomePage> buildPageParams(JSONObject params_json) {
			// buildPage ignores its params argument, so this page needs no parsed parameters and
			// null is enough.
			return null;
		}
	};
	
	
	/**
	 * Created in initComponents, so refreshUIRun, the scroll listener and
	 * updateScanAndSecurityButtonStates all rely on initComponents having run first.
	 */
	private HomePageHeaderViewHolder headerViewHolder;
	
	
	private OLLAListView mainListView;
	private OLLUIBlockArrayAdapter mainListAdapter;
	
	/**
	 * Null shows a wait indicator in the due dates section, and an empty list shows the "no due
	 * dates" placeholder. startDataRefresh sets it to null again while the schedule is syncing.
	 */
	@Nullable
	private List<TodoEventInfo> todoEventInfoList = null;
	@Nullable
	private List<ScheduledEventInfo> scheduledEventInfoList = null;
	/**
	 * Unlike the other two lists, both null and empty leave the My Courses section out entirely,
	 * with no wait indicator.
	 */
	@Nullable
	private List<SchoolCourseInfo> schoolCourseInfoList = null;

	/**
	 * True while the global search sub-page opened from the header box is showing. It is passed
	 * into the header state on every rebuild.
	 */
	private boolean isSearchOpen = false;
	
	/**
	 * Constructor
	 */
	public HomePage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_home_d;
	}
	
	

	@Override
	protected void initComponents(View root) {
		this.mainListView = (OLLAListView) root.findViewById(R.id.page_home_main_listview);
		this.mainListView.setDivider(null);
		this.mainListView.setDividerHeight(0);
		
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity());
		// Inflated with no parent so it can be handed to the list as a header row. It becomes list
		// position 0, which the scroll listener below depends on.
		View dummyHeader = layoutInflater.inflate(R.layout.component_home_page_dummy_header, null);
		this.headerViewHolder = new HomePageHeaderViewHolder(this.controller, root, dummyHeader);
		
		
		this.mainListView.addHeaderView(dummyHeader);
		
		// Every block type the adapter may hold must be registered here, including UIBHomeCourseItem,
		// which addSchoolCoursesToListAdapter adds.
		this.mainListAdapter = new OLLUIBlockArrayAdapter(
			controller.getMainActivity(),
			UIBEmptyListPlaceHolder.Params.class,
			UIBFeaturedItem.Params.class,
			UIBFeaturedItems.Params.class,
			UIBHomeCourseItem.Params.class,
			UIBHomeItem.Params.class,
			UIBListSectionTitle.Params.class,
			UIBSearchHeaderHome.Params.class,
			UIBUserFavorites.Params.class,
			UIBWaitIndicator.Params.class,
			
			UIBHorizontalSeparator3dp.Params.class
		);
		
		this.mainListView.setAdapter(this.mainListAdapter);
		
		// A schedule cache invalidation runs the whole fetch again rather than only redrawing,
		// because the three cached lists would otherwise stay stale.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void scheduleDBCacheInvalidated() {
				startDataRefresh();
			}
		});
		// Each callback posts its work to the UI thread before touching views, because
		// refreshUIRun and the button updates change the adapter and header views.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void userFavoritesChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void cachedTileImagesUpdated() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void notificationCenterContentChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void schoolSecurityServiceV2Changed() {
				// Posted to the UI thread because it updates buttons and header views.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateScanAndSecurityButtonStates();
					}
				});
			}
			
			@Override
			public void schoolFeatureEnabledChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateScanAndSecurityButtonStates();
					}
				});
			}
			
			@Override
			public void appConfigurationChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
		});
		
		// Sets the initial button state once. Later changes arrive through the two security and
		// feature listeners above.
		this.updateScanAndSecurityButtonStates();
		
		this.mainListView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the dummy header is still the first visible row, its top offset is
				// negative by the amount scrolled. For example, after scrolling 40 px up, getTop()
				// returns -40 and the holder receives 40. Once the header leaves the screen, null
				// is passed instead.
				if (firstVisibleItem == 0) {
					View v = view.getChildAt(0);
					if (v == null) {
						return;
					}
					int top = v.getTop();
					headerViewHolder.setScrollFromTop(-top);
				} else {
					headerViewHolder.setScrollFromTop(null);
				}
			}
		});
	}
	
	

	
	@Override
	protected int getSystemBarColor() {
		return AndroidUtils.colorToAlpha(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 1.0f);
	}
	
	@Override
	protected boolean isSystemBarColorLight() {
		return false;
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pans the window instead of resizing it when the keyboard opens, so the list layout keeps
		// its size.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Runs each time the view is added, so returning to this page fetches fresh data rather
		// than only redrawing cached lists.
		this.startDataRefresh();
	}
	
	
	
	
	/**
	 * Invalidates the UI (call when data changes) on the UI thread
	 */
	@UiThread
	@Override
	protected void refreshUIRun() {
		UserFavoriteRemovedMessageSubPage.displayIfNeeded(this.mainView);
		
		// Each pass starts from an empty adapter and re-adds every block in display order. Any
		// section not re-added below disappears, and nothing shows until notifyDataSetChanged at
		// the end.
		this.mainListAdapter.clear();
		
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		SchoolPersona selectedSchoolPersona = this.controller.getSettingsManager().getSelectedSchoolPersona();
		
		// The short name stays empty unless both the school and its app configuration are loaded,
		// even when the school alone is available.
		String schoolShortName = "";
		if (school != null && appConfiguration != null) {
			schoolShortName = school.short_name;
		}


		int brandColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		// A missing app configuration gives a null logo URL, and the header state receives it as
		// an optional value.
		String imageUrlOpt = appConfiguration == null ? null : appConfiguration.school_name_logo_url;
		HomePageHeaderViewHolder.HomePageHeaderState homePageHeaderState = new HomePageHeaderViewHolder.HomePageHeaderState(schoolShortName, imageUrlOpt, brandColor, this.onSearchBoxClickListener, this.isSearchOpen);
		this.headerViewHolder.setState(homePageHeaderState);

		
		// The featured tiles, the favorites title and the favorites block need the app
		// configuration. The persona-driven sections and unread notifications below do not, so
		// they still render without it.
		if (appConfiguration != null) {
			List<CampusGuideTile> featuredTiles = appConfiguration.getFeaturedTiles();
			if (!featuredTiles.isEmpty()) {
				ArrayList<UIBFeaturedItem.Params> items = new ArrayList<UIBFeaturedItem.Params>();
	
				// Each tile is captured as final so its own click listener opens that tile.
				for (final CampusGuideTile cgt : featuredTiles) {
					items.add(
						new UIBFeaturedItem.Params(this.controller.getMainActivity())
							.setImageURL(this.controller.getCachedTileImagesSubController().getCachedImageUrl(cgt.img_url))
							.setUseBrandingColor(true)
							.setTitleText(cgt.name)
							.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HOME_FEATURED_TILE_CLICK) {
								@Override
								public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
									CampusGuidePage.onTileClickAction(mainView, cgt, callback);
								}
							})
					);
				}
				
				// The separator is added only when at least one featured tile exists, so an empty
				// tile list leaves no gap above favorites.
				this.mainListAdapter.add(new UIBFeaturedItems.Params(this.controller.getMainActivity()).setFeaturedItems(items));
				this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
			}


			this.mainListAdapter.add(
				new UIBListSectionTitle.Params(this.controller.getMainActivity())
					.setTitleTextResId(R.string.favorites)
					.setActionButtonText(R.string.edit)
					.setActionButtonContentDescriptionTextResId(R.string.edit)
					.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.OPEN_EDIT_FAVORITES_PAGE) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							openPage(new UserFavoritesEditSubPage(mainView));
							callback.onUIActionCompleted();
						}
					})
			);
			
			List<UserFavorite> userFavorites = this.controller.getModel().getUserContent().getUserFavorites();
			
			this.mainListAdapter.add(
				new UIBUserFavorites.Params(this.controller.getMainActivity())
					.setUserFavorites(userFavorites)
					.setMaxFavoritesCount(appConfiguration.max_num_user_favorites)
					.setPageIndex(this.currentFavsPageIndex)
					.setPageIndexChangedCallback(new CallbackNN<Integer>() {
						@Override
						public void result(@NonNull Integer pageIndex) {
							currentFavsPageIndex = pageIndex;
						}
					})
			);
			this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
		}

		// The three schedule sections appear in this fixed order, each only when the selected
		// persona enables it. A null persona hides all three.
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_todays_schedule_enabled) {
			this.addTodaysScheduleToListAdapter();
		}
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_due_dates_enabled) {
			this.addDueDatesToListAdapter();
		}
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_my_courses_enabled) {
			this.addSchoolCoursesToListAdapter();
		}
		
		
		List<UserNotification> unreadNotifications = this.controller.getNotificationCenterManager().getUnreadNotificationList();
		if (!unreadNotifications.isEmpty()) {
			this.mainListAdapter.add(
				new UIBListSectionTitle.Params(this.controller.getMainActivity())
					.setTitleTextResId(R.string.unread_notifications)
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_NOTIFICATIONS) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							openPage(new NotificationCenterPage(mainView));
							callback.onUIActionCompleted();
						}
					})
			);
			
			// Shows at most MAX_ITEMS_COUNT_PER_SUBLIST unread notifications, so with 5 unread
			// only the first 3 appear and "View all" opens the full list.
			for (int i = 0; i < unreadNotifications.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i++) {
				final UserNotification un = unreadNotifications.get(i);
				
				int colorRes;
				// notification types 301 and 302 are shown in red, the others in orange
				boolean urgent = un.notification_type == 301 || un.notification_type == 302;
				if (urgent) {
					colorRes = R.color.red;
				} else {
					colorRes = R.color.orange;
				}
				int circleColor = AndroidUtils.getColor(this.controller.getMainActivity(), colorRes);
				String titleText = NotificationCenterPage.getUserNotificationTitleText(this.controller.getMainActivity(), un);
				String descriptionText = NotificationCenterPage.getUserNotificationText(this.controller.getMainActivity(), un).toString();
				// content_updated_time_epoch is read as epoch seconds and formatted as a past time
				// relative to now.
				String hintText = RETimeFormatter.pastMessageTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(un.content_updated_time_epoch));
				
				this.mainListAdapter.add(new UIBHomeItem.Params(this.controller.getMainActivity())
					.setCircleColor(circleColor)
					.setTitleText(titleText)
					.setDescriptionText(descriptionText)
					.setHintText(hintText)
					.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							NotificationCenterPage.onItemClickImpl(controller, un);
						}
					})
				);
			}
			
			this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
		}
		
		// Called once after every block has been added, so the list redraws a single time per
		// rebuild.
		this.mainListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts refreshing main data
	 */
	private void startDataRefresh() {
		// syncing status 2 means the schedule is still syncing
		final boolean isSyncingSchedule = this.controller.getScheduleManager().getSyncingStatus() == 2;
		
		// The first post redraws at once from whatever is cached. Each of the three fetches below
		// redraws again when its result arrives, in whatever order they finish.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSyncingSchedule) {
					//while syncing, an empty list is treated as not loaded yet
					//so set the list to null (not empty) to show the wait indicator
					if (scheduledEventInfoList != null && scheduledEventInfoList.isEmpty()) {
						scheduledEventInfoList = null;
					}
					if (todoEventInfoList != null && todoEventInfoList.isEmpty()) {
						todoEventInfoList = null;
					}
				}
				refreshUIRun();
			}
		});
		
		// The same day is used both for the fetch and for filterEvents, so the day bounds used for
		// filtering match the events that were fetched.
		final Day day = this.controller.getScheduleManager().getTodaysDay();
		this.controller.getScheduleManager().getUserEvents(day, this.view, new CallbackNN<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull final List<ScheduledEventInfo> _scheduledEventInfoList) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result is copied because filterEvents removes items from the list it
						// receives. The copy leaves the callback's list unchanged.
						scheduledEventInfoList = filterEvents(day, new ArrayList<ScheduledEventInfo>(_scheduledEventInfoList));
						
						// Checks both the status captured when the refresh started and the current
						// status. An empty result therefore becomes null (wait indicator) if a
						// sync was running at either moment, for example when a sync starts while
						// the fetch is in flight.
						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (scheduledEventInfoList.isEmpty()) {
								scheduledEventInfoList = null;
							}
						}
						
						refreshUIRun();
					}
				});
			}
		});
		
		this.controller.getScheduleManager().getTodosList(new CallbackNN<List<TodoEventInfo>>() {
			@Override
			public void result(@NonNull final List<TodoEventInfo> _todoEventInfoList) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// filterDeadlines removes entries in place from the list this callback
						// received.
						todoEventInfoList = filterDeadlines(_todoEventInfoList);
						
						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (todoEventInfoList.isEmpty()) {
								todoEventInfoList = null;
							}
						}
						
						refreshUIRun();
					}
				});
			}
		});
		
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable final List<SchoolCourseInfo> _result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// _result may be null, and filterSchoolCourses then returns an empty list.
						// Either way the courses section stays hidden until non-empty data
						// arrives.
						schoolCourseInfoList = filterSchoolCourses(_result);

						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (schoolCourseInfoList.isEmpty()) {
								schoolCourseInfoList = null;
							}
						}

						refreshUIRun();
					}
				});
			}
		});
	}
	
	/**
	 * Caps the rows in the today's schedule, due dates and unread notification sections.
	 * filterEvents also uses it to decide how many timed events to trim.
	 */
	private static final int MAX_ITEMS_COUNT_PER_SUBLIST = 3;
	


	/**
	 * Adds Due Dates to the main list
	 */
	@UiThread
	private void addDueDatesToListAdapter() {
		//add title
		this.mainListAdapter.add(new UIBListSectionTitle.Params(this.controller.getMainActivity())
			.setTitleTextResId(R.string.due_dates)
			.setActionButtonText(R.string.view_all)
			.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_DEADLINES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					openPage(new MyDueDatesSubPage(mainView));
					callback.onUIActionCompleted();
				}
			}));
		
		// Three states: null shows a wait indicator, non-empty shows up to
		// MAX_ITEMS_COUNT_PER_SUBLIST rows, and empty shows an add placeholder. The title and
		// trailing separator are added in every state.
		if (this.todoEventInfoList == null) {
			//still loading
			this.mainListAdapter.add(
				new UIBWaitIndicator.Params(this.controller.getMainActivity())
			);
		} else if (!this.todoEventInfoList.isEmpty()) {
			// Read once so every row in this pass is compared with the same instant.
			long current_time_millis = System.currentTimeMillis();
			
			for (int i = 0; i < this.todoEventInfoList.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i++) {
				final TodoEventInfo tei = this.todoEventInfoList.get(i);
				int color = OLLAndroidUtils.getUserCalendarColor(this.controller.getMainActivity(), tei.getAssociatedUserCalendar());
				UIBHomeItem.Params param = new UIBHomeItem.Params(this.controller.getMainActivity())
					.setCircleColor(color)
					.setTitleText(tei.getTodoTitle())
					.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HOME_DUE_DATE_CLICK) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							openPage(new UserEventDisplaySubPage(mainView, tei.getEventId(), 13));
							callback.onUIActionCompleted();
						}
					});
				if (tei.getTodoTimeMillis() < current_time_millis) {
					param.setHintText(this.controller.getMainActivity().getString(R.string.overdue));
					param.setHintTextColorRes(R.color.red);
				} else {
					param.setHintText(RETimeFormatter.readyHomeDueDateTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(tei.getTodoTimeMillis())));
				}
				this.mainListAdapter.add(param);
			}
		} else {
			this.mainListAdapter.add(
				new UIBEmptyListPlaceHolder.Params(this.controller.getMainActivity())
					.setTitleTextResId(R.string.no_due_dates)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.HOME_EMPTY_ADD_NEW_DUE_DATE) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							openPage(new UserEventEditSubPage(mainView, null, 13, null));
							callback.onUIActionCompleted();
						}
					})
			);
		}
		this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
	}

	@UiThread
	private void addSchoolCoursesToListAdapter() {
		// Returns before adding the title, so no header, rows or separator appear while the data
		// is loading or empty.
		if (schoolCourseInfoList == null || schoolCourseInfoList.isEmpty()) {
			return;
		}

		this.mainListAdapter.add(new UIBListSectionTitle.Params(this.controller.getMainActivity())
			.setTitleTextResId(R.string.my_courses)
			.setActionButtonText(R.string.view_all)
			.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_COURSES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					openPage(new MyCoursesSubPage(mainView));
					callback.onUIActionCompleted();
				}
			}));

		// Unlike the other sections, this loop has no MAX_ITEMS_COUNT_PER_SUBLIST cap: every
		// course that passed filterSchoolCourses gets a row.
		for (SchoolCourseInfo sci : schoolCourseInfoList) {
			final SchoolCourse sc = sci.course;

			// Entries without a course have no name or id to show, so they are skipped.
			if (sc == null) {
				continue;
			}
			int color = OLLAndroidUtils.getUserCalendarColor(this.controller.getMainActivity(), sci.calendar);
			// Ongoing courses get the globe icon, and all others get the courses icon.
			int iconRes = sc.isOnGoing() ? R.drawable.ic_globe : R.drawable.ic_profile_courses;
			this.mainListAdapter.add(new UIBHomeCourseItem.Params(this.controller.getMainActivity())
					.setIconResId(iconRes)
					.setIconColor(color)
					.setTitleText(sc.course_name)
					.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							mainView.openPage(new SchoolCourseHomeSubPage(mainView, sc.id));
							callback.onUIActionCompleted();
						}
					})
			);
		}

		this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
	}

	/**
	 * Adds Today's schedule to the main list
	 */
	@UiThread
	private void addTodaysScheduleToListAdapter() {
		//add title
		this.mainListAdapter.add(new UIBListSectionTitle.Params(this.controller.getMainActivity())
			.setTitleTextResId(R.string.todays_schedule)
			.setActionButtonText(R.string.view_all)
			.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_SCHEDULE) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					openPage(new ScheduleSubPage(mainView));
					callback.onUIActionCompleted();
				}
			}));
		
		if (this.scheduledEventInfoList == null) {
			//still loading
			this.mainListAdapter.add(
				new UIBWaitIndicator.Params(this.controller.getMainActivity())
			);
		} else if (!this.scheduledEventInfoList.isEmpty()) {
			//GregorianCalendar for today at midnight
			GregorianCalendar gc = new GregorianCalendar();
			// Today's year, month and day are read here. clear() then zeroes every field, so
			// resetting only the date yields local midnight today.
			gc.setTimeInMillis(System.currentTimeMillis());
			
			int year = gc.get(GregorianCalendar.YEAR);
			int month = gc.get(GregorianCalendar.MONTH);
			int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
			
			gc.clear();
			gc.set(GregorianCalendar.YEAR, year);
			gc.set(GregorianCalendar.MONTH, month);
			gc.set(GregorianCalendar.DAY_OF_MONTH, day);
			
			long dayBeginTimeMillis = gc.getTimeInMillis();
			// The calendar is lenient by default, so day + 1 rolls over. For example, 31 January +
			// 1 gives 1 February 00:00, the end bound for today.
			gc.set(GregorianCalendar.DAY_OF_MONTH, day + 1);
			long dayEndTimeMillis = gc.getTimeInMillis();
			
			
			// Rows follow the order of filterEvents' result: all-day events first, then timed
			// events.
			for (int i = 0; i < this.scheduledEventInfoList.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i++) {
				final ScheduledEventInfo sei = this.scheduledEventInfoList.get(i);
				
				// The day bounds let the time text describe events that start before or end after
				// today.
				String timeText = CalendarEventDisplay.CalendarEventViewHolder.getTimeTextForEvent(this.controller.getMainActivity(), sei, dayBeginTimeMillis, dayEndTimeMillis, true);
				int circleColor = OLLAndroidUtils.getUserCalendarColor(this.controller.getMainActivity(), sei.associatedUserCalendar);
				
				this.mainListAdapter.add(new UIBHomeItem.Params(this.controller.getMainActivity())
					.setCircleColor(circleColor)
					.setTitleText(sei.eventName)
					.setHintText(timeText)
					.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HOME_TODAY_EVENT_CLICK) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							Runnable clickListener = Day.createScheduledEventInfoClickListener(mainView, sei);
							if (clickListener == null) {
								return;
							}
							clickListener.run();
							callback.onUIActionCompleted();
						}
					})
				);
			}
		} else {
			this.mainListAdapter.add(
				new UIBEmptyListPlaceHolder.Params(this.controller.getMainActivity())
					.setTitleTextResId(R.string.nothing_scheduled)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.HOME_EMPTY_ADD_NEW_EVENT) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							openPage(new UserEventEditSubPage(mainView, null));
							callback.onUIActionCompleted();
						}
					})
			);
		}
		
		this.mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(this.controller.getMainActivity()));
	}
	
	/**
	 * Keeps only the todos due between now and 7 days from today.
	 * @param list a list of todo
	 * @return the filtered list (input is modified too)
	 */
	@NonNull
	private static List<TodoEventInfo> filterDeadlines(@NonNull List<TodoEventInfo> list) {
		//generate GregorianCalendar for today at midnight
		GregorianCalendar calendar = new GregorianCalendar();
		long currentTimeMillis = System.currentTimeMillis();
		calendar.setTimeInMillis(currentTimeMillis);
		
		int year = calendar.get(GregorianCalendar.YEAR);
		int month = calendar.get(GregorianCalendar.MONTH);
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		
		calendar.clear();
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.MONTH, month);
		calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
		
		// The upper bound is local midnight seven days ahead. Leniency rolls the day over, so on
		// 28 March, day 35 becomes 4 April 00:00.
		GregorianCalendar calendar_plus_7_days = new GregorianCalendar();
		calendar_plus_7_days.clear();
		calendar_plus_7_days.set(GregorianCalendar.YEAR, year);
		calendar_plus_7_days.set(GregorianCalendar.MONTH, month);
		calendar_plus_7_days.set(GregorianCalendar.DAY_OF_MONTH, day + 7);
		
		// Iterates backwards so that removing index i never shifts entries that have not been
		// checked yet.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (shouldFilterDeadline(list.get(i), currentTimeMillis, calendar_plus_7_days.getTimeInMillis())) {
				list.remove(i);
			}
		}
		
		return list;
	}
	
	/**
	 * @return whether the todo event info should be filtered
	 */
	private static boolean shouldFilterDeadline(@NonNull TodoEventInfo todoEventInfo, long currentTimeMillis, long dayEnd) {
		long todoDeadline = todoEventInfo.getTodoTimeMillis();
		return todoDeadline > dayEnd || todoDeadline < currentTimeMillis;
	}
	
	/**
	 * @param sourceList a list of events
	 * @param day
	 * @return an updated list
	 */
	@NonNull
	private List<ScheduledEventInfo> filterEvents(@NonNull Day day, @NonNull List<ScheduledEventInfo> sourceList) {
		// dayBegin is the millisecond value of the day's calendar. dayEnd is the following day
		// built by the constructor at midnight, which rolls over past month end by leniency.
		GregorianCalendar dayGC = day.getGregorianCalendar();
		long dayBegin = dayGC.getTimeInMillis();
		GregorianCalendar dayGCPlus1 = new GregorianCalendar(dayGC.get(GregorianCalendar.YEAR), dayGC.get(GregorianCalendar.MONTH), dayGC.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		long dayEnd = dayGCPlus1.getTimeInMillis();

		ArrayList<ScheduledEventInfo> allDayEvents = new ArrayList<>();
		
		for (int i = sourceList.size() - 1; i >= 0; i--) {
			ScheduledEventInfo sei = sourceList.get(i);

			if (sei.isTodo()) {
				//Do not show to do here
				sourceList.remove(i);
				continue;
			}
			
			// Because the loop runs backwards, allDayEvents ends up in reverse order compared with
			// sourceList.
			if (ScheduledEventInfo.isSEIAllDay(sei, dayBegin, dayEnd)) {
				allDayEvents.add(sei);
				sourceList.remove(i);
			}
		}
		
		// With 3 or more all-day events, only those are returned and every timed event is dropped,
		// since the section shows 3 rows at most.
		if (allDayEvents.size() >= MAX_ITEMS_COUNT_PER_SUBLIST) {
			return allDayEvents;
		}

		long current_time_millis = System.currentTimeMillis();
		
		// Removes timed events that have already ended, but only while the combined count exceeds
		// the cap. For example, with 1 all-day event and timed [A ended, B ended, C, D], removing
		// A leaves 4 and removing B leaves 3, so the loop stops and the result is [all-day, C, D].
		for (int i = 0; i < sourceList.size() && (allDayEvents.size() + sourceList.size()) > MAX_ITEMS_COUNT_PER_SUBLIST;) {
			if (sourceList.get(i).eventEndTimeMillis < current_time_millis) {
				sourceList.remove(i);
			} else {
				i++;//increment i only when we don't remove
			}
		}
	
		//add what's left from source list to all day events list
		allDayEvents.addAll(sourceList);
		
		return allDayEvents;
	}

	/**
	 * Filters out school courses if we have duplicates, or they don't have dates within today
	 * @param unfilteredList school courses list
	 * @return filtered school courses list
	 */
	@NonNull
	private List<SchoolCourseInfo> filterSchoolCourses(@Nullable List<SchoolCourseInfo> unfilteredList) {
		List<SchoolCourseInfo> ret = new ArrayList<>();
		if (unfilteredList == null) {
			return ret;
		}
		// Sorts the caller's list in place. Deduplication below keeps the first entry per course
		// id in this comparator order.
		Collections.sort(unfilteredList, CoursesListingDisplay.SCI_COMPARATOR);

		// Holds the course ids already added, so a course listed under several calendars appears
		// once.
		Set seenCourses = new TreeSet<>();
		// The calendar's active_from and active_until are compared in epoch seconds, and -1 marks
		// an open bound.
		long seconds = System.currentTimeMillis() / 1000;
		for (SchoolCourseInfo sci : unfilteredList) {
			if (sci.course == null || sci.calendar == null) {
				continue;
			}
			if (!seenCourses.contains(sci.course.id)) {
				// Keeps a course whose window contains now, with exclusive bounds and -1 meaning
				// unbounded on that side. For example, active_from -1 with active_until an hour
				// from now is kept, while active_from equal to now is not.
				if ((sci.calendar.active_from == -1 && sci.calendar.active_until == -1) ||
						(sci.calendar.active_from == -1 && sci.calendar.active_until > seconds) ||
						(sci.calendar.active_from < seconds && sci.calendar.active_until == -1) ||
						(sci.calendar.active_from < seconds && sci.calendar.active_until > seconds)) {
					ret.add(sci);
					seenCourses.add(sci.course.id);
				}
			}
		}
		return ret;
	}
	// QR & Security Button Handling
	
	private void updateScanAndSecurityButtonStates() {
		boolean scanButtonVisible = OLLController.isScanFeatureAvailable(this.controller);
		boolean securityButtonVisible = OLLController.isCampusSecurityFeatureAvailable(this.controller);
		
		this.setQRButtonVisible(scanButtonVisible);
		this.setSecurityButtonVisible(securityButtonVisible);
		
		// The header needs to know which side buttons are visible so it can reserve space on the
		// left and right.
		this.headerViewHolder.setLeftRightSpace(scanButtonVisible, securityButtonVisible);
	}
	
	@Override
	protected void actionQRButton(OLLAUIActionListenerCallback callback) {
		this.openPage(new QRScanningSubPage(this.mainView));
		callback.onUIActionCompleted();
	}
	
	@Override
	protected void actionSecurityButton(OLLAUIActionListenerCallback callback) {
		// The controller decides how the security page is opened. The action is reported complete
		// right after the call.
		this.controller.actionOpenSecurityPage();
		callback.onUIActionCompleted();
	}
	
	
	
	
	
	
	
	
	// Search
	private final View.OnClickListener onSearchBoxClickListener = new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
		@Override
		public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
			// Posted so the scroll runs after the current event is handled. It brings the list
			// back to the header where the search box sits.
			HomePage.this.mainListView.post(new Runnable() {
				@Override
				public void run() {
					HomePage.this.mainListView.smoothScrollToPosition(0);
				}
			});
			
			// Set before the sub-page opens and before the rebuild, so the header state shows
			// search as open.
			HomePage.this.isSearchOpen = true;
			HomePage.this.refreshUIRun();
			
			// The anonymous sub-page reuses the home search header and this page's system bar
			// colors, so the transition into search keeps the same look.
			HomePage.this.openPage(new GlobalSearchSubPage(HomePage.this.mainView) {
				@Override
				public void closeSubPage() {
					// After the sub-page closes, the flag is cleared and the list rebuilt, so the
					// header returns to its closed state.
					super.closeSubPage();
					
					HomePage.this.isSearchOpen = false;
					HomePage.this.refreshUIRun();
				}
				
				@NonNull
				@Override
				protected AbstractUIBSearchField createSearchHeader() {
					return UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBSearchHeaderHome.class);
				}
				
				@Override
				protected int getSystemBarColor() {
					return HomePage.this.getSystemBarColor();
				}
				
				@Override
				protected boolean isSystemBarColorLight() {
					return HomePage.this.isSystemBarColorLight();
				}
			});
			
			callback.onUIActionCompleted();
		}
	};
	
	// Favorites
	private int currentFavsPageIndex = 0;
	
	// Analytics
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HOME_PAGE;
	}
}
