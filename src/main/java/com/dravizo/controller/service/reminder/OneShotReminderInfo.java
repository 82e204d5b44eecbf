package com.dravizo.controller.service.reminder;

/**
 * A reminder that rings once (ex: a single user event, a todo).
 */
public class OneShotReminderInfo extends AbstractReminderInfo {
	
	/**
	 * The time the reminder rings (in millis)
	 */
	private final long startTimeMillis;
	
	
	public OneShotReminderInfo(int reminderId, int reminderType, String title, String message, long startTimeMillis, long initialAlertTimeMillis) {
		super(reminderId, reminderType, title, message, initialAlertTimeMillis);
		this.startTimeMillis = startTimeMillis;
	}
	
	@Override
	public boolean isRecurring() {
		return false;
	}
	
	@Override
	public String getRecurringTimeInfoListString() {
		// a one shot reminder has no recurring time information
		return "";
	}
	
	@Override
	public long getStartTimeMillis() {
		return this.startTimeMillis;
	}
	
}
