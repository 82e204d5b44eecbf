/*
 * Shows the details of one user event as a stack of UI blocks and, when the event is editable,
 * lets the user change its reminder, open the edit page or delete it. initComponents builds the
 * blocks and wires their handlers. refreshUIImpl looks the event up, first in the local schedule
 * and then through the web service, and then fetches the related calendar and school course. The
 * results are stored in currentEvent, currentCalendar and currentSchoolCourse, and refreshUIRun
 * then fills the blocks on the UI thread. The reminder, edit and delete handlers read those
 * fields. A schedule listener and the attendance callback each trigger a new refresh.
 */
package com.dravizo.view.page.schedule.subpage;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.RETimeFormatter.REDate;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.dravizo.view.uicomponents.uiblock.UIBButton;
import com.dravizo.view.uicomponents.uiblock.UIBCalendar;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBReminder;
import com.dravizo.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.dravizo.view.uicomponents.uiblock.UIBTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Sub page whose blocks remain in their loading state until the first refresh ends, because
 * refreshUIRun decides the title, the visibility of each editable control and the wait view.
 */
public class UserEventDisplaySubPage
    extends AbstractSubPage
{
    /**
     * Id used for the local and web service lookups, for the viewed-notification ids and for
     * deletion. The third constructor takes it from the given event's local_id.
     */
    private final int userEventId;
    /**
     * Null when the page was built from an id alone. Only getAnalyticsCurrentContext reads it;
     * refreshUIRun uses the fetched event's own type.
     */
    @Nullable
    private final Integer userEventType;
    /**
     * When set, the page is always read-only, and this event is shown as a placeholder until the
     * fetch completes.
     */
    @Nullable
    private final UserEvent initialDisplayOnlyUserEvent;
    
    /**
     * Latest fetched event, or the placeholder event. It is null until then, and the edit and
     * reminder handlers ignore input while it is null.
     */
    @Nullable
    private UserEvent currentEvent;
    /**
     * Set together with currentSchoolCourse once the related-data fetch returns. Either may be
     * null if nothing was found or no user is logged in.
     */
    @Nullable
    private UserCalendar currentCalendar;
    @Nullable
    private SchoolCourse currentSchoolCourse = null;
    
    /**
     * The blocks are created in initComponents, so every method that touches them must run after
     * it.
     */
    private UIBImageBanner imageBannerItem;
    private UIBTitle titleItem;
    private UIBTimeTwoLines timeItem;
    private UIBLocation locationItem;
    private UIBCalendar calendarItem;
    private UIBReminder reminderItem;
    private UIBDescription descriptionItem;
    private UIBAttendanceTimeSpent attendanceTimeSpentItem;
    private UIBAttendanceFeedback attendanceFeedbackItem;
    private UIBButton actionButtonItem;
    
    /**
     * Creator
     */
    public UserEventDisplaySubPage(@NonNull MainView _mainView, int _userEventId){
        super(_mainView);
        this.userEventId = _userEventId;
        this.userEventType = null;
        this.initialDisplayOnlyUserEvent = null;
    }
    

    /**
     * Creator
     */
    public UserEventDisplaySubPage(@NonNull MainView _mainView, int _userEventId, int _userEventType){
        super(_mainView);
        this.userEventId = _userEventId;
        this.userEventType = _userEventType;
        this.initialDisplayOnlyUserEvent = null;
    }
    
    /**
     * Creator
     */
    public UserEventDisplaySubPage(@NonNull MainView _mainView, @NonNull UserEvent _initialDisplayOnlyUserEvent){
        // The page opened for an event already in memory starts read-only, and the event's type
        // also selects the analytics context.
        super(_mainView);
        this.userEventId = _initialDisplayOnlyUserEvent.local_id;
        this.userEventType = _initialDisplayOnlyUserEvent.type;
        this.initialDisplayOnlyUserEvent = _initialDisplayOnlyUserEvent;
    }
    
    
    /**
     * Fetches the user event with the sub page user event id from the local first, if not found it fetches it from the web service
     */
    private void fetchUserEvent(@NonNull final Callback<UserEvent> _userEventCallback){
        // Tries the local schedule first and falls back to the web service only on a null local
        // result. A logged-out session therefore always goes to the web service.
        this.fetchUserEventFromLocal(new Callback<UserEvent>() {
            
            @Override
            public void result(@Nullable UserEvent _fromLocalUserEvent){
                if(_fromLocalUserEvent == null){
                    UserEventDisplaySubPage.this.fetchUserEventFromWS(_userEventCallback);
                }
                else{
                    _userEventCallback.result(_fromLocalUserEvent);
                }
            }
        });
    }
    
    
    /**
     * Fetches the user event with the sub page user event id from the local schedule (null result when no user is logged in)
     */
    private void fetchUserEventFromLocal(@NonNull final Callback<UserEvent> _userEventCallback){
        // With no logged-in user, the local schedule is skipped and null is reported at once.
        if(this.controller.getSessionManager().getCurrentUser() == null){
            _userEventCallback.result(null);
            return;
        }
        
        this.controller.getScheduleManager().getUserEventFromId(this.userEventId, new Callback<UserEvent>(){
            @Override
            public void result(@Nullable UserEvent _result){
                _userEventCallback.result(_result);
            }
        });
    }
    
    /**
     * Fetches the user event with the sub page user event id from the web service
     */
    private void fetchUserEventFromWS(@NonNull final Callback<UserEvent> _userEventCallback){
        // Passes the web service result through unchanged, including null. The caller treats null
        // as "event not found".
        this.controller.getWebserviceAPISubController().getUserEvent(this.userEventId, new GetRequestCallBack<UserEvent>() {
            @Override
            protected void requestResult(@Nullable UserEvent _result){
                _userEventCallback.result(_result);
            }
        });
    }
    
    /**
     * Fetches the school course and the user calendar related to the given user event.
     * If the school course and user calendar are not found, they will be null.
     */
    private void fetchUserEventRelatedData(@NonNull final UserEvent _userEvent, @NonNull final CallbackNN<Tuple2<UserCalendar, SchoolCourse>> _userEventRelatedDataCallback){
        // The callback is non-null, so the logged-out case still returns a tuple, with both parts
        // null.
        if(this.controller.getSessionManager().getCurrentUser() == null){
            _userEventRelatedDataCallback.result(new Tuple2<UserCalendar, SchoolCourse>(null, null));
            return;
        }
        
        // The two lookups run one after the other: school course info by extra_id, then calendar
        // by calendar_id. A missing course info becomes a null course rather than an early exit.
        this.controller.getScheduleManager().getSchoolCourseInfo(_userEvent.extra_id, new Callback<SchoolCourseInfo>() {
            
            @Override
            public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo){
                UserEventDisplaySubPage.this.controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new Callback<UserCalendar>() {
                    
                    @Override
                    public void result(@Nullable UserCalendar _result){
                        SchoolCourse courseResult = _schoolCourseInfo == null ? null : _schoolCourseInfo.course;
                        
                        _userEventRelatedDataCallback.result(new Tuple2<UserCalendar, SchoolCourse>(_result, courseResult));
                    }
                });
            }
        });
    }

    /**
     * Refreshes the UI with data related to the user event
     * @param _calendar may be null
     */
    private void refreshUIRun(@Nullable UserCalendar _calendar, @Nullable UserEvent _userEvent, @Nullable SchoolCourse _schoolCourse){
        // A null event leaves every block and the wait view as they were.
        if(_userEvent == null){
            return;
        }
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        
        // Any single condition makes the page read-only: a display-only event, type 3, 15 or 20, a
        // read-only calendar, no logged-in user, or an owner other than the current user. For
        // example, an event with user_id 7 viewed by user 9 is read-only.
        boolean isReadOnly = (this.initialDisplayOnlyUserEvent != null) ||
            _userEvent.type == 3 || _userEvent.type == 15 || _userEvent.type == 20 ||
            (_calendar != null && UserCalendar.isReadOnlyCalendarContent(_calendar)) ||
            currentUser == null || _userEvent.user_id != currentUser.id;
        
        // Picks the page title from the event type: 13, 8, 12 or 36 (12 and 36 share one string),
        // and anything else gets the generic details string.
        int titleStringId;
        if(_userEvent.type == 13){
            titleStringId = R.string.due_date_details;
        }
        else if(_userEvent.type == 8){
            titleStringId = R.string.assignment_details;
        }
        else if(_userEvent.type == 12 || _userEvent.type == 36){
            titleStringId = R.string.exam_and_quiz_details;
        }
        else{
            titleStringId = R.string.event_details;
        }
        this.setTitleComponentText(titleStringId);
        
        //image
        this.imageBannerItem.setParams(new UIBImageBanner.Params(this.controller.getMainActivity()).setImageUrl(_userEvent.image_url));
        
        //title
        this.titleItem.setText(_userEvent.title);
        
        //time
        @Nullable
        RecurringTimeInformationList recurringTimeInformationList = userEventToRecurringTimeInformationList(_userEvent);
        UIBTimeTwoLines.Params timeTwoLinesParams;
        if(_userEvent.start == -1L){
        	timeTwoLinesParams = new UIBTimeTwoLines.Params(this.controller.getMainActivity())
        		.setTimeStrings(new Tuple2NN<String, String>(this.controller.getMainActivity().getString(R.string.ongoing), ""));
        }
        else if(UserEvent.UserEventType.isTodo(_userEvent.type)){
            timeTwoLinesParams = new UIBTimeTwoLines.Params(this.controller.getMainActivity()).setStartTime(REDate.fromEpochSeconds(_userEvent.start));
        }
        else if(recurringTimeInformationList == null){
            timeTwoLinesParams = new UIBTimeTwoLines.Params(this.controller.getMainActivity())
                .setStartTime(REDate.fromEpochSeconds(_userEvent.start))
                .setEndTime(REDate.fromEpochSeconds(_userEvent.end))
                .setAllDay(_userEvent.is_all_day);
        }
        else{
            //recurring event: time strings include the recurring days
            Tuple2NN<String, String> timeStrings = RETimeFormatter.dateTimeWithDurationToTwoString(this.controller.getMainActivity(),
                REDate.fromEpochSeconds(_userEvent.start), REDate.fromEpochSeconds(_userEvent.end),
                _userEvent.is_all_day,
                recurringTimeInformationList);
            // For recurring events, the two lines are formatted beforehand so they can include the
            // recurring days and the recurrence end.
            timeTwoLinesParams = new UIBTimeTwoLines.Params(this.controller.getMainActivity())
                .setTimeStrings(timeStrings);
        }
        this.timeItem.setParams(timeTwoLinesParams);
        
        //location
        this.locationItem.setLocationInfo(this.controller, _userEvent.location, _userEvent.latitude, _userEvent.longitude);
        
        //calendar
        if(_schoolCourse == null){
            if(_calendar == null){
                this.calendarItem.setVisible(false);
            }
            else{
                this.calendarItem.setVisible(true);
                
                if(_calendar.type == 3){
                    this.calendarItem.setText(this.controller.getMainActivity().getString(R.string.my_due_dates));
                }
                else{
                    this.calendarItem.setText(_calendar.name);
                }
            }
        }
        else{
            this.calendarItem.setVisible(true);
            this.calendarItem.setText(_schoolCourse.course_code);
        }
        
        //reminder
        long alertTimeMillis = -1; //-1 means no reminder
        if(_userEvent.alert_time != -1L){
            alertTimeMillis = _userEvent.alert_time * 1000L;
        }
        this.reminderItem.reminderInfo.selectIndexForValue((int)alertTimeMillis);
        
        
        //description
        this.descriptionItem.setText(_userEvent.description);
        
        //attendance
        AbstractUIBAttendance.EventAttendanceController eventAttendanceController = new AbstractUIBAttendance.EventAttendanceController(this.controller, _userEvent, new Callback<UserEvent>() {
            
            @Override
            public void result(@Nullable UserEvent _result){
                if(_result == null){
                    return;
                }
                //locally
                UserEventDisplaySubPage.this.currentEvent = _result;
                UserEventDisplaySubPage.this.refreshUI();
            }
        });
        this.attendanceTimeSpentItem.locallySetAttendanceDataRun(eventAttendanceController);
        this.attendanceFeedbackItem.locallySetAttendanceDataRun(eventAttendanceController);
        
        // The reminder row shows only when the page is editable and the start, converted to
        // milliseconds, is not in the past. A start of -1 gives -1000, so ongoing events never
        // show it.
        this.reminderItem.reminderContainer.setVisibility(isReadOnly == false && (_userEvent.start*1000L) >= System.currentTimeMillis() ? View.VISIBLE : View.GONE);
        
        //bottom edit buttons
        this.actionButtonItem.setVisible(isReadOnly == false && UserEventEditSubPage.shouldDeleteButtonBeVisible(this.userEventId, _userEvent, _calendar));
        this.setEditButtonVisible(isReadOnly == false);
        
        // The wait view is hidden only here, after every block has been filled.
        this.setWaitViewVisible(false);
    }
    
    /**
     * @return the recurring user event info equivalent
     */
    private static RecurringTimeInformationList userEventToRecurringTimeInformationList(@Nullable UserEvent _userEvent){
        if(_userEvent == null){
            return null;
        }
        List<RecurringTimeInformation> recurring_time_info = _userEvent.recurring_time_info;
        if(recurring_time_info.isEmpty()){
            //not recurring
            return null;
        }
        
        // The event end, in epoch seconds, is passed as the recurrence end in milliseconds.
        long endDateMillis = _userEvent.end * 1000L;
        
        boolean isMondayRecurringDay = false;
        boolean isTuesdayRecurringDay = false;
        boolean isWednesdayRecurringDay = false;
        boolean isThursdayRecurringDay = false;
        boolean isFridayRecurringDay = false;
        boolean isSaturdayRecurringDay = false;
        boolean isSundayRecurringDay = false;
        
        // Day codes map through Gregorian codes 1 for Sunday through 7 for Saturday. Repeated days
        // just set the same flag again, and codes mapping to other values set no flag.
        for(RecurringTimeInformation rti : recurring_time_info){
            if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 2){
                isMondayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 3){
                isTuesdayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 4){
                isWednesdayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 5){
                isThursdayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 6){
                isFridayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 7){
                isSaturdayRecurringDay = true;
            }
            else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == 1){
                isSundayRecurringDay = true;
            }
        }
        
        return new RecurringTimeInformationList (endDateMillis,
            isMondayRecurringDay, isTuesdayRecurringDay,
            isWednesdayRecurringDay, isThursdayRecurringDay,
            isFridayRecurringDay, isSaturdayRecurringDay, isSundayRecurringDay);
    }
    
    
	@Override
	protected int getLayoutID(){
		return R.layout.subpage_user_event_display_d;
	}

	@Override
	protected int getTitleStringResId(){
		// The page starts titled "loading". refreshUIRun replaces this with the type-specific
		// title.
		return R.string.loading;
	}
	
    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotifications){
        _viewedNotifications.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT, this.userEventId));
        _viewedNotifications.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO, this.userEventId));
        _viewedNotifications.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM, this.userEventId));
    }

   
	@Override
	protected void actionEditButton(OLLAUIActionListenerCallback _uiActionListenerCallback){
	    // Before any event is loaded, the edit action returns without opening a page and without
	    // calling onUIActionCompleted.
	    if(UserEventDisplaySubPage.this.currentEvent == null){
	        return;
	    }
	    // Opens the edit page using the loaded event's own local_id and type rather than the
	    // constructor values.
	    this.openPage(new UserEventEditSubPage(mainView, this.currentEvent.local_id, this.currentEvent.type));
		_uiActionListenerCallback.onUIActionCompleted();
	}
	
	@Override
    protected void initComponents(View _contentView) {
		// The edit button stays hidden until refreshUIRun knows whether the event is editable.
		this.setEditButtonVisible(false);
	    
		// Blocks are added to this container in the order they are created below.
		UIBlocksContainer uibContainer = (UIBlocksContainer) _contentView.findViewById(R.id.subpage_user_event_display_uiblock);
		
		//image
		this.imageBannerItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBImageBanner.class);
		
		//title
	    this.titleItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBTitle.class);
		
		//time spent
	    this.attendanceTimeSpentItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBAttendanceTimeSpent.class);
	    
	    //attendance feedback
	    this.attendanceFeedbackItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBAttendanceFeedback.class);
	    
		//time
	    this.timeItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBTimeTwoLines.class);
	    
		//location
	    this.locationItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBLocation.class);
	    
		//calendar
	    this.calendarItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBCalendar.class);
	    
		//reminder
	    this.reminderItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBReminder.class);
	    // Ignores changes until an event is loaded. For an event owned by another user, only its
	    // reminder is modified. For the user's own event, every field is sent again unchanged
	    // except the reminder, with start and end converted from seconds to milliseconds.
	    this.reminderItem.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run(){
				if(UserEventDisplaySubPage.this.currentEvent == null){
					//event not loaded
				    return;
				}
				
				Integer newReminderValue = UserEventDisplaySubPage.this.reminderItem.reminderInfo.getSelectedValue();
				
				if(UserEventDisplaySubPage.this.currentEvent.user_id != UserEventDisplaySubPage.this.controller.getCurrentAppUserId()){
                    UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModifyReminder(UserEventDisplaySubPage.this.currentEvent.local_id, UserEventDisplaySubPage.this.reminderItem.getSelectedValue());
				}
				else{
				    UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModify(UserEventDisplaySubPage.this.currentEvent.local_id,
    					UserEventDisplaySubPage.this.currentEvent.title, UserEventDisplaySubPage.this.currentEvent.description, UserEventDisplaySubPage.this.currentEvent.is_all_day,
    					UserEventDisplaySubPage.this.currentEvent.start * 1000L, UserEventDisplaySubPage.this.currentEvent.end * 1000L, newReminderValue,
    					UserEventDisplaySubPage.this.currentEvent.recurring_time_info,
    					UserEventDisplaySubPage.this.currentEvent.location, UserEventDisplaySubPage.this.currentEvent.latitude, UserEventDisplaySubPage.this.currentEvent.longitude, UserEventDisplaySubPage.this.currentEvent.extra_id);
				}
			}
		});
	    
	    
		//description
	    this.descriptionItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBDescription.class);
		
		//bottom edit buttons
	    this.actionButtonItem = uibContainer.addUIBlockItem(this.controller.getMainActivity(), UIBButton.class);
	    
	    // Square light ripple style with a white background. Together with the red text it styles
	    // the delete button.
	    OLLRippleTouchFeedbackView.Attrs ollStyle = new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_LIGHT);
	    ollStyle.customBackgroundColor = Color.WHITE;
		this.actionButtonItem.setOllStyle(ollStyle);
		this.actionButtonItem.setText(R.string.delete);
		this.actionButtonItem.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.red));
		// Deletion is delegated to UserEventEditSubPage with the page's id, event and calendar.
		// The event and calendar may still be null if no fetch has completed.
		this.actionButtonItem.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionListenerCallback){
				UserEventEditSubPage.actionDeleteButton(UserEventDisplaySubPage.this.mainView, UserEventDisplaySubPage.this, UserEventDisplaySubPage.this.userEventId,
				    UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentCalendar);
				_uiActionListenerCallback.onUIActionCompleted();
            }
		});
		// Hidden until refreshUIRun decides whether deletion is allowed.
		this.actionButtonItem.setVisible(false);
		
		
		
		//listen to user event changes
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void userEventChanged(UserEvent _userEvent){
				UserEventDisplaySubPage.this.refreshUI();
			}
		    
			@Override
			public void userEventRemoved(int _userEventLocalId){
			    UserEventDisplaySubPage.this.refreshUI();
			}
        });
    }
    
    @Override
    public synchronized void kill(){
        super.kill();
        UIBLocation.kill(this.locationItem);
    }
	
	@Override
	public void viewAdded(){
		// The page refreshes every time its view is added, so returning from the edit page shows
		// fresh data.
		super.viewAdded();
		
		//always refreshing
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable){
        // The placeholder is used only when nothing has been fetched yet. Later refreshes keep
        // showing the last fetched event until the new one arrives.
        if(this.currentEvent == null){
            this.currentEvent = this.initialDisplayOnlyUserEvent; //displaying the initial event while waiting for the user event to be fetched
        }
	    
	    this.fetchUserEvent(new Callback<UserEvent>() {
            
            @Override
            public void result(@Nullable UserEvent _newUserEvent){
                
                //When the user event changed, the calendar or school course might changed as well. we need to refetch them.
                if(_newUserEvent == null){
                    closeSubPage();
                    return;
                }
                // The new event is stored before the related data is fetched, so the edit and
                // reminder handlers already see it.
                UserEventDisplaySubPage.this.currentEvent = _newUserEvent;
                
                UserEventDisplaySubPage.this.fetchUserEventRelatedData(_newUserEvent, new CallbackNN<Tuple2<UserCalendar, SchoolCourse>>(){
                    @Override
                    public void result(@NonNull Tuple2<UserCalendar, SchoolCourse> _userEventRelatedDataResult){
                        UserEventDisplaySubPage.this.currentCalendar = _userEventRelatedDataResult.get1();
                        UserEventDisplaySubPage.this.currentSchoolCourse = _userEventRelatedDataResult.get2();
                        // The callbacks may run off the main thread, so block updates are posted
                        // to the UI thread. The end runnable runs before the blocks are filled.
                        UserEventDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //refresh view
                                _refreshEndRunnable.run();
                                UserEventDisplaySubPage.this.refreshUIRun(UserEventDisplaySubPage.this.currentCalendar, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentSchoolCourse);
                            }
                        });
                    }
                });
            }
            
        });
	}

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext(){
        if(this.userEventType == null){
            return OLLAAppContext.USER_EVENT_DISPLAY;
        }
        if(UserEvent.UserEventType.isTodo(this.userEventType)){
            return OLLAAppContext.TO_DO_DETAILS;
        }
        if(this.userEventType == 12 || this.userEventType == 36){
            return OLLAAppContext.EXAM_DETAILS;
        }
        if(this.userEventType == 15){
            return OLLAAppContext.STUDY_SESSION;
        }
        return OLLAAppContext.USER_EVENT_DISPLAY;
    }
}
