package com.dravizo.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravizo.controller.service.reminder.ReminderManager;

/**
 * Receives the reminder alarms the ReminderManager registers in the AlarmManager and hands them
 * back to it, which shows the reminder notification and registers the next occurrence.
 */
public class OnAlarmEventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ReminderManager.getInstance(context.getApplicationContext()).alarmEventReceived(intent);
	}
	
}
