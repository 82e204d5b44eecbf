package com.dravizo.view.page.schedule.subpage;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Subpage containing information to create or edit a {@link UserEvent}
 */
public class UserEventEditSubPage extends AbstractSubPage {
	
	// Input widgets
	/** The title of the task / class */
	private EditText titleEditText;
	/** The due date of the Todo task / The start time of the class */
	private UIDateStartTimeInfo startTimeInfo;
	/** The end time of the event */
	private UIDateEndTimeInfo endTimeInfo;
	/** Button to select the course associated with the event */
	private Button associateSchoolCourseButton;
	/** The Todo task / class's associated calendar. Can be null if the user isn't editing an existing class. */
	@Nullable
	private UserCalendar associatedUserCalendar;
	/** When set to true, the event can only be viewed and the delete button is hidden */
	private final boolean viewOnlyMode;
	

	/** The task / class's description */
	private TextView descriptionTextView;
	/** a spinner for the task / class's alert time */
	private UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	
	/** The map location selection */
	private UIMapLocationInfo mapLocationInfo;
	
	
	// Containers to make widgets visible / invisible
	/** The full description container which can be made invisible */
	private View descriptionContainer;
	/** Listener for the description container */
	private OLLAOnClickListener descriptionContainerClickListener;
	/** The full reminder container which can be made invisible */
	private View reminderContainer;
	/** The full recurring container which can be made invisible */
	private View recurringContainer;
	/** The full map location container which can be made invisible */
	private View mapLocationContainer;
	/** The full associated course container which can be made invisible */
	private View associatedSchoolCourseContainer;
	/** The full end time container which can be made invisible */
	private View endTimeContainer;
	/** The delete button, shown only when the event may be deleted */
	private View deleteButton;
	
	
	// All day (only for non-Todo tasks)
	/** The full all day container which can be made invisible */
	private View allDayContainer;
	/** The on off switch for the event being all day (no time, just a day) */
	private OnOffOptionView allDayOnOffOptionView;
	/** The click listener for the all day on off switch */
	private OLLAOnCheckListener allDayCheckedChangeListener = null;
	
	// Recurring
	/** The label for the recurring button */
	private TextView recurringTextView;
	/** The information relative to a repeating event. Can be null if the event doesn't repeat */
	private RecurringTimeInformationList recurringTimeInformationList = null;
	/** Button allowing to set the end date separately from the start date */
	private Button endDateButton;
	
	
	/** The original task / class ID. Can be null if the user is creating a new task or class. */
	@Nullable
	private final Integer originalUserEventId;
	/** The original task / class. Can be null if the user is creating a new task or class. */
	@Nullable
	private UserEvent originalUserEvent;
	
	/** The initial start time in millis of the new event's interval. Null if no start time was given. */
	private final Long initialIntervalStartMillis;
	/** The type of the event to create. This is changed to the originalUserEvent's type if the user is editing an existing class. */
	private int userEventType;
	/** If this is set, then {@link #forcedExtraId} is initialized with it and the "select class" button is not editable */
	@Nullable
	private final Integer lockedForcedExtraId;
	/** The ID of the school course associated with the edited user event, 0 if none. It is initialized with {@link #lockedForcedExtraId} */
	private Integer forcedExtraId;
	
	// kill boolean indicating whether this page is killed
	private boolean killed = false;
	
	/**
	 * Constructor for editing an existing {@link UserEvent}
	 * @param _mainView the {@link MainView} for this page
	 * @param _originalUserCalendarEventId
	 * @param _userEventType
	 */
	UserEventEditSubPage(MainView _mainView, int _originalUserCalendarEventId, int _userEventType) {
		this(_mainView, _originalUserCalendarEventId, null, null, _userEventType, null, false);
	}
	
	
	/**
	 * Full constructor
	 * @param _mainView the {@link MainView} for this page
	 * @param _originalUserEventId
	 * @param _originalUserEvent
	 * @param _initialIntervalStartMillis
	 * @param _userEventType
	 * @param _lockedForcedExtraId
	 * @param _viewOnlyMode
	 */
	private UserEventEditSubPage(MainView _mainView, @Nullable Integer _originalUserEventId, @Nullable UserEvent _originalUserEvent, Long _initialIntervalStartMillis, int _userEventType, @Nullable Integer _lockedForcedExtraId, boolean _viewOnlyMode) {
		super(_mainView);
		
		originalUserEventId = _originalUserEventId;
		originalUserEvent = _originalUserEvent;
		initialIntervalStartMillis = _initialIntervalStartMillis;
		userEventType = _userEventType;
		lockedForcedExtraId = _lockedForcedExtraId;
		// No locked course means forcedExtraId starts at 0, the "no course" value checked
		// elsewhere, so it is never null after construction.
		forcedExtraId = (_lockedForcedExtraId == null ? 0 : _lockedForcedExtraId);
		viewOnlyMode = _viewOnlyMode;
	}
	
	
	/**
	 * Constructor for adding a new {@link UserEvent}
	 * @param _mainView the {@link MainView} for this page
	 * @param _initialIntervalStartMillis
	 */
	public UserEventEditSubPage(MainView _mainView, Long _initialIntervalStartMillis) {
		this(_mainView, null, null, _initialIntervalStartMillis, 0, null, false);
	}
	

	/**
	 * Constructor for adding a new {@link UserEvent} of a given type
	 * @param _mainView the {@link MainView} for this page
	 * @param _initialIntervalStartMillis
	 * @param _userEventType
	 * @param _lockedForcedExtraId
	 */
	public UserEventEditSubPage(MainView _mainView, Long _initialIntervalStartMillis, int _userEventType, Integer _lockedForcedExtraId) {
		this(_mainView, null, null, _initialIntervalStartMillis, _userEventType, _lockedForcedExtraId, false);
	}
	
	/**
	 * Checks whether the delete button should be made visible
	 * @param _originalUserEventId
	 * @param _originalUserEvent
	 * @param _associatedUserCalendar
	 * @return the visibility
	 */
	static boolean shouldDeleteButtonBeVisible(@Nullable Integer _originalUserEventId, @Nullable UserEvent _originalUserEvent, @Nullable UserCalendar _associatedUserCalendar) {
		return _originalUserEventId != null && _originalUserEvent != null
				&& (_originalUserEvent.user_id != 0 || _originalUserEvent.calendar_id != 0)
				&& _originalUserEvent.user_id != 0
				&& (_associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(_associatedUserCalendar.type));
	}
	
	/**
	 * Deletes the event if it is allowed (shows confirmation dialog)
	 * @param _mainView
	 * @param _parentPage
	 * @param _originalUserEventId
	 * @param _originalUserEvent
	 * @param _associatedUserCalendar
	 */
	static void actionDeleteButton(@NonNull MainView _mainView, @NonNull AbstractSubPage _parentPage, @Nullable Integer _originalUserEventId, @Nullable UserEvent _originalUserEvent, @Nullable UserCalendar _associatedUserCalendar) {
		if (_originalUserEventId != null && _originalUserEvent != null
				&& (_originalUserEvent.user_id != 0 || _originalUserEvent.calendar_id != 0)
				&& _originalUserEvent.user_id != 0
				&& (_associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(_associatedUserCalendar.type))) {
			
			// delete the user event
			actionDeleteEvent(_mainView, _parentPage, _originalUserEvent);
		}
	}
	
	/**
	 * Action to actually delete the event (shows confirmation dialog)
	 * @param _mainView
	 * @param _parentPage
	 * @param _userEvent
	 */
	private static void actionDeleteEvent(@NonNull MainView _mainView, @NonNull AbstractSubPage _parentPage, @Nullable UserEvent _userEvent) {
		if (_userEvent == null) {
			return;
		}

		Runnable deleteRunnable = new Runnable() {
			@Override
			public void run() {
				// remove the event
				_mainView.getController().getScheduleManager().applyUserEventDelete(_userEvent.local_id);

				// close this page
				_parentPage.closeSubPage();
			}
		};
		
		// show a confirmation dialog for deletion
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_mainView.getController().getMainActivity())
				.setMessage(R.string.delete_question)
				.setYesOptionText(R.string.delete)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(deleteRunnable));
	}
	
	/**
	 * Creates the start time of the hour following the current hour of today, or 8 o'clock of the given day
	 * @param _day the day, or null for today
	 * @return the start time in millis
	 */
	public static long createNextHourStartTimeMillis(Day _day) {
		int year;
		int month;
		int dayOfMonth;
		int hourOfDay;
		// Only the "today" branch uses the current hour; a given day always gets the fixed hour.
		if (_day == null) {
			GregorianCalendar nowCalendar = new GregorianCalendar();
			year = nowCalendar.get(GregorianCalendar.YEAR);
			month = nowCalendar.get(GregorianCalendar.MONTH);
			dayOfMonth = nowCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			hourOfDay = nowCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		} else {
			year = _day.year;
			month = _day.month;
			dayOfMonth = _day.dayOfMonth;
			hourOfDay = 7;
		}
		GregorianCalendar resultCalendar = new GregorianCalendar(year, month, dayOfMonth);
		// The calendar is lenient, so hour 24 rolls over to midnight of the next day. For example,
		// at 23:40 today the result is 00:00 tomorrow. With a given day the hour is 7 + 1, so
		// 8:00.
		resultCalendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay + 1);
		return resultCalendar.getTimeInMillis();
	}

	
	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	/** Fills the components with the information of the event **/
	private void fillFieldsWithUserEventInfoRun(UserEvent _userEvent, long reminderTimeMillis, String associateSchoolCourseCodeButtonText){

		associateSchoolCourseButton.setText(associateSchoolCourseCodeButtonText);
		// The course button text is set even when the event is null, so a new event still shows
		// the "associate course" label.
		if(_userEvent == null)	return;
		
		// Once the event is loaded, its type replaces the type passed to the constructor and
		// drives the editability rules below.
		originalUserEvent = _userEvent;
		userEventType = _userEvent.type;
		
		// fill widgets with information about the existing class / assignment
		allDayOnOffOptionView.setChecked(_userEvent.is_all_day);

		
		// Set the time
		startTimeInfo.setTime(timeEpochToGregorianCalendar(_userEvent.start));
		endTimeInfo.setTime(timeEpochToGregorianCalendar(_userEvent.end));
		
		titleEditText.setText(_userEvent.title);
		descriptionTextView.setText(Utils.isStringNullOrEmpty(_userEvent.description) ? "" : _userEvent.description);
		
		// Reminder
		reminderInfo.selectIndexForValue((int) reminderTimeMillis);
		
		// Fill location information
		mapLocationInfo.setSelectedLocation(_userEvent.location, _userEvent.latitude, _userEvent.longitude);
		
		
		// get the recurring time information if any (may not be present, in which case null will be returned)
		setCurrentRecurringTimeInformationList(userEventToRecurringTimeInformationList(_userEvent));
		
		
		// Editability is recomputed here because originalUserEvent, userEventType and the
		// description text have only now been set.
		updateFieldsEditabilityRun();
		
		
		// Hide the wait view
		setWaitViewVisible(false);
	}
	
	/** Fills the components with the information of the event, fetching the reminder time asynchronously if necessary **/
	private void fillFieldsWithUserEventInfoRun(UserEvent _userEvent, String _associateSchoolCourseCodeButtonText){
		// Async lookups can finish after the page is killed; this stops widgets from being filled
		// then.
		if (killed) { return; }
		
		// Events with user_id 0 were not created by a user, so their reminder is read from the
		// schedule manager rather than from alert_time.
		if(_userEvent != null && _userEvent.user_id == 0){
			controller.getScheduleManager().getUserEventReminderTimeMillis(_userEvent.local_id, _userEvent.type, new Callback<Long>() {
				public void result(@Nullable Long resultRemindertime) {
					// A missing reminder is passed on as -1, the same value used below when there
					// is no event.
					long remindertime=(resultRemindertime==null)?-1:resultRemindertime;
					// The reminder callback may not run on the UI thread, so filling the widgets
					// is posted back to it.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillFieldsWithUserEventInfoRun(_userEvent, remindertime, _associateSchoolCourseCodeButtonText);
						}
					});
				}
			});
		}else{
			// alert_time is in seconds and the spinner values are in millis, so 3600 becomes
			// 3600000.
			fillFieldsWithUserEventInfoRun(_userEvent, (_userEvent==null)?-1:_userEvent.alert_time*1000L, _associateSchoolCourseCodeButtonText);
		}
	}

	
	/** Update components based on the RecurringTimeInformationList **/
	private void setCurrentRecurringTimeInformationList(@Nullable RecurringTimeInformationList _recurringTimeInformationList) {

		// whether the event went from repeating to non repeating or the other way around
		boolean hasRepeatPresenceChanged = ((_recurringTimeInformationList == null && recurringTimeInformationList != null) || (_recurringTimeInformationList != null && recurringTimeInformationList == null));

		// set the current recurring time information list asked to modify
		recurringTimeInformationList = _recurringTimeInformationList;
		
		// Set recurring button information text
		Resources resources = mainView.getController().getMainActivity().getResources();
		// endDateButton is made visible again here because the repeating branch hides it.
		if(recurringTimeInformationList == null){
			recurringTextView.setText(resources.getText(R.string.set_recurring));
			endDateButton.setVisibility(View.VISIBLE);


			//Initialize the endTime in case of creating repeat from a non repeat state
			if(hasRepeatPresenceChanged) {
				// Going from repeating to non-repeating gives the end the start day and start time
				// plus one hour. For example, a 9:30 start gets a 10:30 end, and a 23:30 start
				// rolls over to 00:30 the next day.
				int userSelectedEndHour = startTimeInfo.getHourOfDay();
				int userSelectedEndMinute = startTimeInfo.getMinute();
				
				GregorianCalendar periodEndCalendar = new GregorianCalendar();
				
				periodEndCalendar.setTimeInMillis(startTimeInfo.getTimeInMillis());
				periodEndCalendar.set(GregorianCalendar.DAY_OF_MONTH, startTimeInfo.getDayOfMonth());

				periodEndCalendar.set(GregorianCalendar.HOUR_OF_DAY, userSelectedEndHour + 1);
				periodEndCalendar.set(GregorianCalendar.MINUTE, userSelectedEndMinute);
				endTimeInfo.setTime(periodEndCalendar);
			}
			
		} else{
			
			// the start date is after the end of the repetition: remove the repetition
			if(startTimeInfo.getTimeInMillis() > recurringTimeInformationList.endDayStartTimeMillis){
				// After the dialog, the repetition is dropped. The nested call sees the presence
				// change and resets the end time to one hour after the start, then this call
				// returns so it does not format the removed list.
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.date_change_removed_repetition));
				setCurrentRecurringTimeInformationList(null);
				return;
			}
			
			else{
				// While repeating, the end date comes from the repetition, so the separate end
				// date button is hidden.
				endDateButton.setVisibility(View.INVISIBLE);
				//Initialize the endTime in case of a repeat date
				if(hasRepeatPresenceChanged) {
					// Going from non-repeating to repeating keeps the end's hour and minute but
					// moves it to the start's month with endTimeInfo's day plus one. Leniency
					// carries overflow into the next month.
					int userSelectedEndHour = endTimeInfo.getHourOfDay();
					int userSelectedEndMinute = endTimeInfo.getMinute();
					
					GregorianCalendar periodEndCalendar = new GregorianCalendar();
					
					periodEndCalendar.setTimeInMillis(startTimeInfo.getTimeInMillis());
					
					periodEndCalendar.set(GregorianCalendar.DAY_OF_MONTH, endTimeInfo.getDayOfMonth() + 1);
					
					periodEndCalendar.set(GregorianCalendar.HOUR_OF_DAY, userSelectedEndHour);
					periodEndCalendar.set(GregorianCalendar.MINUTE, userSelectedEndMinute);
					endTimeInfo.setTime(periodEndCalendar);
				}
			}
			
			// The list is non-null on this branch, so the ternary always takes the formatter path.
			String recurringTimesString = recurringTimeInformationList == null ? "" : RETimeFormatter.getDaysListToString(resources, recurringTimeInformationList.selectedDaysOfWeek);
			
			//Get recurring period to display
			String datePeriod = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(startTimeInfo.getTimeInMillis()))
					+ " - " + (recurringTimeInformationList == null ? "" : RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(recurringTimeInformationList.endDayStartTimeMillis)));
			
			//Get recurring days to display
			String recurringText =  resources.getText(R.string.repeats_every) + " " + recurringTimesString;
			recurringTextView.setText(datePeriod + "\n" + recurringText);
		}
	}
	
	
	/** Update components based on current UserEvent, once we know which calendar is associated with the class/assignment **/
	private void startUpdateUIWithEvent(@Nullable UserEvent _userEvent) {
		if(_userEvent == null){
			startUpdateUIWithEvent2(null);
		}else{
			// get the associated user calendar
			controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new Callback<UserCalendar>() {
				@Override
				public void result(@Nullable UserCalendar _userCalendar) {
					associatedUserCalendar = _userCalendar;
					
					startUpdateUIWithEvent2(_userEvent);
				}
			});
		}
	}
	
	private void startUpdateUIWithEvent2(@Nullable UserEvent _userEvent) {
		// Calendar and event callbacks may arrive off the UI thread; every widget update is
		// funneled through runOnUiThread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// update the UI
				startUpdateUIWithEventRun(_userEvent);
			}
		});
	}
	
	
	private void startUpdateUIWithEventRun() {
		// A new event has nothing to load, so only the wait view is hidden before the UI is built
		// with a null event.
		if (originalUserEventId == null) { // if we are creating a new event
			setWaitViewVisible(false);
		} else { // not creating a new event
			if (originalUserEvent == null) { // if the event is not loaded yet
				// get the user event
				controller.getScheduleManager().getUserEventFromId(originalUserEventId, new Callback<UserEvent>() {
					@Override
					public void result(@Nullable UserEvent _userEvent) {
						startUpdateUIWithEvent(_userEvent);
					}
				});
				// The rest of the chain continues from the callback with the loaded event; falling
				// through would run it a second time with null.
				return;
			}
		}
		// Also reached for a new event, with originalUserEvent null, which skips the calendar
		// lookup.
		startUpdateUIWithEvent(originalUserEvent);
	}
	
	private void startUpdateUIWithEventRun(@Nullable UserEvent _userEvent) {
		
		// initialize the title of the Todo/Midterm/Class/Assignment or custom user event
		if (originalUserEventId == null) { // creating new
			// Type 12 is labelled exam or quiz, 13 due date and 8 assignment; every other type
			// gets the generic event labels.
			if(userEventType==12){
				setTitleComponentText(R.string.new_exam_and_quiz);
				titleEditText.setHint(R.string.exam_and_quiz_title);
				startTimeInfo.setHintText(R.string.start_time);
			}
			else if(userEventType==13){
				setTitleComponentText(R.string.new_due_date);
				titleEditText.setHint(R.string.due_date_title);
				startTimeInfo.setHintText(R.string.due_date);
			}
			else if(userEventType==8){
				setTitleComponentText(R.string.new_assignment);
				titleEditText.setHint(R.string.assignment_title);
				startTimeInfo.setHintText(R.string.due_date);
			}
			else{
				setTitleComponentText(R.string.new_event);
				titleEditText.setHint(R.string.event_title);
				startTimeInfo.setHintText(R.string.start_time);
			}
			
		} else if (_userEvent == null) {
			setTitleComponentText(R.string.event_details);
			titleEditText.setHint(R.string.event_title);
			startTimeInfo.setHintText(R.string.start_time);
		} else {
			if(_userEvent.type==12){
				setTitleComponentText(R.string.edit_exam_and_quiz);
				titleEditText.setHint(R.string.exam_and_quiz_title);
				startTimeInfo.setHintText(R.string.start_time);
			}
			else{
				if(_userEvent.type==13){
					setTitleComponentText(R.string.edit_due_date);
					titleEditText.setHint(R.string.due_date_title);
					startTimeInfo.setHintText(R.string.due_date);
				}
				else if(_userEvent.type==8){
					setTitleComponentText(R.string.edit_assignment);
					titleEditText.setHint(R.string.assignment_title);
					startTimeInfo.setHintText(R.string.due_date);
				}
				else{
					setTitleComponentText(R.string.edit_event);
					titleEditText.setHint(R.string.event_title);
					startTimeInfo.setHintText(R.string.start_time);
				}
			}
		}
		
		
		// get the associated school course ID if applicable
		int associatedAssignmentId = 0;
		if (_userEvent == null) {
			if ((UserEvent.UserEventType.isTodo(userEventType) || userEventType == 12) && forcedExtraId != null && forcedExtraId != 0) {
				
				associatedAssignmentId = forcedExtraId;
			}
		} else {
			if ((UserEvent.UserEventType.isTodo(_userEvent.type) || _userEvent.type == 12 || _userEvent.type == 15) && _userEvent.extra_id != 0) {
				associatedAssignmentId = _userEvent.extra_id;
			} else if (_userEvent.type == 36 && _userEvent.ref_id != 0) {
				associatedAssignmentId = _userEvent.ref_id;
			}
		}
		// forcedExtraId is replaced by the resolved course id, 0 if none, which the course
		// container visibility and validation read later.
		forcedExtraId = associatedAssignmentId;
		
		// get the associated course code
		final String associateSchoolCourseCodeButtonTextNone = controller.getMainActivity().getString(R.string.associate_school_course);
		
		// Without a course, the course info lookup is skipped and the default button text is used.
		if (associatedAssignmentId == 0) {
			fillFieldsWithUserEventInfoRun(_userEvent, associateSchoolCourseCodeButtonTextNone);
		} else {
			
			controller.getScheduleManager().getSchoolCourseInfo(associatedAssignmentId, new Callback<SchoolCourseInfo>() {
				@Override
				public void result(@Nullable SchoolCourseInfo _result) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							String associateSchoolCourseCodeButtonText = associateSchoolCourseCodeButtonTextNone;
							// If the course cannot be found, the button keeps the "associate
							// course" label while forcedExtraId still holds the id.
							if (_result != null && _result.course != null) {
								associateSchoolCourseCodeButtonText = _result.course.course_code;
							}
							fillFieldsWithUserEventInfoRun(_userEvent, associateSchoolCourseCodeButtonText);
						}
					});
				}
			});
		}
	}
	
	// GregorianCalendar associated to the start or end time of the task / class
	private GregorianCalendar timeEpochToGregorianCalendar(long _timeEpoch){
		GregorianCalendar startTimeGC = new GregorianCalendar();
		// Event times are stored in epoch seconds; the calendar needs millis.
		startTimeGC.setTimeInMillis(_timeEpoch * 1000);
		return startTimeGC;
	}

	private void updateFieldsEditabilityRun() {
		// update state of things
		// events of integration calendars are not editable
		boolean isIntegrationCalendar = associatedUserCalendar != null && UserCalendar.isIntegrationCalendar(associatedUserCalendar.type);
		
		// Initialize variables for changing the editability and visibility of a field
		boolean setTitleEditable = false;
		boolean setAssociatedCourseEditable = false;
		boolean setAssociatedCourseVisible = false;
		boolean setMapButtonVisible = false;
		boolean setDescriptionVisible = true;
		// Fields start hidden or read-only, and each event type branch below turns on only what it
		// allows.
		boolean setReminderVisible = !viewOnlyMode;
		boolean setReminderEditable = !isIntegrationCalendar;
		boolean setDescriptionEditable = false;
		boolean setAllDayEditable = false;
		boolean setAllDayCheckboxVisible = false;
		boolean setRecurringVisible = false;
		boolean setStartTimeButtonEditable = false;
		boolean setEndTime = false;
		boolean setValidateButtonVisible = !viewOnlyMode;
		
		boolean setMapLocationVisible;
		// A location counts as present if either coordinate is non-zero or the trimmed text is
		// non-empty.
		if (originalUserEvent != null && (originalUserEvent.latitude != 0 || originalUserEvent.longitude != 0 || !Utils.isTrimmedStringNullOrEmpty(originalUserEvent.location))) {
			setMapLocationVisible = true;
		} else {
			setMapLocationVisible = false;
		}
		
		
		boolean emptyDescription = Utils.isStringNullOrEmpty(descriptionTextView.getText().toString());
		
		
		if(setValidateButtonVisible && isIntegrationCalendar) {
			setValidateButtonVisible = false;
		}

		
		// Events not created by a user only allow the reminder to change; the other fields stay
		// read-only, and validation applies the same rule.
		if (originalUserEvent != null && originalUserEvent.user_id == 0) { // event not created by a user
			
			if (!UserEvent.UserEventType.isTodo(userEventType) && originalUserEvent.is_all_day) {
				setAllDayCheckboxVisible = true;
			}
			
			setDescriptionVisible = !emptyDescription;
			setEndTime = !UserEvent.UserEventType.isTodo(userEventType);
		} else if (userEventType == 12) {
			
			// Exam or Quiz
			setTitleEditable = !isIntegrationCalendar;
			setAssociatedCourseEditable = !isIntegrationCalendar && lockedForcedExtraId == null;
			setAssociatedCourseVisible = true;
			setDescriptionVisible = !emptyDescription || !isIntegrationCalendar;
			setDescriptionEditable = !isIntegrationCalendar;
			setAllDayCheckboxVisible = true;
			setAllDayEditable = !isIntegrationCalendar;
			setStartTimeButtonEditable = !isIntegrationCalendar;
			setRecurringVisible = false;
			
			setMapLocationVisible = true;
			setMapButtonVisible = !isIntegrationCalendar;
			setEndTime = true;
		
		} else if (userEventType == 36) {
			
			setDescriptionVisible = !emptyDescription;
			setAssociatedCourseVisible = true;
			setAllDayCheckboxVisible = true;
			setEndTime = true;
			
		} else if (userEventType == 3) {
			
			setDescriptionVisible = !emptyDescription;
			setAllDayCheckboxVisible = true;
			setEndTime = true;
			
		} else if (UserEvent.UserEventType.isTodo(userEventType)) {
			
			//For Todo
			setTitleEditable = !isIntegrationCalendar;
			
			setAssociatedCourseVisible = originalUserEvent == null || originalUserEvent.type == 8 ;
			setAssociatedCourseEditable = !isIntegrationCalendar && lockedForcedExtraId == null;
			setDescriptionEditable = !isIntegrationCalendar;
			setDescriptionVisible = !emptyDescription || !isIntegrationCalendar;
			setStartTimeButtonEditable = !isIntegrationCalendar;
			setMapLocationVisible = false;
			setMapButtonVisible = false;
			setRecurringVisible = false;
			setAllDayCheckboxVisible = false;
			setAllDayEditable = false;
			setEndTime = false;
			
		} else if (this.userEventType == 15) {
			
			setAssociatedCourseVisible = true;
			setEndTime = true;
			setMapLocationVisible = false;
			setStartTimeButtonEditable = false;
			setDescriptionVisible = false;
			// Type 15 is view only: no validate button, no reminder and no description.
			setValidateButtonVisible = false;
			setDescriptionEditable = false;
			setAllDayCheckboxVisible = false;
			setRecurringVisible = false;
			setReminderVisible = false;
			
		} else {
			
			// Other
			setTitleEditable = !isIntegrationCalendar;
			setRecurringVisible = !isIntegrationCalendar;
			setStartTimeButtonEditable = !isIntegrationCalendar;
			setDescriptionEditable = !isIntegrationCalendar;
			setDescriptionVisible = !emptyDescription || !isIntegrationCalendar;
			setMapLocationVisible = true;
			setMapButtonVisible = !isIntegrationCalendar;
			setEndTime = true;
			setAllDayCheckboxVisible = true;
			setAllDayEditable = !isIntegrationCalendar;
		}

		
		// Title
		ViewGroup.LayoutParams layoutParams = titleEditText.getLayoutParams();
		// A read-only title becomes multi-line with wrap_content height, so long titles show in
		// full. An editable title is a single line of fixed button height.
		if (setTitleEditable) {
			titleEditText.setEnabled(true);
			titleEditText.setSingleLine(true);
			layoutParams.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		} else {
			titleEditText.setEnabled(false);
			titleEditText.setSingleLine(false);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		titleEditText.setLayoutParams(layoutParams);
		
		
		reminderContainer.setVisibility(setReminderVisible ? View.VISIBLE : View.GONE);
		reminderInfo.setEnabled(setReminderEditable);
		
		
		recurringContainer.setVisibility(setRecurringVisible ? View.VISIBLE : View.GONE);

		// A read-only course row is shown only when a course is actually associated, i.e.
		// forcedExtraId is non-zero.
		associatedSchoolCourseContainer.setVisibility((setAssociatedCourseVisible && (setAssociatedCourseEditable || forcedExtraId != 0)) ? View.VISIBLE : View.GONE);
		associateSchoolCourseButton.setEnabled(setAssociatedCourseEditable);
		
		if (setMapLocationVisible) {
			mapLocationContainer.setVisibility(View.VISIBLE);
			// The location row stays visible for read-only events, with only the selection button
			// disabled.
			mapLocationInfo.setSelectionButtonEnabled(setMapButtonVisible);
		} else {
			mapLocationContainer.setVisibility(View.GONE);
		}
		if (setAllDayCheckboxVisible) {
			allDayContainer.setVisibility(View.VISIBLE);
			allDayOnOffOptionView.setEnabled(setAllDayEditable);
			// The all day listener is attached only when the row is visible; checking the box
			// shows or hides the time buttons.
			allDayOnOffOptionView.setOnCheckedChangeListener(allDayCheckedChangeListener);
		} else {
			allDayContainer.setVisibility(View.GONE);
		}
		
		startTimeInfo.setButtonsEnabled(setStartTimeButtonEditable);
		// The end time buttons follow the start time editability; there is no separate end flag.
		endTimeInfo.setButtonsEnabled(setStartTimeButtonEditable);
		endTimeContainer.setVisibility(setEndTime ? View.VISIBLE : View.GONE);
		descriptionContainer.setVisibility(setDescriptionVisible ? View.VISIBLE : View.GONE);
		if (setDescriptionVisible) {
			if (setDescriptionEditable) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(descriptionContainer);
			} else {
				descriptionContainer.setBackgroundResource(R.color.transparent);
			}
			
			// The click listener is cleared for read-only descriptions so the edit dialog cannot
			// open.
			descriptionContainer.setOnClickListener(setDescriptionEditable ? this.descriptionContainerClickListener : null);
		}
		deleteButton.setVisibility((!viewOnlyMode && shouldDeleteButtonBeVisible(originalUserEventId, originalUserEvent, associatedUserCalendar)) ? View.VISIBLE : View.GONE);
		setValidateButtonVisible(setValidateButtonVisible);
	}
	
	/**
	 * Initializes a {@link RecurringTimeInformationList} for the {@link UserEvent}
	 * @param _userEvent
	 * @return the initialized {@link RecurringTimeInformationList} or null
	 */
	private RecurringTimeInformationList userEventToRecurringTimeInformationList(UserEvent _userEvent) {
		// A null event yields null, meaning "not repeating".
		if(_userEvent == null)	return null;
		
		List<RecurringTimeInformation> recurringTimeInformationList = _userEvent.recurring_time_info;
		
		// An empty recurrence list also means the event does not repeat.
		if(recurringTimeInformationList.isEmpty())	return null;

		// For repeating events, end holds the last day of the repetition, in seconds, converted to
		// millis here.
		long endDayStartTimeMillis = _userEvent.end * 1000L;
		boolean monday = false, tuesday = false, wednesday = false, thursday = false, friday = false,saturday= false, sunday = false;

		// Each entry marks one weekday; duplicates just set the same flag again, and unmatched day
		// codes are ignored.
		for(RecurringTimeInformation rti : recurringTimeInformationList){
			if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.MONDAY){
				monday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.TUESDAY){
				tuesday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.WEDNESDAY){
				wednesday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.THURSDAY){
				thursday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.FRIDAY){
				friday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.SATURDAY){
				saturday = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week)==GregorianCalendar.SUNDAY){
				sunday = true;
			}
		}
		
		return new RecurringTimeInformationList(endDayStartTimeMillis, monday, tuesday, wednesday, thursday, friday,saturday, sunday);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_event_edit_d;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		
		if (UserEvent.UserEventType.isTodo(userEventType)) {
			if (originalUserEventId == null) {
				return OLLAAppContext.ADD_TO_DO;
			} else {
				return OLLAAppContext.DUE_DATE_EDIT;
			}

		} else if ((userEventType == 12) || (userEventType == 36)) {
			if (originalUserEventId == null) {
				return OLLAAppContext.NEW_EXAM;
			} else {
				return OLLAAppContext.EXAM_EDIT;
			}
		} else if (userEventType == 0 && originalUserEventId == null) {
			return OLLAAppContext.ADD_USER_EVENT;
		} else {
			return OLLAAppContext.USER_EVENT_EDIT;
		}
		
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotifications) {
		if (originalUserEventId != null) {
			// notification for event with id
			_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT, originalUserEventId));
			
			// notification for todo with id
			_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO, originalUserEventId));
			
			// notification for exam with id
			_viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM, originalUserEventId));
		}
	}
	
	@Override
	public void initComponents(final View _inflatedView) {
		
		// Standard widgets
		this.titleEditText = (EditText)_inflatedView.findViewById(R.id.subpage_user_event_title_edittext);
		this.descriptionTextView = (TextView)_inflatedView.findViewById(R.id.subpage_user_event_description_edittext);
		
		this.descriptionContainer = _inflatedView.findViewById(R.id.subpage_user_event_description_container);
		this.descriptionContainerClickListener = new OLLAOnClickListener(OLLAAppAction.USER_EVENT_DESCRIPTION_CLICK) {
			@Override
			public void onClickImpl(View _v, final OLLAUIActionListenerCallback _callback) {

				// dont show the dialog for editing the description if in view only mode
				if (UserEventEditSubPage.this.viewOnlyMode) {
					_callback.onUIActionCompleted();
					return;
				}

				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
						.setYesOptionText(R.string.ok)
						.setNoOptionText(R.string.cancel)
						.setTitle(R.string.edit_description)
						.setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
						.setInputTextHint(R.string.add_notes)
						.setInitialInputText(UserEventEditSubPage.this.descriptionTextView.getText().toString())
						.setOutputTextCallback(new Callback<String>() {
							@Override
							public void result(@Nullable String _result) {
								// A null result means the dialog was cancelled, and the previous
								// description is kept.
								if (_result != null) {
									UserEventEditSubPage.this.descriptionTextView.setText(_result);
								}
							}
						}));
				_callback.onUIActionCompleted();
			}
		};
		

		// All day only for non-todo
		this.allDayContainer = _inflatedView.findViewById(R.id.subpage_user_event_all_day_container);
		this.allDayOnOffOptionView = (OnOffOptionView) _inflatedView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
		this.allDayCheckedChangeListener = new OLLAOnCheckListener(OLLAAppAction.USER_EVENT_ALL_DAY_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				startTimeInfo.setTimeButtonVisible(!_isChecked);
				endTimeInfo.setTimeButtonVisible(!_isChecked);
				_callback.onUIActionCompleted();
			}
		};
		
		// Recurring
		final View recurringButtonContainer = _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
		this.recurringTextView = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button);
		this.recurringContainer = _inflatedView.findViewById(R.id.subpage_user_event_recurring_container);
		
		
		// Reminder
		this.reminderContainer = _inflatedView.findViewById(R.id.subpage_user_event_reminder_container);
		
		// associated course
		this.associatedSchoolCourseContainer = _inflatedView.findViewById(R.id.subpage_user_event_associated_school_course_container);
		this.associateSchoolCourseButton = (Button)_inflatedView.findViewById(R.id.new_todo_associate_school_course_button);
		this.associateSchoolCourseButton.setText(R.string.associate_school_course);
		this.associateSchoolCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
			@Override
			public void onClickImpl(View _v, final OLLAUIActionListenerCallback _callback) {
				
				UserEventEditSubPage.this.openPage(new SelectClassSubPage(UserEventEditSubPage.this.mainView) {
					@Override
					protected void schoolCourseSelected(SchoolCourse _schoolCourse) {
						// Clearing the selection resets forcedExtraId to 0, the "no course" value.
						if (_schoolCourse == null) {
							forcedExtraId = 0;
							associateSchoolCourseButton.setText(R.string.associate_school_course);
						} else {
							forcedExtraId = _schoolCourse.local_id;
							associateSchoolCourseButton.setText(_schoolCourse.course_code);
						}
					}
				});
				
				_callback.onUIActionCompleted();
			}
		});
		
		
		// Reminder
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(controller.getMainActivity(), _inflatedView, R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED);

		// Only new events get a default reminder; existing ones get theirs when the fields are
		// filled.
		if(originalUserEventId==null){
			// one day before for todos and exams, one hour before otherwise
			this.reminderInfo.selectIndexForValue((UserEvent.UserEventType.isTodo(userEventType) || userEventType == 12) ? 86400000 : 3600000);
		}
		
		// Map location
		this.mapLocationContainer = _inflatedView.findViewById(R.id.subpage_user_event_select_location_container);
		this.mapLocationInfo = new UIMapLocationInfo(mainView, this, _inflatedView, R.id.subpage_user_event_select_location_view, null, null, null);
		
		
		
		recurringButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECURRING_OPTIONS_BUTTON) {
			@Override
			public void onClickImpl(View _v, final OLLAUIActionListenerCallback _callback) {
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), _inflatedView);
				
				// The recurring page gets the current start time and list; its result goes through
				// setCurrentRecurringTimeInformationList so the start-after-end check runs.
				openPage(new SelectRecurringTimeSubPage(mainView, startTimeInfo.getTimeInMillis(), recurringTimeInformationList) {
					@Override
					protected void recurringTimeInformationListSelected(RecurringTimeInformationList _RecurringTimeInformationList) {
						setCurrentRecurringTimeInformationList(_RecurringTimeInformationList);
					}
				});
				
				_callback.onUIActionCompleted();
			}
		});
		
		
		// delete button
		this.deleteButton = _inflatedView.findViewById(R.id.subpage_user_event_delete_button);
		// Visibility is decided in updateFieldsEditabilityRun, which runs again once the event
		// has been loaded.
		if (!viewOnlyMode) {
			deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					// actionDeleteButton repeats the visibility conditions before showing the
					// confirmation dialog.
					actionDeleteButton(mainView, UserEventEditSubPage.this, originalUserEventId, originalUserEvent, associatedUserCalendar);
					_callback.onUIActionCompleted();
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
		
		
		// start with a time period of one hour starting the next hour from now or from the selected time if any
		GregorianCalendar periodStartCalendar;
		GregorianCalendar periodEndCalendar;
		
		if (initialIntervalStartMillis == null) {
			// nextHour and afterNextHour are hour-of-day values; after 22:00 they reach 24 or
			// more.
			int nextHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 1;
			int afterNextHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 2;
			
			GregorianCalendar todaysDayGregorianCalendar = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
			
			periodStartCalendar = new GregorianCalendar(
					todaysDayGregorianCalendar.get(GregorianCalendar.YEAR),
					todaysDayGregorianCalendar.get(GregorianCalendar.MONTH),
					todaysDayGregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			
			periodStartCalendar.set(GregorianCalendar.HOUR, nextHour);
			
			periodEndCalendar = new GregorianCalendar(
					todaysDayGregorianCalendar.get(GregorianCalendar.YEAR),
					todaysDayGregorianCalendar.get(GregorianCalendar.MONTH),
					todaysDayGregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			
			periodEndCalendar.set(GregorianCalendar.HOUR, afterNextHour);
			
		} else {
			periodStartCalendar = new GregorianCalendar();
			periodStartCalendar.setTimeInMillis(initialIntervalStartMillis);
			
			periodEndCalendar = new GregorianCalendar(periodStartCalendar.get(GregorianCalendar.YEAR), periodStartCalendar.get(GregorianCalendar.MONTH), periodStartCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			// The default end is one hour after the given start with the same minute. For example,
			// 14:15 gives 15:15, and 23:15 rolls over to 00:15 the next day.
			periodEndCalendar.set(GregorianCalendar.HOUR_OF_DAY, periodStartCalendar.get(GregorianCalendar.HOUR_OF_DAY) + 1);
			periodEndCalendar.set(GregorianCalendar.MINUTE, periodStartCalendar.get(GregorianCalendar.MINUTE));
		}
		
		//Initialize date for selecting a task
		this.startTimeInfo = new UIDateStartTimeInfo(controller.getMainActivity(), periodStartCalendar, _inflatedView);
		this.endDateButton = (Button) _inflatedView.findViewById(R.id.component_date_selector_end_day_button);
		
		
		//Initialize time for selecting a task
		this.endTimeInfo = new UIDateEndTimeInfo(controller.getMainActivity(), periodEndCalendar, _inflatedView);
		
		// add UI listener to day/time info for both calendars
		UIDateIntervalInfo uiDateIntervalInfo = new UIDateIntervalInfo(startTimeInfo,endTimeInfo);
		uiDateIntervalInfo.setUiDateIntervalInfoListener(new UIDateIntervalInfo.UIDateIntervalInfoListener() {
			@Override
			public void endDateChanged() {
			}
			
			@Override
			public void startDateChanged() {
				// A new start date is rechecked against the repetition end; if it falls after that
				// end, the repetition is removed.
				if (recurringTimeInformationList != null) {
					setCurrentRecurringTimeInformationList(recurringTimeInformationList);
				}
			}
		});


		// The containers must exist before the UI chain and the editability pass below run.
		this.endTimeContainer = _inflatedView.findViewById(R.id.subpage_user_event_end_time_container);
		
		// lookup associated user calendar if any and update UI
		startUpdateUIWithEventRun();
		// This gives the initial state right away. The chain above may finish asynchronously and
		// runs the same update again once the event is loaded.
		updateFieldsEditabilityRun();
	}
	
	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
		if (killed) { return; }

		// An empty title is rejected before anything is saved.
		if (this.titleEditText.getText().length() == 0) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.title_cannot_be_empty));
			return;
		}

		// Assignments (8) and exams or quizzes (12) created by a user cannot be saved without a course.
		if ((userEventType == 8 || userEventType == 12) && (forcedExtraId == null || forcedExtraId == 0)
				&& !(this.originalUserEvent != null && this.originalUserEvent.user_id == 0)) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.you_must_select_a_course));
			return;
		}

		// time on which to POST end date
		long endDayTimeMillis;
		
		// recurring time information, only set for repeated events
		List<RecurringTimeInformation> apiRecurringTimeInformationList;
		
		
		if(recurringTimeInformationList == null) {
			endDayTimeMillis = endTimeInfo.getTimeInMillis();
			apiRecurringTimeInformationList = null;
		} else {
			// For a repeating event, the posted end is the last repetition day at the end time's
			// hour and minute. For example, last day Friday and end time 10:30 give Friday 10:30.
			GregorianCalendar periodEndCalendar = new GregorianCalendar();
			
			periodEndCalendar.setTimeInMillis(recurringTimeInformationList.endDayStartTimeMillis);
			periodEndCalendar.set(GregorianCalendar.HOUR_OF_DAY, endTimeInfo.getHourOfDay());
			periodEndCalendar.set(GregorianCalendar.MINUTE, endTimeInfo.getMinute());
			endDayTimeMillis = periodEndCalendar.getTimeInMillis();
			
			//Update the endTime of a repeated event
			apiRecurringTimeInformationList = recurringTimeInformationList.toUserEventRecuringTimeInformationList(Utils.timeMillisToSecondsFromDayStart(startTimeInfo.getTimeInMillis()), Utils.timeMillisToSecondsFromDayStart(endTimeInfo.getTimeInMillis()));
		}
		
		
		
		// Only the reminder time can be edited for events not created by a user
		if (this.originalUserEvent != null && this.originalUserEvent.user_id == 0) {
			
			if (originalUserEventId != null) {
				controller.getScheduleManager().applyUserEventModifyReminder(originalUserEventId, reminderInfo.getSelectedValue());
			}
			
			closeSubPage();
			_callback.onUIActionCompleted();
			return;
		}
		
		
		//Modifications for special event types
		if(userEventType==36 || userEventType==3){
			if(this.originalUserEvent != null){
				controller.getScheduleManager().applyUserEventModify(
						this.originalUserEvent.local_id,
						this.titleEditText.getText().toString(),
						this.descriptionTextView.getText().toString(),
						allDayOnOffOptionView.isChecked(),
						this.startTimeInfo.getTimeInMillis(),
						endDayTimeMillis,
						reminderInfo.getSelectedValue(),
						apiRecurringTimeInformationList,
						mapLocationInfo.getSelectedLocationDescription(),
						mapLocationInfo.getSelectedLocationLatitude(),
						mapLocationInfo.getSelectedLocationLongitude(),
						null
						);
				
				closeSubPage();
				_callback.onUIActionCompleted();
				return;
			}
			return;
		}

		
		//modifications
		if (this.originalUserEvent == null) { // creating a new event
			
			if (UserEvent.UserEventType.isTodo(userEventType)) {
				
				controller.getScheduleManager().applyTodoCreate(
						this.titleEditText.getText().toString(),
						this.descriptionTextView.getText().toString(),
						this.startTimeInfo.getTimeInMillis(),
						reminderInfo.getSelectedValue(),
						(forcedExtraId == null ? 0 : forcedExtraId)
						);
				
			}
			
			else{
				
				controller.getScheduleManager().applyUserEventCreate(
						userEventType,
						this.titleEditText.getText().toString(),
						this.descriptionTextView.getText().toString(),
						allDayOnOffOptionView.isChecked(),
						this.startTimeInfo.getTimeInMillis(),
						endDayTimeMillis,
						reminderInfo.getSelectedValue(),
						apiRecurringTimeInformationList,
						mapLocationInfo.getSelectedLocationDescription(),
						mapLocationInfo.getSelectedLocationLatitude(),
						mapLocationInfo.getSelectedLocationLongitude(),
						forcedExtraId != null ? forcedExtraId : 0);
			}
			
			
		} else { //Changing an existing event
			controller.getScheduleManager().applyUserEventModify(
					this.originalUserEvent.local_id,
					this.titleEditText.getText().toString(),
					this.descriptionTextView.getText().toString(),
					allDayOnOffOptionView.isChecked(),
					this.startTimeInfo.getTimeInMillis(),
					endDayTimeMillis,
					reminderInfo.getSelectedValue(),
					apiRecurringTimeInformationList,
					mapLocationInfo.getSelectedLocationDescription(),
					mapLocationInfo.getSelectedLocationLatitude(),
					mapLocationInfo.getSelectedLocationLongitude(),
					forcedExtraId != null ? forcedExtraId : 0);
		}
		
		
		
		// Reached after a create or a regular modify; the earlier branches close and return on
		// their own.
		closeSubPage();
		_callback.onUIActionCompleted();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// If this is a new event, show the keyboard with the cursor at the end of the title field
		if(originalUserEvent == null && originalUserEventId == null){
			AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(controller.getMainActivity(), this.titleEditText);
		}
	}
	
	@Override
	public void kill() {
		killed = true;
		
		// kill can arrive before initComponents has created mapLocationInfo.
		if(mapLocationInfo == null) { return; }
		mapLocationInfo.kill();
	}
}
