/*
 * Lists the calendars of one type in a pull-to-refresh feed and opens a detail page for the tapped
 * calendar. The constructor only stores the calendar type and browse mode; initComponents builds
 * the feed adapter, whose refreshQuery picks the webservice call by mode and hands results back
 * through queryResult. Model and schedule listeners, and refreshUI itself, all go through the
 * adapter's refreshMostRecent, so the adapter must exist before any refresh.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;

/**
 * Subpage to display a list of the calendar the current school has to offer,
 * like Orientation and Academics
 */
public class SchoolCalendarsListSubPage extends AbstractSubPage {

	/**
	 * Values for the browse mode passed to the constructor; refreshQuery tests only for
	 * MODE_BROWSE_ALL_USER_CALENDARS, so any other value behaves like public browsing.
	 */
	public static final int MODE_BROWSE_PUBLIC_CALENDARS = 1;
	public static final int MODE_BROWSE_ALL_USER_CALENDARS = 2;
	
	
	
	// ****************** Members ******************
	
	/**
	 * The calendar type
	 */
	private final int calendarType;
	
	/**
	 * Whether the page should browse public calendars or all user calendars
	 */
	private final int browseMode;
	
	/**
	 * The main view of this page
	 */
	private PullToRefreshListViewContainer calendarsListView;
	
	/**
	 * The adapter of the main view of this page
	 */
	private AbstractFeedArrayAdapter<UserCalendar> calendarsListAdapter;
	
	
	
	// ****************** Constructor ******************
	
	/**
	 * Constructor
	 */
	public SchoolCalendarsListSubPage(MainView _mainView, int _calendarType, int _browseMode) {
		// Nothing is loaded here; the feed and the first refresh start in initComponents.
		super(_mainView);
		
		this.calendarType = _calendarType;
		this.browseMode = _browseMode;
	}
	
	
	
	// ****************** Methods ******************
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDARS_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendars_d;
	}
	
	@Override
	protected int getTitleStringResId() {
		// Only types 6 and 5 have a title string; any other type falls through to -1.
		if (this.calendarType == 6) {
			return R.string.orientation;
		}
		if (this.calendarType == 5) {
			return R.string.academic_calendars;
		}
		
		return -1;
	}
	
	@Override
	public void initComponents(View view) {
		//Main view
		this.calendarsListView = view.findViewById(R.id.page_school_calendars_pulllistview);
		
		//Init adapter and apply
		this.calendarsListAdapter = new AbstractFeedArrayAdapter<UserCalendar>(this.mainView.getController().getMainActivity(), this.calendarsListView) {
			
			// ---------- UI ----------
			
			@Override
			protected View createView(int position, UserCalendar _item, ViewGroup parent, View oldView) {
				// The item is read again by position instead of using the _item argument.
				UserCalendar userCalendar = this.getItem(position);
				
				// A null or empty description is passed on as null rather than as an empty string.
				String description = Utils.isStringNullOrEmpty(userCalendar.description) ? null : userCalendar.description;
				SimpleListElementDisplay.SLEDParams.Builder ledParamsBuilder = new SimpleListElementDisplay.SLEDParams.Builder().setTitle(userCalendar.name).setLongDescription(description);
			    
				return OLLListElementDisplay.getViewForListAdapter(SchoolCalendarsListSubPage.this.controller, oldView, parent, ledParamsBuilder);
			}
			
			
			// ---------- AbstractFeedArrayAdapter Methods ----------
			
			@Override
			protected int getObjectId(UserCalendar _object) {
				// The feed identifies items by local_id, while the click handler reports the
				// calendar's id.
				return _object.local_id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Public browsing asks for one page of school calendars of this type, bounded by
				// _start and _end.
				if (SchoolCalendarsListSubPage.this.browseMode != MODE_BROWSE_ALL_USER_CALENDARS) {
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController().getSchoolCalendars(
							SchoolCalendarsListSubPage.this.calendarType,
							_start,
							_end,
							new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
								
								@Override
								protected void requestResult(ResourcesListResource<UserCalendar> _resourcesListResource) {
									queryResult(_start, _end, _preRunnable, _postRunnable, _resourcesListResource);
								}
							});
				}
				else {
					// The all-user mode fetches every calendar of this type in one call, ignoring
					// _start and _end.
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController().getUserCalendarsByType(
							SchoolCalendarsListSubPage.this.calendarType,
							new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
								
								@Override
								protected void requestResult(ResourcesListResource<UserCalendar> _resourcesListResource) {
									
									//Since we don't paginate, we only give the objects if needed
									if (_start == 1) {
										queryResult(_start, _end, _preRunnable, _postRunnable, _resourcesListResource);
									}
									else {
										queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<UserCalendar>());
									}
								}
							});
				}
			}
		};
		
		this.calendarsListView.setAdapter(this.calendarsListAdapter);
		
		
		//Add item click listener to open the calendar detailed page
		this.calendarsListView.getListView().setOnItemClickListener(
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
					
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback actionListenerCallback) {
						// The item comes from the list view's own adapter and is checked for null
						// before a detail page is opened.
						UserCalendar userCalendar = (UserCalendar) SchoolCalendarsListSubPage.this.calendarsListView.getListView().getAdapter().getItem(position);
						if (userCalendar != null) {
							// The detail page receives the whole UserCalendar object, not just its
							// id.
							SchoolCalendarsListSubPage.this.openPage(new SchoolCalendarDetailsSubPage(SchoolCalendarsListSubPage.this.mainView, userCalendar));
							
							actionListenerCallback.onUIActionCompleted(userCalendar.id); //Analytics
						}
					}
				});
		
		
		//Add listeners
		this.addModelListener(new OLLModelAdapter() {
			// A school change reloads the list in both browse modes.
			@Override
			public void schoolChanged() {
				SchoolCalendarsListSubPage.this.refreshUI();
			}
		});
		
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar _userCalendar) {
				// Public browsing ignores changes to a single user calendar; only the
				// all-user-calendars mode reloads.
				if (SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					//Refresh only if in this mode
					SchoolCalendarsListSubPage.this.refreshUI();
				}
			}
		});
		
		//First automatic refresh
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// The adapter is created in initComponents, so this must not run before it.
		this.calendarsListAdapter.refreshMostRecent();
	}
}
