package com.dravizo.controller.service.reminder;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Contains all the useful information of a reminder.
 *
 */
public abstract class AbstractReminderInfo {

	/**
	 * Negative, so a request code of reminderId * reminderType keeps a different sign from the
	 * same id with a positive type.
	 */
	public static final int REMINDER_TYPE_SCHOOL_COURSE_TIME = -1;
	public static final int REMINDER_TYPE_USER_EVENT = 1;
	public static final int REMINDER_TYPE_USER_TODO = 2;
	public static final int REMINDER_TYPE_EXAM = 3;
	public static final int REMINDER_TYPE_CAMPUS_EVENT = 4;
	
	
	/**
	 * Contains the event id or the task id
	 */
	public final int reminderId;
	
	/**
	 * Contains the type of reminder, which can be
	 * REMINDER_TYPE_SCHOOL_COURSE_TIME if this is a reminder for a course time slot (similar to recurring event)
	 * REMINDER_TYPE_USER_EVENT if this is a reminder for a user event
	 * REMINDER_TYPE_USER_TODO this is a reminder for a user task
	 * REMINDER_TYPE_EXAM if this is a reminder for an exam
	 * REMINDER_TYPE_CAMPUS_EVENT if this is a reminder for an event that's on campus
	 */
	public final int reminderType;
	
	/**
	 * The reminder's title
	 */
	public final String title;
	
	/**
	 * The reminder's message
	 */
	public final String message;
	
	/**
	 * The initial alert time of the reminder (in millis)
	 */
	private final long initialAlertTimeMillis;
	
	/**
	 * Package-private, so only subclasses in this package can build reminders.
	 */
	AbstractReminderInfo(int reminderId, int reminderType, String title, String message, long initialAlertTimeMillis){
		super();
		this.reminderId = reminderId;
		this.reminderType = reminderType;
		this.title = title;
		this.message = message;
		this.initialAlertTimeMillis = initialAlertTimeMillis;
	}
	
	/**
	 * @param userEvent
	 * @return the reminderType for the given user event, will be one of the REMINDER_TYPE_* constants
	 */
	public static int getReminderTypeFromUserEvent(@NonNull UserEvent userEvent){
		return getReminderTypeFromUserEventType(userEvent.type);
	}
	
	/**
	 * @param eventType
	 * @return the reminderType for the given user event type, will be one of the REMINDER_TYPE_* constants
	 */
	public static int getReminderTypeFromUserEventType(int eventType){
		
		if(UserEvent.UserEventType.isTodo(eventType)){
			return REMINDER_TYPE_USER_TODO;
		}
		// user event types 12 and 36 are exams, 3 is a campus event
		else if(eventType == 12 || eventType == 36){
			return REMINDER_TYPE_EXAM;
		}
		else if(eventType == 3){
			return REMINDER_TYPE_CAMPUS_EVENT;
		}
		else{
			// Every other event type, including unknown ones, falls back to a plain user event
			// reminder.
			return REMINDER_TYPE_USER_EVENT;
		}
	}
	
	
	/**
	 * @return true if the event is not a one shot reminder, otherwise false
	 */
	public abstract boolean isRecurring();
	
	/**
	 * @return an adequate equivalent string representation of the recurring time information quadruplet list
	 */
	public abstract String getRecurringTimeInfoListString();
	
	/**
	 * @return the start time in millis if the reminder is not recurring, otherwise it's ignored
	 */
	public abstract long getStartTimeMillis();
	
	/**
	 * @return the initial alert time of the reminder (in millis)
	 */
	public long getInitialAlertTimeMillis(){
		return this.initialAlertTimeMillis;
	}
	
	
	
	
}
