/*
 * Builds and runs an Android sub-page that creates or edits a calendar user event, with behaviour
 * that branches on an integer event type, on whether an event id was given, and on the event's
 * calendar. initComponents binds the views, sets default times and reminders, then starts a load
 * chain: loadEvent fetches the event if needed, loadCalendarThenPopulate fetches its calendar,
 * updateHeaderAndCourse sets titles and resolves a course (through CourseLoadedCallback when one
 * is set), and populate/populateFields copy the event into the widgets. updateViewVisibility turns
 * the state gathered so far (userEvent, userCalendar, eventType, courseId, readOnly) into which
 * rows are shown and editable. It runs at the end of initComponents and again after the fields are
 * filled. actionValidateButton reads the widgets back and sends a create or update request, or
 * only the reminder for events with user id 0, while deletion goes through a confirm dialog.
 */
package com.jalladex.view.subpage.userevent;

import android.content.res.Resources;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.inputs.SpinnerValueSelector;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventCreateRequest;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventUpdateRequest;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.LocationSelector;
import com.jalladex.view.dateselector.DatePickerLinker;
import com.jalladex.view.dateselector.EndDateSelector;
import com.jalladex.view.dateselector.StartDateSelector;
import com.jalladex.view.subpage.SubPage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Widgets are kept as fields because initComponents creates them, and the load callbacks,
 * updateRecurrence, updateViewVisibility and actionValidateButton all read them later.
 */
public class UserEventEditPage extends SubPage {

	private TextView recurringText;
	private TextView descriptionEditText;
	private View descriptionContainer;
	private View recurringContainer;
	private View associatedCourseContainer;
	
	private View allDayContainer;
	private OnOffOptionView allDayToggle;
	private CheckedChangeListener allDayListener = null;
	
	private EditText titleEditText;
	private SpinnerValueSelector reminderSpinner;
	private StartDateSelector startDateSelector;
	private Button endDayButton;
	
	private LocationSelector locationSelector;
	private View locationContainer;
	
	private EndDateSelector endDateSelector;
	private DatePickerLinker dateSelectorPair;
	private View endTimeContainer;
	private View reminderContainer;
	private View deleteButton;
	
	private Button associateCourseButton;
	
	/**
	 * Current repetition, chosen on RecurringTimePage or rebuilt from the loaded event. Null means
	 * the event does not repeat, which keeps the end-day button visible and makes save take the
	 * end time straight from the end selector.
	 */
	private RecurringTimeInformationList recurringTime = null;
	
	/**
	 * True only while populateFields writes loaded values, so the all-day listener skips its
	 * completion callback for changes made by code rather than by the user.
	 */
	private boolean isPopulating = false;
	
	/**
	 * Set by kill. populate and actionValidateButton return early once it is true, so late load
	 * results do not touch a closed page.
	 */
	private boolean isKilled = false;
	
	/**
	 * Filled by loadCalendarThenPopulate and stays null for new events. updateViewVisibility,
	 * canDeleteEvent and deleteIfAllowed read it to detect integration calendars.
	 */
	@Nullable
	private UserCalendar userCalendar;
	/**
	 * Null for a new event. Non-null switches loading, header text, analytics context, viewed
	 * notifications and deletion to edit mode.
	 */
	@Nullable
	private final Integer eventId;
	
	private final Long startTimeMillis;
	
	/**
	 * Starts from the constructor and is replaced by the loaded event's type in populateFields, so
	 * visibility and save rules follow the stored event.
	 */
	private int eventType;
	
	/**
	 * When non-null, updateViewVisibility keeps the course button disabled for type 12 and to-do
	 * types, so the preset course cannot be changed.
	 */
	@Nullable
	private final Integer initialCourseId;
	/**
	 * 0 means no course. It is set from initialCourseId and by CourseSelectPage, and
	 * updateHeaderAndCourse overwrites it once loading ends.
	 */
	@Nullable
	private Integer courseId;
	
	/**
	 * The loaded event, or null while creating. Its presence decides create versus update on save,
	 * and a user_id of 0 limits saving to the reminder only.
	 */
	@Nullable
	private UserEvent userEvent;
	private final boolean readOnly;
	
	/**
	 * Edit entry point: the event is fetched by id in loadEvent. No start time is passed, so the
	 * selectors show defaults from the selected calendar date until the event arrives.
	 */
	UserEventEditPage(MainViewManager mainView, int eventId, int eventType) {
		this(mainView, eventId, null, null, eventType, null, false);
	}
	
	/**
	 * New event of type 0. A null start time falls back to the selected calendar date in
	 * initComponents.
	 */
	public UserEventEditPage(MainViewManager mainView, Long startTimeMillis) {
		this(mainView, null, null, startTimeMillis, 0, null, false);
	}
	
	/**
	 * New event of the given type. A non-null initialCourseId preselects that course and locks the
	 * course button for to-do and type 12.
	 */
	public UserEventEditPage(MainViewManager mainView, Long startTimeMillis,
			int eventType, Integer initialCourseId) {
		this(mainView, null, null, startTimeMillis, eventType, initialCourseId, false);
	}

	/**
	 * Every other constructor delegates here. courseId becomes 0 when initialCourseId is null, so
	 * later checks can compare against 0.
	 */
	private UserEventEditPage(MainViewManager mainView, @Nullable Integer eventId, @Nullable UserEvent userEvent, Long startTimeMillis, int eventType,
			@Nullable Integer initialCourseId, boolean readOnly) {
		super(mainView);
		this.eventId = eventId;
		this.userEvent = userEvent;
		this.startTimeMillis = startTimeMillis;
		this.eventType = eventType;
		this.initialCourseId = initialCourseId;
		this.courseId = initialCourseId != null ? initialCourseId : 0;
		this.readOnly = readOnly;
	}
	
	/**
	 * Returns the start of the hour after a base hour: 07 on the given date, or the current hour
	 * today when date is null. For a date the result is 08:00 that day; with no date at 14:35 it
	 * is 15:00 today. At 23:xx the hour becomes 24, which the lenient GregorianCalendar rolls to
	 * 00:00 of the next day.
	 */
	public static long getDefaultTimeMillis(CalendarDate date){
		GregorianCalendar currentCal = new GregorianCalendar();
		
		int year  = date != null ? date.year  : currentCal.get(Calendar.YEAR);
		int month = date != null ? date.month : currentCal.get(Calendar.MONTH);
		int day   = date != null ? date.day   : currentCal.get(Calendar.DAY_OF_MONTH);
		int hour  = date != null ? 7          : currentCal.get(Calendar.HOUR_OF_DAY);
		
		GregorianCalendar defaultCal = new GregorianCalendar(year, month, day);
		defaultCal.set(Calendar.HOUR_OF_DAY, hour + 1);
		return defaultCal.getTimeInMillis();
	}
	
	/**
	 * Maps type and new/edit to an analytics context: to-do types are checked first, then 12 and
	 * 36, then everything else. In the last group only a new type-0 event counts as adding a user
	 * event; a new event of another type, e.g. 15, reports USER_EVENT_EDIT.
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		if (UserEvent.UserEventType.isTodo(eventType)) {
			if (eventId == null)
				return OLLAAppContext.ADD_TO_DO;
			else
				return OLLAAppContext.DUE_DATE_EDIT; 
		}else if (eventType == 12 || eventType == 36) {
				if (eventId == null) 
					return OLLAAppContext.NEW_EXAM;
				else
					return OLLAAppContext.EXAM_EDIT;
		} else { // event
			if (eventType == 0 && eventId == null)
				return OLLAAppContext.ADD_USER_EVENT; 
			else
				return OLLAAppContext.USER_EVENT_EDIT;
		}
	}

	/**
	 * For an existing event, marks event, to-do and exam reminder notifications carrying this id
	 * as viewed, adding all three kinds whatever the event's type. New events add nothing.
	 */
	@Override
	protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> appViewedNotif) {
		if (eventId != null) {
			appViewedNotif.add(new Tuple2<>(NotificationType.APP_REMINDER_EVENT, eventId));
			appViewedNotif.add(new Tuple2<>(NotificationType.APP_REMINDER_TODO,  eventId));
			appViewedNotif.add(new Tuple2<>(NotificationType.APP_REMINDER_EXAM,  eventId));
		}
	}
	
	@Override
	public void initComponents(View v) {
		titleEditText       = (EditText) v.findViewById(R.id.subpage_user_event_title_edittext);
		
		descriptionEditText    = (TextView) v.findViewById(R.id.subpage_user_event_description_edittext);
		descriptionContainer   = v.findViewById(R.id.subpage_user_event_description_container);
		// Attached to the description row by updateViewVisibility only when the description is
		// editable; in read-only mode it just completes. The dialog callback writes the text only
		// when non-null, so a null result keeps the old description.
		descriptionClickListener = new ActionClickListener(OLLAAppAction.USER_EVENT_DESCRIPTION_CLICK) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback completionCallback) {
				if (readOnly) {
					completionCallback.complete();
					return;
				}
				
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
				.setPositiveButton(R.string.ok).setNegativeButton(R.string.cancel)
				.setTitle(R.string.edit_description)
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
				.setInputHint(R.string.add_notes)
				.setInputText(descriptionEditText.getText().toString())
				.setInputCallback(new ResultCallback<String>() {
					@Override
					public void result(@Nullable String newDescription) {
						if (newDescription != null)
							descriptionEditText.setText(newDescription);
					}
				}));
				// Completes right after the dialog is shown; the edited text arrives later through
				// the input callback.
				completionCallback.complete();
			}
		};
		
		allDayContainer = v.findViewById(R.id.subpage_user_event_all_day_container);
		allDayToggle = (OnOffOptionView) v.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);

		// The whole row, not just its text, opens the recurring page.
		View recurringButtonContainer  = v.findViewById(R.id.subpage_user_event_set_recuring_button_container);
		recurringText 		        = (TextView) v.findViewById(R.id.subpage_user_event_set_recuring_button);
		recurringContainer          = v.findViewById(R.id.subpage_user_event_recurring_container);
		reminderContainer           = v.findViewById(R.id.subpage_user_event_reminder_container);
		associatedCourseContainer   = v.findViewById(R.id.subpage_user_event_associated_school_course_container);
		associateCourseButton       = (Button) v.findViewById(R.id.new_todo_associate_school_course_button);
		// Default label; it is replaced by the course code when a course is picked or loaded.
		associateCourseButton.setText(R.string.associate_school_course);
		associateCourseButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
			@Override
			public void onClickImpl(View view, final @NonNull ClickCallback completionCallback) {
				// A null selection clears the course back to 0 and restores the default label.
				// Otherwise the course id and code are stored.
				openPage(new CourseSelectPage(mainView) {
					@Override
					protected void onCourseSelected(SchoolCourse schoolCourse) {
						if (schoolCourse == null) {
							courseId = 0;
							associateCourseButton.setText(R.string.associate_school_course);
						} else {
							courseId = schoolCourse.id;
							associateCourseButton.setText(schoolCourse.course_code);
						}
					}
				});
				completionCallback.complete();
			}
		});
		
		// Labels and values come from the two resource arrays; selectIndexForValue picks the entry
		// whose value matches.
		reminderSpinner = new SpinnerValueSelector(controller.getMainActivity(), v, R.id.subpage_user_event_reminder_spinner_container, R.id.subpage_user_event_reminder_spinner,
				R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED);
		// Edited events leave the spinner as is here, because populateFields later selects the
		// stored alert time.
		if (eventId == null) {
			// default reminder: one day before for todos and exams, one hour before otherwise
			if (UserEvent.UserEventType.isTodo(eventType) || eventType == 12) {
				reminderSpinner.selectIndexForValue(86400000);
			} else {
				reminderSpinner.selectIndexForValue(3600000);
			}
		}
		
		
		locationContainer = v.findViewById(R.id.subpage_user_event_select_location_container);
		
		// Created with no location; populateFields sets the event's location once it is loaded.
		locationSelector = new LocationSelector(mainView, this, v, R.id.subpage_user_event_select_location_view, null, null, null);
		
		recurringButtonContainer.setOnClickListener(new ActionClickListener(OLLAAppAction.RECURRING_OPTIONS_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback completionCallback) {
				// Hides the keyboard before opening the page. The page receives the current start
				// time and repetition, and its result goes through updateRecurrence, which checks
				// it against the start date.
				ViewUtils.hideKeyboard(controller.getMainActivity(), v);
				openPage(new RecurringTimePage(mainView, startDateSelector.getTimeMillis(), recurringTime){
					@Override
					protected void onTimeSelected(RecurringTimeInformationList recurringTime) {
						updateRecurrence(recurringTime);
					}
				});
				completionCallback.complete();
			}
		});
		
		deleteButton = v.findViewById(R.id.subpage_user_event_delete_button);
		// Its visibility is set in updateViewVisibility, which runs again once the event is loaded.
		if (!readOnly) {
			// userEvent and userCalendar are read when the button is clicked, so the check uses
			// whatever the load chain has stored by then.
			deleteButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback completionCallback) {
					deleteIfAllowed(mainView, UserEventEditPage.this, eventId, userEvent, userCalendar);
					completionCallback.complete();
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
		GregorianCalendar startCal;
		GregorianCalendar endCal;
		// With no start time, both ends sit on the calendar service's selected date, with start
		// one hour and end two hours after the current hour. E.g. at 14:20, start gets hour 15 and
		// end hour 16, both at minute 0.
		if (startTimeMillis == null) {
			int defaultStart = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 1;
			int defaultEnd   = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 2;
			
			CalendarDate date = controller.getModel().getCalendarService().getSelectedDate();
			startCal = new GregorianCalendar(date.year, date.month, date.day);
			startCal.set(Calendar.HOUR, defaultStart);
			
			endCal = new GregorianCalendar(date.year, date.month, date.day);
			endCal.set(Calendar.HOUR, defaultEnd);
		} else {
			// With a start time, the end falls on the same day one hour later at the same minute,
			// e.g. 09:15 gives 10:15. A 23:15 start gives hour 24, which rolls to 00:15 on the
			// next day.
			startCal = new GregorianCalendar();
			startCal.setTimeInMillis(startTimeMillis);
			
			endCal = new GregorianCalendar(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
			endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) + 1);
			endCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
		}

		startDateSelector = new StartDateSelector(controller.getMainActivity(), startCal, v);
		
		// The end-day button is kept separately so updateRecurrence can hide it while a repetition
		// supplies the end day.
		endDayButton = (Button) v.findViewById(R.id.component_date_selector_end_day_button);
		
		endDateSelector  = new EndDateSelector(controller.getMainActivity(), endCal, v);
		
		// Links the two selectors. onDatesChanged reruns updateRecurrence with the current
		// repetition, so a start moved past the repetition's last day drops the repetition.
		dateSelectorPair = new DatePickerLinker(startDateSelector, endDateSelector);
		dateSelectorPair.setListener(new DatePickerLinker.Listener() {
			@Override
			public void onStartDateChanged() {
			}
			
			@Override
			public void onDatesChanged() {
				if (recurringTime != null) {
					updateRecurrence(recurringTime);
				}
			}
		});
		
		endTimeContainer  = v.findViewById(R.id.subpage_user_event_end_time_container);
		
		// Event listeners 
		allDayListener = new CheckedChangeListener(OLLAAppAction.USER_EVENT_ALL_DAY_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback completionCallback) {
				startDateSelector.setTimeButtonVisible(!isChecked);
				endDateSelector.setTimeButtonVisible(!isChecked);
				dateSelectorPair.setTimeLinked(!isChecked);
				if (!isPopulating)
					completionCallback.complete();
			}
		};
		
		// Starts the load chain, which may be asynchronous; the fields are filled later by
		// populate.
		loadEvent();
		
		// Applies visibility for the state known now, with no loaded event or calendar yet.
		// populateFields runs it again after loading.
		updateViewVisibility();
	}

	/**
	 * Sets the course label even when userEvent is null, so a new event still gets a label, and
	 * then returns. For a loaded event it copies the fields under isPopulating, rebuilds the
	 * repetition, refreshes visibility and hides the wait view.
	 */
	private void populateFields(UserEvent userEvent, long alertTime_millis, String associatedCourseTxt) {
		associateCourseButton.setText(associatedCourseTxt);
		
		if (userEvent == null)
			return;
		
		isPopulating = true;
		
		this.userEvent = userEvent;
		// eventType is taken from the stored event before visibility is recomputed below.
		this.eventType = userEvent.type;
		allDayToggle.setChecked(userEvent.is_all_day);
		// Event times are stored in seconds; toCalendar multiplies them by 1000.
		startDateSelector.setCalendar(toCalendar(userEvent.start));
		endDateSelector.setCalendar(toCalendar(userEvent.end));
		titleEditText.setText(userEvent.title);
		descriptionEditText.setText(Utils.isStringNullOrEmpty(userEvent.description) ? "" : userEvent.description);
		// The millisecond alert time is cast to int for the spinner lookup, e.g. 3600000 stays
		// 3600000.
		reminderSpinner.selectIndexForValue((int)alertTime_millis);
		
		locationSelector.setLocation(userEvent.location, userEvent.latitude, userEvent.longitude);
		
		// Passing the rebuilt repetition through updateRecurrence also refreshes the recurring
		// text and the end selector.
		updateRecurrence(buildRecurrence(userEvent));
		
		updateViewVisibility();

		setWaitViewVisible(false);
		
		isPopulating = false;
	}
	
	/**
	 * Populates the fields with information from the userEvent and also registers it locally.
	 */
	final void populate(UserEvent userEvent, String associatedCourseTxt) {
		// Results that arrive after kill are dropped.
		if (isKilled)
			return;
		
		// alert_time is in seconds, so 3600 becomes 3600000 ms. With no event, -1 is passed, but
		// populateFields returns before it uses that value.
		long alertTime_millis = userEvent == null ? -1 : userEvent.alert_time * 1000L;
		populateFields(userEvent, alertTime_millis, associatedCourseTxt);
	}
	
	/**
	 * For all-day events, replaces the time with the value of Utils.getDayStartMillis plus one
	 * second. Other times pass through unchanged.
	 */
	private static long adjustAllDayMillis(long selectedTimeMillis, boolean allDay) {
		if (allDay) {
			return Utils.getDayStartMillis(selectedTimeMillis) + DateUtils.SECOND_IN_MILLIS;
		}
		return selectedTimeMillis;
	}

	/**
	 * Validates the form, computes start and end, then either saves only the reminder (events with
	 * user id 0), creates an event, or updates one. The early validation returns show a dialog and
	 * do not call the completion callback.
	 */
	@Override
	protected void actionValidateButton(@NonNull ClickCallback completionCallback) {
		if (isKilled)
			return;
		
		// An empty title stops the save with a dialog.
		if (titleEditText.getText().length() == 0) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.title_cannot_be_empty));
			return;
		}
		
		// Types 8 and 12 made by a user cannot be saved without a course.
		if ((eventType == 8 || eventType == 12) && !(userEvent != null && userEvent.user_id == 0)) {
			// courseId 0 counts as no course, the same as null.
			if (courseId == null || courseId == 0) {
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.you_must_select_a_course));
				return;
			}
		}
		
		final boolean isAllDay = allDayToggle.isChecked();
		
		// This local shadows the constructor's start-time field; from here on it holds the
		// adjusted start from the selector.
		long startTimeMillis = adjustAllDayMillis(startDateSelector.getTimeMillis(), isAllDay);
		
		List<RecurringTimeInformation> recurringTimeInfo;
		long endTimeMillis;
		// To-do types have no separate end and no repetition: the end equals the start.
		if (UserEvent.UserEventType.isTodo(eventType)) {
			recurringTimeInfo = null;
			endTimeMillis = startTimeMillis;
		} else if (recurringTime == null) {
			// Without a repetition, the end comes from the end selector as is.
			endTimeMillis = endDateSelector.getTimeMillis();
			recurringTimeInfo = null;
		} else {
			// With a repetition, the event's end is the repetition's last day at the end
			// selector's hour and minute. E.g. a last day starting at midnight with the end
			// selector at 10:30 gives 10:30 on that day. The repetition info itself is built from
			// the first occurrence's start and end, in seconds.
			GregorianCalendar gregorianCal = new GregorianCalendar();
			gregorianCal.setTimeInMillis(recurringTime.endDayStartTimeMillis);
			gregorianCal.set(Calendar.HOUR_OF_DAY, endDateSelector.getHour());
			gregorianCal.set(Calendar.MINUTE, endDateSelector.getMinute());
			endTimeMillis = gregorianCal.getTimeInMillis();
			
			long recurringStartTime = Utils.millisToSeconds(startTimeMillis);
			long recurringEndTime = Utils.millisToSeconds(endDateSelector.getTimeMillis());
			recurringTimeInfo = recurringTime.toUserEventRecuringTimeInformationList(recurringStartTime, recurringEndTime);
		}
		// The all-day adjustment is applied to the end after a branch has chosen it, in every
		// case.
		endTimeMillis = adjustAllDayMillis(endTimeMillis, isAllDay);
	
		
		if (userEvent != null && userEvent.user_id == 0) { // only the reminder is saved for events without a user id
			// Without an id there is nothing to update, but the page still closes.
			if (eventId != null) {
				controller.getModel().getUserEventService().updateUserEvent(new UserEventUpdateRequest(eventId).setAlertTime(reminderSpinner.getSelectedValue()));
			}
			
			closeSubPage();
			completionCallback.complete();
			return;
		}
		
		
		// The wait view stays up until the request callback. A null result hides it and keeps the
		// page open; a non-null result closes the page.
		setWaitViewVisible(true);
		if (userEvent == null) {
			// No loaded event means create. courseId is sent as is, which is 0 when none was
			// chosen.
			controller.getModel().getUserEventService().createUserEvent(new UserEventCreateRequest(eventType, titleEditText.getText().toString(), startTimeMillis, endTimeMillis)
			.setAllDay(isAllDay)
			.setDescription(descriptionEditText.getText().toString())
			.setRecurringTimeInfo(recurringTimeInfo)
			.setAlertTime(reminderSpinner.getSelectedValue())
			.setLocationName(locationSelector.getLocationName())
			.setLatitude(locationSelector.getLatitude())
			.setLongitude(locationSelector.getLongitude())
			.setCourseId(courseId)
			.setCallback(new ResultCallback<UserEvent>() {
				@Override
				public void result(@Nullable UserEvent userEvent) {
					setWaitViewVisible(false);
					if (userEvent == null)
						return;
					
					closeSubPage();
				}
			}));
		} else {
			// Types 36 and 3 pass null instead of a course id; every other type passes courseId,
			// or 0 when it is null.
			Integer courseIdToSend = null;
			if (eventType != 36 && eventType != 3)
				courseIdToSend = courseId == null ? 0 : courseId;
			
			controller.getModel().getUserEventService().updateUserEvent(new UserEventUpdateRequest(userEvent.id)
				.setTitle(titleEditText.getText().toString())
				.setDescription(descriptionEditText.getText().toString())
				.setAllDay(isAllDay)
				.setStartTime(startTimeMillis)
				.setEndTime(endTimeMillis)
				.setAlertTime(reminderSpinner.getSelectedValue())
				.setRecurringTimeInfo(recurringTimeInfo)
				.setLocationName(locationSelector.getLocationName())
				.setLatitude(locationSelector.getLatitude())
				.setLongitude(locationSelector.getLongitude())
				.setCourseId(courseIdToSend)
				.setCallback(new ResultCallback<UserEvent>() {
				@Override
				public void result(@Nullable UserEvent userEvent) {
					setWaitViewVisible(false);
					if (userEvent == null)
						return;
					
					closeSubPage();
				}
			}));
		}
		
		// Called right after the request is sent, before its result arrives.
		completionCallback.complete();
	}
	
	/**
	 * Stores the new repetition and redraws its row. wasToggled is true only when the value
	 * changes between null and non-null; replacing one list with another leaves the end selector
	 * alone.
	 */
	private void updateRecurrence(@Nullable RecurringTimeInformationList recurringTime) {
		boolean wasToggled = (recurringTime == null && this.recurringTime != null)
				|| (recurringTime != null && this.recurringTime == null);
		
		this.recurringTime = recurringTime;
		
		Resources res = mainView.getHost().getMainActivity().getResources();
		// Turning repetition off puts the end on the start day, one hour after the start at the
		// same minute, e.g. a 09:15 start gives a 10:15 end.
		if (this.recurringTime == null) {
			recurringText.setText(res.getText(R.string.set_recurring));
			endDayButton.setVisibility(View.VISIBLE);
			if (wasToggled) { //was selected before then unselected
				int hour = startDateSelector.getHour();
				int min = startDateSelector.getMinute();
				
				GregorianCalendar gregorianCal = new GregorianCalendar();
				gregorianCal.setTimeInMillis(startDateSelector.getTimeMillis());
				gregorianCal.set(Calendar.DAY_OF_MONTH, startDateSelector.getDay());
				gregorianCal.set(Calendar.HOUR_OF_DAY, hour+1);
				gregorianCal.set(Calendar.MINUTE, min);
				endDateSelector.setCalendar(gregorianCal);
			}
		} else {
			String daysList = "";
			String repeatUntilText = "";
			
			// A start after the repetition's last day cannot repeat, so a dialog is shown and the
			// method recurses with null. Since the field already holds the list, that call counts
			// as switching off and resets the end.
			if (startDateSelector.getTimeMillis() > this.recurringTime.endDayStartTimeMillis) {
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.date_change_removed_repetition));
				updateRecurrence(null);
				return;
			}
			
			// The end day now comes from the repetition, so the end-day button is hidden while
			// keeping its space.
			endDayButton.setVisibility(View.INVISIBLE);
			// Switching on moves the end to the start day at the end selector's hour and minute.
			if(wasToggled) { // was not selected before and now it's selected
				int hour = endDateSelector.getHour();
				int min = endDateSelector.getMinute();
				
				GregorianCalendar gregorianCal = new GregorianCalendar();
				gregorianCal.setTimeInMillis(startDateSelector.getTimeMillis());
				gregorianCal.set(Calendar.DAY_OF_MONTH, startDateSelector.getDay());
				gregorianCal.set(Calendar.HOUR_OF_DAY, hour);
				gregorianCal.set(Calendar.MINUTE, min);
				// An end hour before the start's (an event past midnight) ends on the next day.
				if (gregorianCal.getTimeInMillis() < startDateSelector.getTimeMillis()) gregorianCal.add(Calendar.DAY_OF_MONTH, 1);
				endDateSelector.setCalendar(gregorianCal);
			}
			
			daysList = recurringTime == null ? "" : RETimeFormatter.getDaysListToString(res, recurringTime.selectedDaysOfWeek);
			String startDate = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startDateSelector.getTimeMillis()));
			repeatUntilText  = (recurringTime != null ? RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(recurringTime.endDayStartTimeMillis)) : "");
			
			// The row shows two lines: "start date - last date", then the repeats-every label
			// followed by the selected weekdays.
			String repeatsEveryText = res.getText(R.string.repeats_every) + " " + daysList;
			repeatUntilText        = startDate + " - " + repeatUntilText;
			
			recurringText.setText(repeatUntilText + "\n" + repeatsEveryText);
		}
	}
	
	/**
	 * True only for a loaded event with an id, a non-zero user_id, and a calendar that is absent
	 * or not an integration calendar. E.g. user_id 0 gives false whatever the calendar, while
	 * user_id 5 with a null calendar gives true.
	 */
	static boolean canDeleteEvent(@Nullable Integer eventId, @Nullable UserEvent userEvent, @Nullable UserCalendar userCalendar) {
		if (eventId == null || userEvent == null)
			return false;
		
		return (userEvent.user_id != 0 || userEvent.calendar_id != 0) && userEvent.user_id != 0
				&& (userCalendar == null || !UserCalendar.isIntegrationCalendar(userCalendar.type));
	}

	/**
	 * Applies the same test as canDeleteEvent and, when it passes, asks for confirmation through
	 * deleteEvent; otherwise it does nothing. It takes the page as a parameter, so it works with
	 * any SubPage.
	 */
	static void deleteIfAllowed(@NonNull MainViewManager mainView, @NonNull SubPage subPage, @Nullable Integer eventId, @Nullable UserEvent userEvent, @Nullable UserCalendar userCalendar) {
		if (eventId == null || userEvent == null)
			return;
		
		if ((userEvent.user_id != 0 || userEvent.calendar_id != 0) && userEvent.user_id != 0
				&& (userCalendar == null || !UserCalendar.isIntegrationCalendar(userCalendar.type))) {
			deleteEvent(mainView, subPage, userEvent);
		}
	}
	
	/**
	 * Shows a confirm dialog, and only the positive button runs the delete. The delete shows the
	 * wait view on the given page and closes the page when the service reports true; false hides
	 * the wait view and leaves the page open.
	 */
	private static void deleteEvent(@NonNull MainViewManager mainView, final @NonNull SubPage subPage, @Nullable final UserEvent userEvent) {
		if (userEvent == null)
			return;
		
		final Runnable deleteRunnable = new Runnable() {
			@Override
			public void run() {
				subPage.setWaitViewVisible(true); //visible
				mainView.getHost().getModel().getUserEventService().deleteUserEvent(userEvent.id, new ResultCallback2<Boolean>() {
					@Override
					public void result(@NonNull Boolean objs) {
						subPage.setWaitViewVisible(false);
						if (objs)
							subPage.closeSubPage(); //go back to previous page
					}
				});
			}
		};
		
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(mainView.getHost().getMainActivity())
						.setMessage(R.string.delete_question)
						.setPositiveButton(R.string.delete)
						.setNegativeButton(R.string.no)
						.setPositiveAction(deleteRunnable));
	}

	/**
	 * Turns the event's repetition entries into a weekday set, with the event's end converted from
	 * seconds to ms as the repetition's end. Each entry's day code is mapped through
	 * UserEvent.getGregorianCodeFromDayCode. Repeated days set the same flag again, and codes
	 * matching no weekday are ignored. An empty list gives null, meaning no repetition.
	 */
	private RecurringTimeInformationList buildRecurrence(UserEvent event) {
		if (event == null)
			return null;
		
		List<RecurringTimeInformation> ti = event.recurring_time_info;
		
		if (ti.isEmpty())
			return null;
		
		long endTime = event.end * 1000L;
		
		boolean monday = false;
		boolean tuesday = false;
		boolean wednesday = false;
		boolean thursday = false;
		boolean friday = false;
		boolean saturday = false;
		boolean sunday = false;
		
		for (RecurringTimeInformation recurringTime_info : ti) {
			if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.MONDAY)
				monday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.TUESDAY)
				tuesday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.WEDNESDAY)
				wednesday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.THURSDAY)
				thursday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.FRIDAY)
				friday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.SATURDAY)
				saturday = true;
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTime_info.recurring_day_of_week) == Calendar.SUNDAY)
				sunday = true;
		}
		
		return new RecurringTimeInformationList(endTime, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
	}
	
	@Override
	protected int getTitleStringResId() {
		// The header reads "loading" until updateHeaderAndCourse sets the real title.
		return R.string.loading;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_event_edit;
	}
	
	@Override
	public void kill() {
		isKilled = true;
		
		// locationSelector is still null when the page is killed before initComponents, leaving
		// nothing to dispose.
		if (locationSelector == null)
			return;
		
		locationSelector.dispose();
	}
	
	/**
	 * Converts seconds to a calendar. unixTime is long, so the product with 1000 is computed in
	 * long and does not overflow int.
	 */
	private GregorianCalendar toCalendar(long unixTime) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(unixTime * 1000);
		return calendar;
	}

	/**
	 * Computes one set of flags per case and applies them all at the end. Events with user id 0
	 * are handled first, whatever their type. Otherwise the type decides, and integration
	 * calendars turn editable rows read-only.
	 */
	private void updateViewVisibility() {
		boolean isIntegrationCalendar = userCalendar != null && UserCalendar.isIntegrationCalendar(userCalendar.type);
		
		boolean isRecurrrenceVisible = !readOnly;
		boolean isReminderSpinnerEnabled = !isIntegrationCalendar;
		// A location counts if either coordinate is non-zero or the trimmed name is non-empty.
		boolean hasLocationInfo = userEvent != null && (userEvent.latitude != 0.0 ||
				userEvent.longitude != 0.0 ||
				!Utils.isTrimmedStringNullOrEmpty(userEvent.location));
		boolean isDescriptionEmpty = Utils.isStringNullOrEmpty(descriptionEditText.getText().toString());
		boolean isValidateButtonVisible = !readOnly && !isIntegrationCalendar;
		
		boolean isTitleEnabled                 ;
		boolean isAllDayVisible                ;
		boolean isAllDayEnabled                ;
		boolean isDateEnabled                  ;
		boolean isEndTimeVisible               ;
		boolean isDescriptionEnabled           ;
		boolean isDescriptionVisible           ;
		boolean isLocationSelectorEnabled      ;
		boolean isLocationSelectorVisible      ;
		boolean isRecurrenceEnabled            ; 
		boolean isAssociateCourseButtonEnabled ;
		boolean isAssociateCourseViewVisible   ; 
		
		final boolean isExternalEvent = (userEvent != null && userEvent.user_id == 0); 
		// Events with user id 0 are shown read-only: location and description appear only when
		// they have content, and all-day appears only when it is set on a non-to-do event.
		if (isExternalEvent) 
		{
			isTitleEnabled                 = false;
			isDescriptionEnabled           = false;
			isLocationSelectorEnabled      = false;
			isLocationSelectorVisible 	   = hasLocationInfo;
			isAllDayEnabled                = false;
			isAllDayVisible                = !UserEvent.UserEventType.isTodo(eventType) && userEvent.is_all_day;  
			isDateEnabled                  = false;
			isEndTimeVisible               = !UserEvent.UserEventType.isTodo(eventType);
			isDescriptionVisible           = !isDescriptionEmpty;
			
			isRecurrenceEnabled            = false;
			isAssociateCourseButtonEnabled = false;
			isAssociateCourseViewVisible   = false;
			
		} else {
			// Type 12 is editable unless its calendar is an integration calendar. Repetition is
			// hidden, and the course button is locked when a course was given at creation.
			if (eventType == 12) {
				isTitleEnabled                 = !isIntegrationCalendar;
				isDescriptionEnabled           = !isIntegrationCalendar;
				isLocationSelectorEnabled      = !isIntegrationCalendar;
				isDescriptionVisible           = !isDescriptionEmpty || !isIntegrationCalendar;
				isAllDayEnabled                = !isIntegrationCalendar;
				isAllDayVisible                = true;
				isDateEnabled                  = !isIntegrationCalendar;
				isEndTimeVisible               = true;
				isLocationSelectorVisible      = true;
				
				isRecurrenceEnabled            = false;
				isAssociateCourseButtonEnabled = !isIntegrationCalendar && initialCourseId == null;
				isAssociateCourseViewVisible   = true;
			} else if (eventType == 36) {
				isTitleEnabled                 = false;
				isDescriptionEnabled           = false;
				isLocationSelectorVisible      = hasLocationInfo;
				isLocationSelectorEnabled      = false;
				isDescriptionVisible           = !isDescriptionEmpty;
				isAllDayEnabled                = false;
				isAllDayVisible                = true;
				isDateEnabled                  = false;
				isEndTimeVisible               = true;
				
				isRecurrenceEnabled            = false;
				isAssociateCourseButtonEnabled = false;
				isAssociateCourseViewVisible   = true;
			} else if (eventType == 3) {
				isTitleEnabled                 = false;
				isDescriptionEnabled           = false;
				isLocationSelectorVisible      = hasLocationInfo;
				isLocationSelectorEnabled      = false;
				isDescriptionVisible           = !isDescriptionEmpty;
				isAllDayEnabled                = false;
				isAllDayVisible                = true;
				isDateEnabled                  = false;
				isEndTimeVisible               = true;
				
				isRecurrenceEnabled            = false;
				isAssociateCourseButtonEnabled = false;
				isAssociateCourseViewVisible   = false;
			} else if(UserEvent.UserEventType.isTodo(eventType)){ // todo event
				isTitleEnabled                 = !isIntegrationCalendar;
				isDescriptionEnabled           = !isIntegrationCalendar;
				isLocationSelectorVisible      = false; 
				isLocationSelectorEnabled      = false;
				isDescriptionVisible           = !isDescriptionEmpty || !isIntegrationCalendar;
				isAllDayEnabled                = false;
				isAllDayVisible                = false;
				isDateEnabled                  = !isIntegrationCalendar;
				isEndTimeVisible               = false;
				
				isRecurrenceEnabled            = false;
				isAssociateCourseButtonEnabled = !isIntegrationCalendar && initialCourseId == null;
				// For a loaded to-do, the course row is offered only when its type is 8.
				isAssociateCourseViewVisible   = userEvent == null || userEvent.type == 8;
			} else if (eventType == 15) {
				isTitleEnabled                 = false;
				isDescriptionEnabled           = false;
				isLocationSelectorVisible      = false;
				isLocationSelectorEnabled      = false;
				isDescriptionVisible           = false;
				isAllDayEnabled                = false;
				isAllDayVisible                = false;
				isDateEnabled                  = false;
				isEndTimeVisible               = true;
				isRecurrrenceVisible           = false;
				isValidateButtonVisible        = false;
				
				isRecurrenceEnabled            = false;
				isAssociateCourseButtonEnabled = false;
				isAssociateCourseViewVisible   = true;
			} else { // all other events
				isTitleEnabled                 = !isIntegrationCalendar;
				isDescriptionEnabled           = !isIntegrationCalendar;
				isLocationSelectorVisible      = true;
				isLocationSelectorEnabled      = !isIntegrationCalendar;
				isDescriptionVisible           = !isDescriptionEmpty || !isIntegrationCalendar;
				isAllDayEnabled                = !isIntegrationCalendar;
				isAllDayVisible                = true;
				isDateEnabled                  = !isIntegrationCalendar;
				isEndTimeVisible               = true;
				
				isRecurrenceEnabled            = !isIntegrationCalendar;
				isAssociateCourseButtonEnabled = false;
				isAssociateCourseViewVisible   = false;
			}
		}
		
		// Editable titles get a fixed one-line height. Read-only titles wrap over several lines at
		// content height, so long text is shown in full.
		ViewGroup.LayoutParams layoutParams = titleEditText.getLayoutParams();
		if (isTitleEnabled) {
			titleEditText.setEnabled(true);
			titleEditText.setSingleLine(true);
			layoutParams.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		}else {
			titleEditText.setEnabled(false);
			titleEditText.setSingleLine(false);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		titleEditText.setLayoutParams(layoutParams);

		// The reminder row follows isRecurrrenceVisible, which is false only for read-only pages
		// and type 15.
		reminderContainer.setVisibility(isRecurrrenceVisible ? View.VISIBLE : View.GONE);
		reminderSpinner.setEnabled(isReminderSpinnerEnabled);

		recurringContainer.setVisibility(isRecurrenceEnabled ? View.VISIBLE : View.GONE);
		// The course row shows when the case allows it and either the button is usable or a course
		// is set. E.g. a locked button with courseId 0 hides the row, while courseId 42 shows it.
		// A null courseId also counts as set here.
		associatedCourseContainer.setVisibility(isAssociateCourseViewVisible && (isAssociateCourseButtonEnabled || !Integer.valueOf(0).equals(courseId)) ? View.VISIBLE : View.GONE); 
		associateCourseButton.setEnabled(isAssociateCourseButtonEnabled);
		
		if (isLocationSelectorVisible) {
			locationContainer.setVisibility(View.VISIBLE);
			locationSelector.setEditable(isLocationSelectorEnabled);
		} else 
			locationContainer.setVisibility(View.GONE);
		
		// The all-day listener is attached only here, so a hidden toggle never gets it.
		if (isAllDayVisible) {
			allDayContainer.setVisibility(View.VISIBLE);
			allDayToggle.setEnabled(isAllDayEnabled);
			allDayToggle.setOnCheckedChangeListener(allDayListener);
		} else 
			allDayContainer.setVisibility(View.GONE);

		startDateSelector.setEnabled(isDateEnabled);
		endDateSelector.setEnabled(isDateEnabled);
		endTimeContainer.setVisibility(isEndTimeVisible ? View.VISIBLE : View.GONE);

		descriptionContainer.setVisibility(isDescriptionVisible ? View.VISIBLE : View.GONE);
		// Editable descriptions get a light background and open the edit dialog on click;
		// read-only ones get a transparent background and no click listener.
		if (isDescriptionVisible) {
			if (isDescriptionEnabled)
				OLLRFBGDrawable.createSquareLightBgNoBorder(descriptionContainer);
			else
				descriptionContainer.setBackgroundResource(R.color.transparent);
			descriptionContainer.setOnClickListener(isDescriptionEnabled ? descriptionClickListener : null);
		}
		
		// The delete button needs both a writable page and canDeleteEvent; this overrides the
		// initial visibility set in initComponents.
		deleteButton.setVisibility(!readOnly && canDeleteEvent(eventId, userEvent, userCalendar) ? View.VISIBLE : View.GONE);
		setValidateButtonVisible(isValidateButtonVisible);
	}
	
	/**
	 * Created in initComponents and attached to the description row by updateViewVisibility only
	 * when the description is editable.
	 */
	private ActionClickListener descriptionClickListener;
	
	/**
	 * New events skip fetching and continue with the constructor's userEvent, which every
	 * delegating constructor sets to null. Edited events are fetched by id only when no event was
	 * passed in.
	 */
	private void loadEvent() {
		if (eventId == null) {
			setWaitViewVisible(false);
			
			loadCalendarThenPopulate(userEvent);
		} else {
			if (userEvent == null) {
				controller.getModel().getCalendarService().getUserEvent(eventId, new ResultCallback<UserEvent>() {
					@Override
					public void result(@Nullable UserEvent userEvent) {
						loadCalendarThenPopulate(userEvent);
					}
				});
			} else {
				loadCalendarThenPopulate(userEvent);
			}
		}
	}
	
	/**
	 * A null event skips the calendar lookup and leaves userCalendar null. Otherwise the calendar
	 * is stored before populating, so updateViewVisibility can see it.
	 */
	private void loadCalendarThenPopulate(final @Nullable UserEvent userEvent) {
		if (userEvent == null) {
			populateOnUiThread(null);
		} else {
			controller.getModel().getCalendarService().getUserCalendar(userEvent.calendar_id, new ResultCallback<UserCalendar>() {
				@Override
				public void result(@Nullable UserCalendar result) {
					userCalendar = result;
					populateOnUiThread(userEvent);
				}
			});
		}
	}
	
	/**
	 * Posts the rest of the chain to the UI thread because it changes views;
	 * Activity.runOnUiThread runs it at once when the caller is already on that thread.
	 */
	private void populateOnUiThread(final @Nullable UserEvent userEvent) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateHeaderAndCourse(userEvent);
			}
		});
	}
	
	/**
	 * Picks the header, title hint and start label from eventType for new events, or from the
	 * loaded event's type for edits; types 13 and 8 label the start as a due date. It then
	 * resolves the course id and continues to populate, going through CourseLoadedCallback when a
	 * course must be loaded.
	 */
	private void updateHeaderAndCourse(@Nullable UserEvent event) {
		if (eventId == null) {
			if (eventType == 12) {
				setTitleComponentText(R.string.new_exam_and_quiz);
				titleEditText.setHint(R.string.exam_and_quiz_title);
				startDateSelector.setTitle(R.string.start_time);
			} else if (eventType == 13) {
				setTitleComponentText(R.string.new_due_date);
				titleEditText.setHint(R.string.due_date_title);
				startDateSelector.setTitle(R.string.due_date);
			} else if (eventType == 8) {
				setTitleComponentText(R.string.new_assignment);
				titleEditText.setHint(R.string.assignment_title);
				startDateSelector.setTitle(R.string.due_date);
			} else {
				setTitleComponentText(R.string.new_event);
				titleEditText.setHint(R.string.event_title);
				startDateSelector.setTitle(R.string.start_time);
			}
		} else {
			// An id whose event failed to load gets the generic details labels.
			if (event == null) {
				setTitleComponentText(R.string.event_details);
				titleEditText.setHint(R.string.event_title);
				startDateSelector.setTitle(R.string.start_time);
			} else {
				if (event.type == 12) {
					setTitleComponentText(R.string.edit_exam_and_quiz);
					titleEditText.setHint(R.string.exam_and_quiz_title);
					startDateSelector.setTitle(R.string.start_time);
				} else if (event.type == 13) {
					setTitleComponentText(R.string.edit_due_date);
					titleEditText.setHint(R.string.due_date_title);
					startDateSelector.setTitle(R.string.due_date);
				} else if (event.type == 8) {
					setTitleComponentText(R.string.edit_assignment);
					titleEditText.setHint(R.string.assignment_title);
					startDateSelector.setTitle(R.string.due_date);
				} else {
					setTitleComponentText(R.string.edit_event);
					titleEditText.setHint(R.string.event_title);
					startDateSelector.setTitle(R.string.start_time);
				}
			}
		}
		
		
		// New to-do or type-12 events keep a preselected courseId. Loaded to-do, 12 or 15 events
		// take their course from extra_id, and type 36 from ref_id; any other case gives 0. E.g. a
		// loaded type 12 with extra_id 42 loads course 42, while type 36 with ref_id 0 stays 0.
		int courseIdToSend = 0;
		if (event == null) {
			if (UserEvent.UserEventType.isTodo(eventType) || eventType == 12) {
				if(courseId != null && courseId != 0) {
					courseIdToSend = courseId;
				}
			}
		} else 
			if ((UserEvent.UserEventType.isTodo(event.type) || event.type == 12 || event.type == 15) && event.extra_id != 0) {
				courseIdToSend = event.extra_id;
			} else if (event.type == 36) {
				if (event.ref_id != 0)
					courseIdToSend = event.ref_id;
			}
		
		// Overwrites courseId, so a new event of any other type ends with 0 even if
		// initialCourseId was given.
		this.courseId = courseIdToSend;
		
		// Default label, also used when the course fails to load.
		final String associatedCourseTxt = controller.getMainActivity().getString(R.string.associate_school_course);
		if (courseIdToSend == 0) {
			populate(event, associatedCourseTxt);
		} else {
			controller.getModel().getCalendarService().loadCourse(courseIdToSend, new CourseLoadedCallback(this, associatedCourseTxt, event));
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// Opens the keyboard on the title only for a brand-new event.
		if (userEvent == null && eventId == null)
			ViewUtils.showKeyboard(controller.getMainActivity(), titleEditText);
	}
	
	/**
	 * Static class that holds the page in a field. On result it uses the course code, or the
	 * default label when the load returns null, and hands control back to populate, which ignores
	 * it if the page was killed.
	 */
	private static class CourseLoadedCallback extends ResultCallback<SchoolCourse>{
		private UserEventEditPage eventEditPage;
		private final String offlineAssociatedCourseTxt;
		private final UserEvent userEvent;
		
		public CourseLoadedCallback(UserEventEditPage eventEditPage, String offlineAssociatedCourseTxt, UserEvent userEvent) {
			this.eventEditPage = eventEditPage;
			this.offlineAssociatedCourseTxt = offlineAssociatedCourseTxt;
			this.userEvent = userEvent;
		}
		
		@Override
		public void result(@Nullable SchoolCourse result) {
			String associatedCourseTxt = result == null ? offlineAssociatedCourseTxt : result.course_code;
			eventEditPage.populate(userEvent, associatedCourseTxt);
		}
	}
}
