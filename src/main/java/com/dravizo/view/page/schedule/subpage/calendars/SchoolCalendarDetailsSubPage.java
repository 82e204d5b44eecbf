package com.dravizo.view.page.schedule.subpage.calendars;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.SchoolCalendarAttendanceSummarySubPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.SocialGroupSettingsSubPage;
import com.dravizo.view.page.wall.ui.SocialGroupFeedUI;
import com.dravizo.view.uicomponents.CappedListView;
import com.dravizo.view.uicomponents.uiblock.UIBCalendar;
import com.dravizo.view.uicomponents.uiblock.UIBDueDates;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItem;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItems;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBMyActivity;
import com.dravizo.view.uicomponents.uiblock.UIBPerson;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Subpage to view details of a user calendar
 */
public class SchoolCalendarDetailsSubPage extends AbstractSubPage implements IFeedPage{

	/**
	 * the maximal number of event shown in the preview for a calendar
	 */
	private static final int MAX_EVENT_PREVIEW_COUNT = 6;
	
	
	
	
	@Nullable
	private SocialGroup associatedSocialGroup;
	// filled by the requests' threads while the UI thread lists them
	private final List<UserEvent> calendarUserEventsList = new java.util.concurrent.CopyOnWriteArrayList<UserEvent>();	
	private final List<TodoEventInfo> calendarDueDatesList = new java.util.concurrent.CopyOnWriteArrayList<TodoEventInfo>();
	
	/**
	 * the calendar id. Always defined.
	 */
	private final int calendarId;
	
	/**
	 * the initial calendar, if one was provided to the constructor
	 */
	private final UserCalendar initialCalendar;
	
	/**
	 * the current calendar object
	 */
	@Nullable
	private UserCalendar currentCalendar;
	
	/**
	 * the notified post id if defined
	 */
	@Nullable
	private final Integer notifiedPostId;

	
	
	
	
	//Subscribe UI
	private View subscribeButtonContainer;
	
	//join school group
	private View joinGroupButtonContainer;
	
	
	//UI - Header to group
	
	private TextView titleTextView;
	private TextView descriptionTextView;
	private UIBlocksContainer headerUIBlock;
	
	
	private SocialGroupFeedUI socialGroupFeedUI;
	
		
	/**
	 * Constructor for an existing calendar
	 * 
	 * @param mainView
	 * @param calendarId
	 */
	public SchoolCalendarDetailsSubPage(MainView mainView, int calendarId){
		this(mainView, calendarId, null);		
	}
	
	
	/**
	 * Constructor with notified post id
	 * 
	 * @param mainView
	 * @param calendarId - the calendar id
	 * @param notifiedPostId
	 */
	public SchoolCalendarDetailsSubPage(MainView mainView, int calendarId, @Nullable Integer notifiedPostId){
		super(mainView);
		this.calendarId = calendarId;
		// Without an initial calendar, a failed webservice load closes the page instead of falling
		// back.
		this.initialCalendar = null;
		this.currentCalendar = null;
		this.notifiedPostId = notifiedPostId;
	}
	
	/**
	 * Constructor with an already existing calendar object
	 * 
	 * @param mainView
	 * @param calendar
	 */
	public SchoolCalendarDetailsSubPage(MainView mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		// id is the id used for every lookup on this page.
		this.calendarId = calendar.id;
		this.initialCalendar = calendar;
		this.currentCalendar = calendar;
		this.notifiedPostId = null;
	}
	
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendar_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.calendar_details;
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback uiActionCallback) {
		
		// Settings cannot be opened before a calendar has been loaded.
		if(this.currentCalendar == null) {
			return;
		}
		
		// Settings open for the social group when one is associated. Otherwise they open for the
		// calendar itself.
		Integer socialGroupId = (this.associatedSocialGroup == null ? null : this.associatedSocialGroup.id);
		if(socialGroupId == null) {
			this.openPage(new CalendarSettingsSubPage(this.mainView, this.currentCalendar));
		}else {
			this.openPage(new SocialGroupSettingsSubPage(this.mainView, socialGroupId));
		}
		
		uiActionCallback.onUIActionCompleted(this.currentCalendar.id);
	}

	@Override
	public void initComponents(View mainView) {
		// The settings button stays hidden until refreshUIImplRun knows the membership and
		// subscription state.
		this.setSettingsButtonVisible(false);//hide settings until we know if necessary
		this.setSearchButtonVisible(false);//hide search
		
		PullToRefreshListViewContainer ptrListView = (PullToRefreshListViewContainer) mainView.findViewById(R.id.page_wall_threads_list);
		
		//Header
		View header = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.subpage_school_calendar_details_header_d, null);
		this.titleTextView = (TextView) header.findViewById(R.id.subpage_school_calendar_details_header_title_textview);
		this.descriptionTextView = (TextView) header.findViewById(R.id.subpage_school_calendar_details_header_description_textview);
		this.headerUIBlock = (UIBlocksContainer) header.findViewById(R.id.subpage_school_calendar_details_header_ui_block);
		
		
		// The header is added as a list header view, so it scrolls together with the group feed.
		ptrListView.getListView().addHeaderView(header);
		
		
		this.subscribeButtonContainer = mainView.findViewById(R.id.subpage_school_calendar_details_subscribe_button_container);
		
		this.joinGroupButtonContainer = mainView.findViewById(R.id.subpage_school_calendar_details_join_group_button_container);
		
		mainView.findViewById(R.id.subpage_school_calendar_details_subscribe_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				actionAddToScheduleButton();
				uiActionCallback.onUIActionCompleted();
			}
		});
		
		
		mainView.findViewById(R.id.subpage_school_calendar_details_join_group_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP){
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// The group id is read from the feed UI, which refreshUIImpl keeps in step with
				// associatedSocialGroup.
				Integer groupId = socialGroupFeedUI.getSocialGroupId();
				if(groupId == null) {
					return;
				}
				// The wait view stays up until the refresh triggered by the callback finishes.
				setWaitViewVisible(true);
				controller.getWebserviceAPISubController().actionSetSocialGroupMembership(groupId, true, new Callback<Boolean>(){
					@Override
					public void result(@Nullable Boolean result) {
						// After the membership request, the page refreshes whatever the result, so
						// the buttons reflect the server state.
						refreshUI();
					}
				});
				uiActionCallback.onUIActionCompleted();
			}
			
		});
		
		this.socialGroupFeedUI = new SocialGroupFeedUI(this.controller, this.mainView, this, mainView);
		this.socialGroupFeedUI.setSearchOpenRunnable(new Runnable() {	
			@Override
			public void run() {
				// While the feed search is open, the calendar title, description and header blocks
				// are hidden so the search results fill the list. The close runnable restores
				// them.
				titleTextView.setVisibility(View.GONE);
				descriptionTextView.setVisibility(View.GONE);
				headerUIBlock.setVisibility(View.GONE);
			}
		});
		this.socialGroupFeedUI.setSearchCloseRunnable(new Runnable() {
			@Override
			public void run() {
				titleTextView.setVisibility(View.VISIBLE);
				descriptionTextView.setVisibility(View.VISIBLE);
				headerUIBlock.setVisibility(View.VISIBLE);
			}
		});
		
		
		
		
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				// Changes are matched on local_id.
				if(calendar.local_id == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
			
			@Override
			public void userCalendarRemoved(int calendarId) {
				if(calendarId == SchoolCalendarDetailsSubPage.this.calendarId) {
					// If this calendar is removed elsewhere, the page closes because there is
					// nothing left to show.
					SchoolCalendarDetailsSubPage.this.closeSubPage();
				}
			}
			
			@Override
			public void calendarModificationOnGoing(int calendarId, boolean onGoing) {
				// A modification that failed changes no calendar, so only its end refreshes the
				// page and hides the wait view it showed.
				if(!onGoing && calendarId == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
			
		});
		
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				SchoolCalendarDetailsSubPage.this.refreshUI();
			}
		});
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// The page refreshes only when the session reports connection state 2.
				if(SchoolCalendarDetailsSubPage.this.controller.getSessionManager().getConnectionState() == 2) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
		});
		
		
		this.updateSettingsButton(false);//hide settings while loading
		this.refreshUI();
	}
		
	
	/**
	 * When calendar is subscribe button is clicked
	 */
	private void actionAddToScheduleButton(){
		// When the user is prompted to log in, the subscription is not applied.
		if(this.controller.actionIsPromptForLoginIfNecessary()){
			return;
		}
		
		this.setWaitViewVisible(true);
		Activity activity = this.controller.getMainActivity();
		
		Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				// Subscribes by id, so it works even before currentCalendar is loaded. The wait
				// view is hidden by the refresh that follows the end of the modification.
				controller.getScheduleManager().applyUserCalendarSubscribe(calendarId);
			}
		};
		
		activity.runOnUiThread(refreshRunnable);
	}
	
	
	@Override
	public boolean isFullScreen() {
		return true;
	}	
	
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable){
		this.setWaitViewVisible(true);
		this.setSettingsButtonVisible(false);
		
		// While the schedule manager is modifying this calendar, the refresh stops here with the
		// wait view shown and the settings button hidden. The end of the modification triggers a
		// new refresh.
		if(this.controller.getScheduleManager().isCalendarModificationOnGoing(this.calendarId)) {
			return;//Modifications are on going
		}
		
		//number of requests to complete before the refresh ends
		final int remainingRefreshLength = 2;
		// Starts at 2 because two independent branches each decrement it once: the social group
		// lookup and the calendar/events load. The UI runnable runs only when both have reported,
		// in whichever order they finish.
		final int[] remainingRefresh = new int[]{remainingRefreshLength};//compute number of request
		
		//get calendar events
		this.calendarUserEventsList.clear();
		this.calendarDueDatesList.clear();
		this.associatedSocialGroup = this.controller.getModel().getUserContent().getSocialGroupByCalendarId(this.calendarId);
		
		// Without a current user no group can be associated, so this branch counts as done at
		// once, without a webservice call.
		if(this.controller.getSessionManager().getCurrentUser() == null) {//if we are not logged in, we know that there is no social group associated with this occurrence
			this.associatedSocialGroup = null;
			this.socialGroupFeedUI.setSocialGroupId(null);
			executeRefreshEndRunnableIfNeeded(remainingRefresh, null, refreshEndRunnable);
		}else if(this.associatedSocialGroup == null) {
			//check WS to get the associated school group (could exist but not be present in the user cached model)
			this.controller.getWebserviceAPISubController().getSocialGroupByCalendarId(this.calendarId, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<SocialGroup> result, int httpErrorCode, String httpErrorMessage) {
					if(result == null){
						// A failed group lookup closes the page. In that case the counter is never
						// decremented, so the refresh does not complete.
						closeSubPageWithHttpErrorCode(httpErrorCode);
						return;
					}
					
					if(result.resourcesList.isEmpty()) {
						associatedSocialGroup = null;
						socialGroupFeedUI.setSocialGroupId(null);
					}else {
						// If several groups come back, only the first one is used.
						associatedSocialGroup = result.resourcesList.get(0);
						socialGroupFeedUI.setSocialGroupId(associatedSocialGroup.id);
					}
					
					executeRefreshEndRunnableIfNeeded(remainingRefresh, null, refreshEndRunnable);
				}
			});
		}else {
			//we already know the associated social group from the cached model
			this.socialGroupFeedUI.setSocialGroupId(this.associatedSocialGroup.id);
			executeRefreshEndRunnableIfNeeded(remainingRefresh, null, refreshEndRunnable);
		}
		
		// A null local calendar means it is not in the schedule manager, so the whole calendar and
		// events load falls back to the webservice path. That path decrements the same counter
		// exactly once.
		this.controller.getScheduleManager().getCalendar(this.calendarId, new Callback<UserCalendar>() {
			@Override
			public void result(@Nullable UserCalendar calendarResult) {
				if(calendarResult == null) {
					refreshUIImplWS(remainingRefresh, refreshEndRunnable);
					return;
				}
				
				//did not call WS to refresh calendar, use local information
				SchoolCalendarDetailsSubPage.this.currentCalendar = calendarResult;
				
				controller.getScheduleManager().getAllUserEventsForCalendarId(calendarId, new CallbackNN<List<UserEvent>>() {
					@Override
					public void result(@NonNull final List<UserEvent> resultEventsList) {
						controller.getScheduleManager().getTodosListByCalendarId(calendarId, new CallbackNN<List<TodoEventInfo>>() {
							@Override
							public void result(@NonNull List<TodoEventInfo> dueDatesList) {
								
								for(UserEvent userEvent : resultEventsList){
									if(!UserEvent.UserEventType.isTodo(userEvent.type)) {
										calendarUserEventsList.add(userEvent);
									}
								}
								calendarDueDatesList.addAll(dueDatesList);
								
								executeRefreshEndRunnableIfNeeded(remainingRefresh, new Runnable() {
									@Override
									public void run() {
										refreshUIImplRun();
										setWaitViewVisible(false);
									}
								}, refreshEndRunnable);
							}
						});
					}
				});
			}
		});
	}
	
	
	
	
	
	/**
	 * Executes the refreshUIImplRun runnable if no more request are being done
	 * 
	 */
	private void executeRefreshEndRunnableIfNeeded(final int[] remainingRefresh, final Runnable refreshUIImplRun, final Runnable refreshEndRunnable) {
		
		//request complete (the other could be done or not)
		final int remaining;
		synchronized (remainingRefresh) {
			// The decrement and the parking of the runnable are synchronized; the counter array is
			// shared by callbacks that may arrive on different threads.
			remainingRefresh[0]--;
			remaining = remainingRefresh[0];
		
			if(refreshUIImplRun != null) {	
				// Only the calendar/events branch passes a runnable; the social group branch passes
				// null. The runnable is parked here so that whichever branch finishes last can run it.
				this.pendingRefreshCompleteRunnable = refreshUIImplRun;
			}
		}
		
		// With a counter of 2, the first call leaves 1 and only records the runnable. The second
		// call reaches 0 and runs the parked runnable, then refreshEndRunnable.
		if(remaining <= 0){//all refresh done
			final Runnable targetRunnable = this.pendingRefreshCompleteRunnable;
			if(targetRunnable != null) {								
				// Cleared before posting so a later refresh cannot run the same UI update a second
				// time.
				this.pendingRefreshCompleteRunnable = null;
				
				//Finish all the UI settings on the UI thread
				Activity activity = this.controller.getMainActivity();
				// Callbacks may arrive off the main thread, and refreshUIImplRun touches views, so
				// it is posted to the UI thread. refreshEndRunnable is run directly on the calling
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						targetRunnable.run();
					}
				});
				
			}
			refreshEndRunnable.run();
		}
	}
	
	
	/**
	 * The pending refresh UI runnable, executed on the UI thread once all requests are done.
	 */
	private Runnable pendingRefreshCompleteRunnable;

	
	
	/**
	 * The refresh UI runnable, always executed on the UI thread.
	 */
	private void refreshUIImplRun(){
		// Runs the base refresh first, then fills in the calendar-specific views. Nothing here
		// runs until a calendar is known.
		super.refreshUIRun();
		
		if(this.currentCalendar == null) {
			return;
		}
		
		//Update general information
		this.titleTextView.setText(this.currentCalendar.name);
		// The description view is hidden when the description is null or empty, so no blank space
		// is left.
		if(Utils.isStringNullOrEmpty(this.currentCalendar.description)) {
			this.descriptionTextView.setVisibility(View.GONE);
		}else {
			this.descriptionTextView.setVisibility(View.VISIBLE);
			this.descriptionTextView.setText(this.currentCalendar.description);
		}
		
		//check if we are a member of the group or not
		Integer groupId = this.socialGroupFeedUI.getSocialGroupId();
		
		boolean isSocialGroupMember;
		
		if(groupId == null) {
			// When there is no group, the subscribe button and the no-group header apply. When
			// there is a group, the join button and the members header apply. The two buttons are
			// never visible together.
			isSocialGroupMember = false;//group has no associated discussion group
			this.updateHeaderMainContainerWithNoGroupRun();
		}else {
			//checks if we are in the social group or not
			isSocialGroupMember = this.controller.getModel().getUserContent().hasSocialGroupWithId(groupId);
			this.updateHeaderMainContainerWithGroupRun();		
		}
		
		this.updateSettingsButton(isSocialGroupMember);
				
		//only show the subscribe button if there is no associated group and the calendar is not already subscribed
		this.subscribeButtonContainer.setVisibility((groupId == null && !this.currentCalendar.is_subscribed) ? View.VISIBLE : View.GONE);
		
		//if the group has a social group associated, only show the join button if you are not already in the group or not
		this.joinGroupButtonContainer.setVisibility((groupId != null && !isSocialGroupMember) ? View.VISIBLE : View.GONE);
		
	}
	
	
	private void refreshUIImplWS(final int[] remainingRefresh, final Runnable refreshEndRunnable) {
		
		this.controller.getWebserviceAPISubController().getUserCalendarFromId(this.calendarId, new GetRequestCallBack<UserCalendar>() {
				@Override
				protected void requestResult(final @Nullable UserCalendar calendar, int httpErrorCode, String httpErrorMessage) {
					if(calendar == null) {
						//if call fails and we have an initial calendar, use the initial calendar
						//If we do not have it, close the page
						if(SchoolCalendarDetailsSubPage.this.initialCalendar == null) {
							SchoolCalendarDetailsSubPage.this.closeSubPageWithHttpErrorCode(httpErrorCode);
							return;
						}
						SchoolCalendarDetailsSubPage.this.currentCalendar = SchoolCalendarDetailsSubPage.this.initialCalendar;
					}else {
						SchoolCalendarDetailsSubPage.this.currentCalendar = calendar;
					}
					
					//We called WS to refresh calendar information
					SchoolCalendarDetailsSubPage.this.controller.getWebserviceAPISubController().getAllUserEventsForCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<UserEvent> result, int httpErrorCode, String httpErrorMessage) {
							if(result == null) {
								// If the events request fails, the page closes even when a
								// calendar was already resolved.
								SchoolCalendarDetailsSubPage.this.closeSubPageWithHttpErrorCode(httpErrorCode);
								return;
							}
							//don't show todo as calendar events
							
							for(UserEvent userEvent : result.resourcesList){
								if(UserEvent.UserEventType.isTodo(userEvent.type)) {
									SchoolCalendarDetailsSubPage.this.calendarDueDatesList.add(new TodoEventInfo(userEvent, null, null));
								}else {
									SchoolCalendarDetailsSubPage.this.calendarUserEventsList.add(userEvent);
								}
							}
							
							executeRefreshEndRunnableIfNeeded(remainingRefresh, new Runnable() {
								@Override
								public void run() {
									SchoolCalendarDetailsSubPage.this.refreshUIImplRun();
									SchoolCalendarDetailsSubPage.this.setWaitViewVisible(false);
								}
							}, refreshEndRunnable);
						}
					});
				}
			});
		
	}
	

	/**
	 * Updates UI block main container with group content (cached model or WS were called)
	 */
	private void updateHeaderMainContainerWithGroupRun() {
		// The header is cleared before rebuilding because refreshes call this repeatedly.
		this.headerUIBlock.clearContent();
		this.addUserEventsToHeader();		
		
		if(!this.calendarDueDatesList.isEmpty()) {
			this.addDueDateButtonToHeader();
		}
		
		//Members button
		UIBPerson membersButtonUIB = this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), UIBPerson.class);
		membersButtonUIB.setText(R.string.members);
		membersButtonUIB.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_MEMBERS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				//open social group members subpage
				Integer socialGroupId = SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.getSocialGroupId();
				if(socialGroupId == null) {
					return;
				}
				
				SchoolCalendarDetailsSubPage.this.openPage(new SocialGroupsMembersListSubPage(SchoolCalendarDetailsSubPage.this.mainView, null, socialGroupId));
				
				uiActionCallback.onUIActionCompleted();
			}
		});
		
		
		// The My Activity entry appears only for calendars that log attendance, and only in the
		// group header.
		if(this.currentCalendar != null && this.currentCalendar.has_user_event_attendance_log) {			
			UIBMyActivity activityUIB = this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), UIBMyActivity.class);
			activityUIB.setText(R.string.my_activity);
			activityUIB.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_MY_ACTIVITY_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
					SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarAttendanceSummarySubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this.calendarId));
					uiActionCallback.onUIActionCompleted();
				}
			});
		}
	}	

	/**
	 * Adds the due date button to the header
	 */
	private void addDueDateButtonToHeader() {
		UIBDueDates uibDD = this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), UIBDueDates.class);
		uibDD.setText(R.string.due_dates);
		uibDD.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_DUE_DATES_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// The page passes its own list, not a copy, so the due-dates page sees this page's
				// list object.
				SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarDueDatesListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarDueDatesList));
				uiActionCallback.onUIActionCompleted();
			}
		});
	}
	
	/**
	 * Adds the user events buttons/preview to the header
	 */
	private void addUserEventsToHeader() {
		
		if(!this.calendarUserEventsList.isEmpty()) {
			// The filtered list decides which layout to use, and the preview below shows it.
			List<UserEvent> filteredEvents = this.getFilteredUpcomingEvents(this.calendarUserEventsList);
			// When no event is upcoming, a single events button is added instead of a titled
			// preview.
			if(filteredEvents.isEmpty()) {
				//add events button
				UIBCalendar calendarButtonUIB = this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), UIBCalendar.class);
				calendarButtonUIB.setText(R.string.events);
				calendarButtonUIB.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEE_ALL_EVENTS) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
						SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarEventsListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarUserEventsList));
						uiActionCallback.onUIActionCompleted();
					}
				});
			}else {
				//add view all events button
				this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), new UIBListSectionTitle.Params(this.controller.getMainActivity())
						.setTitleTextResId(R.string.events)
						.setActionButtonText(R.string.view_all)
						.setActionButtonAction(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_EVENTS_BUTTON){
							
							@Override
							public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
								SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarEventsListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarUserEventsList));
								uiActionCallback.onUIActionCompleted();
							}
						}));
				
				//add event preview
				ArrayList<UIBFeaturedItem.Params> previewEvents = new ArrayList<UIBFeaturedItem.Params>();				
				for(final UserEvent ue : filteredEvents) {
					RETimeFormatter.REDate startREDate = RETimeFormatter.REDate.fromEpochSeconds(ue.start);
					String dateStr = RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), startREDate, ue.is_all_day);
					previewEvents.add(new UIBFeaturedItem.Params(this.controller.getMainActivity())
							.setImageURL(ue.image_url)
							.setTitleText(ue.title)
							.setHintText(dateStr)
							.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_EVENT_CARD_CLICK) {
								
								@Override
								public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
									SchoolCalendarDetailsSubPage.this.openPage(new UserEventDisplaySubPage(SchoolCalendarDetailsSubPage.this.mainView, ue.id));
									uiActionCallback.onUIActionCompleted(ue.id);
								}
							})
							);
				}
				this.headerUIBlock.addUIBlockItem(this.controller.getMainActivity(), new UIBFeaturedItems.Params(this.controller.getMainActivity()).setFeaturedItems(previewEvents));
			}			
		}
	}
	
	
	/**
	 * Updates UI block main container when there is no associated group
	 * 
	 */
	private void updateHeaderMainContainerWithNoGroupRun() {
		// Same rebuild as the group header, but without the members and activity entries, and with
		// inline due dates.
		this.headerUIBlock.clearContent();
		this.addUserEventsToHeader();
		
		if(!this.calendarDueDatesList.isEmpty()) {
			List<UserEvent> userEventList = new ArrayList<UserEvent>();
			for(TodoEventInfo todo : this.calendarDueDatesList) {
				userEventList.add(todo.getUserEvent());
			}
			
			// Due dates are shown as a capped list only if at least one is upcoming. Otherwise a
			// plain due dates button is added.
			List<UserEventCappedListViewItem> itemsList = this.userEventListToUpcomingCappedListViewItemList(this.getFilteredUpcomingEvents(userEventList));
			if(itemsList.isEmpty()){
				this.addDueDateButtonToHeader();
			}else {
				CappedListView cappedListView = new CappedListView(this.controller.getMainActivity());
				
				cappedListView.setTitle(R.string.due_dates);
				cappedListView.setItems(this.controller.getMainActivity(), itemsList);
				cappedListView.setSeeAllButtonText(R.string.see_all);
				cappedListView.setSeeAllButtonOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEE_ALL_DUE_DATES) {					
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
						SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarDueDatesListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarDueDatesList));
						uiActionCallback.onUIActionCompleted();
					}
				});
				this.headerUIBlock.addViewAsUIBlock(cappedListView);
			}
		}
		
	}
	
	
	/**
	 * Capped list row for a due date: shows the title and the formatted start time, and opens the
	 * event when clicked.
	 */
	private static final class UserEventCappedListViewItem extends CappedListView.CappedListViewItem {

		private final long eventStartTimeMillis;
						
		/**
		 * @param context
		 * @param userEvent
		 * @param onClickListener
		 */
		UserEventCappedListViewItem(@NonNull Context context, @NonNull UserEvent userEvent, OLLAOnClickListener onClickListener) {
			super(
					userEvent.title,
					RETimeFormatter.dateTimeToString(context, RETimeFormatter.REDate.fromEpochSeconds(userEvent.start)),
					onClickListener);
			
			// Event start is stored in epoch seconds. Example: a start of 1000 seconds gives
			// 1,000,000 ms, which is compared with System.currentTimeMillis().
			this.eventStartTimeMillis = userEvent.start * 1000L;
		}

		@Override
		protected boolean hasDisplayPriority() {
			// Items still in the future get display priority in the capped list.
			return this.eventStartTimeMillis > System.currentTimeMillis();
		}
		
	}

	@NonNull
	private ArrayList<UserEventCappedListViewItem> userEventListToUpcomingCappedListViewItemList(@NonNull List<UserEvent> eventsList) {
		ArrayList<UserEventCappedListViewItem> result = new ArrayList<UserEventCappedListViewItem>();
		for(final UserEvent ue : eventsList) {
			result.add(new UserEventCappedListViewItem(this.controller.getMainActivity(), ue, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
					SchoolCalendarDetailsSubPage.this.openPage(new UserEventDisplaySubPage(SchoolCalendarDetailsSubPage.this.mainView, ue.id));
					uiActionCallback.onUIActionCompleted();
				}
			}));
		}
		return result;
	}
	
	/**
	 * Filters an events list for upcoming events to display
	 * 
	 * @param eventsList
	 * @return the filtered list of upcoming events
	 */
	@NonNull
	private ArrayList<UserEvent> getFilteredUpcomingEvents(@NonNull List<UserEvent> eventsList ){
		ArrayList<UserEvent> result = new ArrayList<UserEvent>();
		
		// Compares against midnight of the current day rather than against now, so events that
		// ended earlier today still count as upcoming. The event times are in epoch seconds, so
		// the millisecond value is divided by 1000.
		long nowStartOfDaySec = Utils.getDayStartMillis(System.currentTimeMillis())/1000;
		for(UserEvent ue : eventsList) {
			if(ue.end > nowStartOfDaySec) {
				result.add(ue);
			}
			
			// Stops once MAX_EVENT_PREVIEW_COUNT (6) events have been collected. The check runs
			// after each add, so the result never exceeds 6.
			if(result.size() >= SchoolCalendarDetailsSubPage.MAX_EVENT_PREVIEW_COUNT) {
				break;
			}
		}
		
		return result;
	}


	@Override
	public void setWaitViewVisible(boolean visible){
		super.setWaitViewVisible(visible);
		// Showing the wait view also hides settings. Hiding the wait view does not restore them;
		// updateSettingsButton does that.
		if(visible){
			this.setSettingsButtonVisible(false);
		}
	}
	
	/**
	 * Updates the setting visibility button.
	 * We show the settings button if:
	 * - We are member of the social group
	 * - There is no associated social group and the calendar we are watching is subscribed
	 * 
	 * @param isSchoolGroupMember - true if current user is the school group member. False otherwise
	 */
	private void updateSettingsButton(boolean isSchoolGroupMember){
		// Visible when the user is a member of the group, or when there is no group and the loaded
		// calendar is subscribed.
		this.setSettingsButtonVisible(
				isSchoolGroupMember ||
				(  (this.associatedSocialGroup == null) && (this.currentCalendar != null) && (this.currentCalendar.is_subscribed) )
				);
	}
	
	
	
	/**
	 * 
	 * @return the calendar associated to this page. Might be null
	 */
	@Nullable
	public UserCalendar getCalendar(){
		return this.currentCalendar;
	}
	
	/**
	 * 
	 * @return the calendar id. Always defined.
	 */
	int getCalendarId() {
		return this.calendarId;
	}
	
	boolean hasSocialGroup() {
		return this.associatedSocialGroup != null;
	}
	
	

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.SCHOOL_CALENDAR_DETAILS;
	}

	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}
	
}
