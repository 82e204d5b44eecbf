package com.dravizo.controller.service.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.controller.receiver.OnAlarmEventReceiver;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple4NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ReminderManager {

	private static final String DB_FILENAME = "reminders.db";
	
	private static final String INTENT_EXTRA_REMINDER_ID_KEY = "id";
	private static final String INTENT_EXTRA_REMINDER_TYPE_KEY = "type";
	private static final String INTENT_EXTRA_RECURRING_KEY = "recurring";
	private static final String INTENT_EXTRA_RECURRING_TIME_INFO = "recurringTimeInfo";
	private static final String INTENT_EXTRA_TIME_KEY = "time";
	private static final String INTENT_EXTRA_TITLE_KEY = "title";
	
	@SuppressLint("StaticFieldLeak")
	private static ReminderManager currentInstance;
	
	/**
	 * @param context the parameter app context
	 * @return the singleton instance of this class
	 */
	@NonNull
	public static ReminderManager getInstance(@NonNull Context context){
		// Double-checked locking; the first check avoids locking once the instance exists.
		if(currentInstance != null){
			return currentInstance;
		}
		synchronized (ReminderManager.class) {
			if(currentInstance != null){
				return currentInstance;
			}
			// The first context passed is kept; later calls ignore their context argument.
			currentInstance = new ReminderManager(context);
		}
		return currentInstance;
	}
	
	@NonNull
	private Context appContext;
	
	private final AlarmManager alarmManager;
	
	private final ReminderDBHelper databaseHelper;
	
	private int userId;
	
	/**
	 * @param context the app context
	 */
	private ReminderManager(@NonNull Context context){
		this.appContext = context;
		
		// Read before the alarms are rebuilt below, since every query filters on this user id.
		this.userId = SessionManager.getUserId(SessionManager.readCurrentUser(this.appContext));
		
		String dbPath = this.appContext.getFilesDir().getAbsolutePath() + File.separator + DB_FILENAME;
		this.databaseHelper = new ReminderDBHelper(this.appContext, dbPath);
		
		this.alarmManager = (AlarmManager) this.appContext.getSystemService(Context.ALARM_SERVICE);
		
		// we add the reminder related to the events in the db to alarm manager service
		this.addAllRemindersFromDB();

	}
	
	
	/**
	 * Creates a new alarm intent to be used with pending alarm intents
	 * 
	 * @param context the parameter app context
	 * @return a new Intent
	 */
	private static Intent createAlarmReceiverIntent(@NonNull Context context){
		return new Intent(context, OnAlarmEventReceiver.class);
	}
	
	/**
	 * Read all the reminders from the DB and add them
	 * to the AlarmManager so that we can receive an intent when time comes.
	 */
	private void addAllRemindersFromDB(){
		for(AbstractReminderInfo info : this.readRemindersFromDBRun()){
			this.scheduleReminderInAlarmService(info);
		}
	}
	
	/**
	 * Adds the given AbstractReminderInfo to the DB
	 * @param info the reminder info to add
	 */
	private void addRemindersToDB(AbstractReminderInfo info){
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		final int id = info.reminderId;
		final int type = info.reminderType;
		final String whereClause = ReminderDBHelper.KEY_ID + " = "+id
								+ " and " + ReminderDBHelper.KEY_TYPE + " = "+ type
								+ " and " + ReminderDBHelper.KEY_USER_ID + " = "+ this.userId;
		
		Cursor queryCursor = this.databaseHelper.getReadableDatabase().query(
				ReminderDBHelper.TABLE_REMINDER,
				new String[]{ReminderDBHelper.KEY_LAST_NOTIFIED_TIME_MILLIS}, whereClause, null, null, null, null);

		long lastNotifiedTime;
		// Keeps an existing row's last notified time across the replace below; a new row starts at
		// now so it is not treated as already due.
		if(queryCursor.getCount() > 0){
			queryCursor.moveToFirst();
			lastNotifiedTime = queryCursor.getLong(0);
		}
		else{
			lastNotifiedTime = System.currentTimeMillis();
		}
		queryCursor.close();
		
		values.put(ReminderDBHelper.KEY_ID, id);
		values.put(ReminderDBHelper.KEY_TYPE, type);
		values.put(ReminderDBHelper.KEY_USER_ID, this.userId);
		values.put(ReminderDBHelper.KEY_RECURRING, info.isRecurring()?1:0);
		values.put(ReminderDBHelper.KEY_RECURRING_TIME_INFO, info.getRecurringTimeInfoListString());
		values.put(ReminderDBHelper.KEY_START_TIME, info.getStartTimeMillis());
		values.put(ReminderDBHelper.KEY_TITLE, info.title);
		values.put(ReminderDBHelper.KEY_MESSAGE, info.message);
		values.put(ReminderDBHelper.KEY_INITIAL_ALERT_TIME_MILLIS, info.getInitialAlertTimeMillis());
		values.put(ReminderDBHelper.KEY_LAST_NOTIFIED_TIME_MILLIS, lastNotifiedTime);

		// Replace on the (id, user, type) key overwrites the whole row, so every column must be
		// put in values.
		db.insertWithOnConflict(ReminderDBHelper.TABLE_REMINDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	
	/**
	 * Computes the next occurrence of a reminder notification for reminder having recurring time info
	 * 
	 * @param recurringTimeInfoQuadList the recurring time info quadruplets
	 * @return the next reminder time in millis, or -1 if none was found in the next 7 days
	 */
	private long computeReminderTimeForRecurringReminder(List<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>> recurringTimeInfoQuadList){
		// we are going to get a calendar at the exact time where we are now, in milli
		int currentDayOfMonth;
		// Only the date is kept; times of day are added back from the quads.
		int currentMonth;
		int currentYear;
		long currentTimeMillis;
		{
			GregorianCalendar gC = new GregorianCalendar();
			currentYear = gC.get(Calendar.YEAR);
			currentMonth = gC.get(Calendar.MONTH);
			currentDayOfMonth = gC.get(Calendar.DAY_OF_MONTH);
			currentTimeMillis = System.currentTimeMillis();
		}
		

		//now we go through the next 7 days to see if they're in the recurring list and if now() is between start time and end time
		GregorianCalendar foundDate = null;
		// Long.MAX_VALUE means nothing found yet; among matching quads on a day the smallest
		// reminder offset wins.
		long foundReminderTimeMillis = Long.MAX_VALUE;
		// Days 0 to 7 from today; the calendar rolls a day of month past the end into the next
		// month.
		for(int addedDay = 0; addedDay<=7; ++addedDay){
			
			//day that we consider right now
			foundDate = new GregorianCalendar(currentYear, currentMonth, currentDayOfMonth+addedDay);
			
			
			//we first apply a layer of filter based on what we learn from the current date
			for(Tuple4NN<Integer, Long, Long, Long> quad : recurringTimeInfoQuadList){
				
				int recurringDayOfWeek = UserEvent.getGregorianCodeFromDayCode(quad.get1());
				// Quad values are in seconds, so they are turned into millis here.
				long recurringStartTime = quad.get2().longValue()*1000;
				long recurringEndTime = quad.get3().longValue()*1000;
				long reminderTimeMillis = quad.get4().longValue()*1000;
				
				if(recurringDayOfWeek != foundDate.get(Calendar.DAY_OF_WEEK)){
					continue;
				}
				
				//if start time is before now
				if(currentTimeMillis > recurringStartTime){
					//but end time is after now, then we found our day
					
					if(currentTimeMillis < recurringEndTime
						&& currentTimeMillis < (foundDate.getTimeInMillis() + reminderTimeMillis)//time has passed this reminder computed time
						&& foundReminderTimeMillis > reminderTimeMillis
					){
						//we choose it only if we have not chosen another reminder that's smaller
						foundReminderTimeMillis = reminderTimeMillis;
					}
					
				}
			}
			
			//if we found the day, we don't continue our search for the next day
			if(foundReminderTimeMillis != Long.MAX_VALUE){
				//we have targeted the day, ok, let's compute the exact time, day
				break;
			}
		}
		
		// An empty list always ends here and gives -1.
		if(foundReminderTimeMillis == Long.MAX_VALUE){
			//we didn't find ANY event in the interval of 7 days
			return -1L;
		}
		
		
		//now we need to figure out WHAT time at which we will trigger the next reminder
		//well, let's pick that right away
		long reminderMillis = foundReminderTimeMillis;
		// Only hours and minutes are used, seconds are dropped. Example: 30600000 ms gives 8
		// hours, 30 minutes, i.e. 08:30 on the found date.
		int hours = (int)(reminderMillis/1000/3600);
		int minutes = (int)((reminderMillis -hours*3600*1000)/1000/60);
		foundDate.set(Calendar.HOUR_OF_DAY, hours);
		foundDate.set(Calendar.MINUTE, minutes);
		
		return foundDate.getTimeInMillis();
	}
	
	
	/**
	 * @param info the reminder info
	 * @return the last time the given reminder was notified, or -1 if it is not in the DB
	 */
	private long getLastNotifiedTime(AbstractReminderInfo info){
		
		final int id = info.reminderId;
		final int type = info.reminderType;
		final String whereClause = ReminderDBHelper.KEY_ID + " = "+id
								+ " and " + ReminderDBHelper.KEY_TYPE + " = "+ type
								+ " and " + ReminderDBHelper.KEY_USER_ID + " = "+ this.userId;
		
		Cursor queryCursor = this.databaseHelper.getReadableDatabase().query(
				ReminderDBHelper.TABLE_REMINDER,
				new String[]{ReminderDBHelper.KEY_LAST_NOTIFIED_TIME_MILLIS}, whereClause, null, null, null, null);
		// -1 is below any real time, so a reminder missing from the table is always scheduled.
		long result = -1;
		if(queryCursor.getCount() > 0){
			queryCursor.moveToFirst();
			result = queryCursor.getLong(0);
		}
		queryCursor.close();
		
		return result;

	}
	
	/**
	 * Reads all the reminder information currently in db and return them in a List of Abstract infoi
	 * 
	 * @return a list containing all the persisted reminders informations
	 */
	private List<AbstractReminderInfo> readRemindersFromDBRun() {
		
		// Only rows of the current user are read, so changing userId changes which reminders are
		// rebuilt or removed.
		final Cursor queryCursor = this.databaseHelper.getReadableDatabase().rawQuery(
				"select "
					+ ReminderDBHelper.KEY_ID + ","
					+ ReminderDBHelper.KEY_TYPE + ","
					+ ReminderDBHelper.KEY_RECURRING + ","
					+ ReminderDBHelper.KEY_RECURRING_TIME_INFO + ","
					+ ReminderDBHelper.KEY_START_TIME + ","
					+ ReminderDBHelper.KEY_TITLE + ","
					+ ReminderDBHelper.KEY_MESSAGE + ","
					+ ReminderDBHelper.KEY_INITIAL_ALERT_TIME_MILLIS
				+ " from "
					+ ReminderDBHelper.TABLE_REMINDER
				+ " where "
					+ ReminderDBHelper.KEY_USER_ID + " = " + this.userId
				, null);

		ArrayList<AbstractReminderInfo> res = new ArrayList<AbstractReminderInfo>();
		
		// we iterate over the cursor and build the result
		new DBCursorIterator<AbstractReminderInfo>(queryCursor){
			/*
			 * (non-Javadoc)
			 * @see com.dravizo.androidutils.DBCursorIterator#getItem(android.database.Cursor)
			 */
			@Override
			protected AbstractReminderInfo getItem(Cursor cursor) {
				
				//the reminder properties
				int id = cursor.getInt(0);
				int type = cursor.getInt(1);
				boolean isRecurring = cursor.getInt(2) == 1;
				String recurringTimeInfoString = cursor.getString(3);
				long startTimeInMillis = cursor.getLong(4);
				String title = cursor.getString(5);
				String message = cursor.getString(6);
				long initialAlertTimeMillis = cursor.getLong(7);

				// The recurring flag decides the subclass; 0 or any value other than 1 gives a one
				// shot reminder.
				if(isRecurring){
					List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfo = RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(recurringTimeInfoString);
					return new RecurringReminderInfo(id, type, title, message, initialAlertTimeMillis, recurringTimeInfo);
				}
				else{
					return new OneShotReminderInfo(id, type, title, message, startTimeInMillis, initialAlertTimeMillis);
				}
			}
		}.getResultsList(res);// puts all results in a list
		
		return res;
	}
	
	
	/**
	 * Remove given reminder from the database
	 * 
	 * @param reminderId
	 * @param reminderType
	 */
	private void removeReminderFromDB(int reminderId, int reminderType){
		final String selection = ReminderDBHelper.KEY_ID + " = "+reminderId
								+ " and " + ReminderDBHelper.KEY_TYPE + " = "+reminderType
								+ " and " + ReminderDBHelper.KEY_USER_ID + " = "+userId;
		this.databaseHelper.getWritableDatabase().delete(ReminderDBHelper.TABLE_REMINDER, selection, null);
	}

	
	/**
	 * Schedules the given reminder in the alarm manager, or removes it if it has no upcoming occurrence
	 * 
	 * @param info the reminder info
	 */
	private void scheduleReminderInAlarmService(AbstractReminderInfo info) {
		final int reminderId = info.reminderId;
		// Same formula as in alarmEventReceived and removeReminder. It is not unique (id 5 type 2
		// gives 10, as does id 10 type 1), so the intent's data names the type and id, as the one
		// of removeReminder does; alarmEventReceived reuses the received intent.
		final int reqCode = reminderId * info.reminderType;
		
		Intent intent = createAlarmReceiverIntent(this.appContext);
		intent.setData(Uri.parse("reminder:" + info.reminderType + ":" + reminderId));
		
		//set all the necessary info in the pending intent
		intent.putExtra(INTENT_EXTRA_REMINDER_ID_KEY, reminderId);
		intent.putExtra(INTENT_EXTRA_REMINDER_TYPE_KEY, info.reminderType);
		intent.putExtra(INTENT_EXTRA_RECURRING_KEY, info.isRecurring());
		intent.putExtra(INTENT_EXTRA_RECURRING_TIME_INFO, info.getRecurringTimeInfoListString());
		intent.putExtra(INTENT_EXTRA_TITLE_KEY, info.title);
		// This extra key is read back in alarmEventReceived and must match there.
		intent.putExtra("oll_intent_message", info.message);
		long startTime;
		if(info.isRecurring()){
			startTime = this.computeReminderTimeForRecurringReminder(((RecurringReminderInfo)info).recurringTimeInformationQuadrupletList);
		}
		else{
			startTime = info.getStartTimeMillis();
		}
		intent.putExtra(INTENT_EXTRA_TIME_KEY, startTime);

		// No occurrence in the next 7 days cancels the alarm and deletes the row.
		if(startTime == -1L){
			//nothing interesting to set here because there is no item in the interval of 7 days
			//so we remove the event from DB
			this.removeReminder(info.reminderType, reminderId);
		}
		else{
			long lastNotifiedTime = getLastNotifiedTime(info);
			// Skips times not after the last notification, so a fired reminder is not shown again.
			if(startTime > lastNotifiedTime){
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this.appContext, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				this.alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
			}
		}
	}
	
	/**
	 * Sets the last notified time of the given reminder to now
	 * 
	 * @param reminderId
	 * @param reminderType
	 */
	private void updateReminderLastNotifiedToNow(int reminderId, int reminderType){
		final String whereClause = ReminderDBHelper.KEY_ID + " = "+reminderId
				+ " and " + ReminderDBHelper.KEY_TYPE + " = "+reminderType
				+ " and " + ReminderDBHelper.KEY_USER_ID + " = "+this.userId;
		
		Cursor queryCursor = this.databaseHelper.getReadableDatabase().query(
				ReminderDBHelper.TABLE_REMINDER,
				new String[]{ReminderDBHelper.KEY_LAST_NOTIFIED_TIME_MILLIS}, whereClause, null, null, null, null);

		// The cursor result is not used; only the update below changes the row.
		if(queryCursor.getCount() > 0){
			queryCursor.moveToFirst();
		}
		queryCursor.close();
		
		ContentValues values = new ContentValues();
		values.put(ReminderDBHelper.KEY_ID, reminderId);
		values.put(ReminderDBHelper.KEY_TYPE, reminderType);
		values.put(ReminderDBHelper.KEY_USER_ID, this.userId);
		values.put(ReminderDBHelper.KEY_LAST_NOTIFIED_TIME_MILLIS, System.currentTimeMillis());

		// Update, not insert: a reminder with no row stays absent.
		this.databaseHelper.getWritableDatabase().update(ReminderDBHelper.TABLE_REMINDER, values, whereClause, null);
	}
	
	/**
	 * add reminder: keep it in DB and on alarm manager service
	 * 
	 * @param info the reminder info
	 */
	public void addReminder(AbstractReminderInfo info){
		if(info == null){return;}
		// Stored first, so the last notified time looked up while scheduling comes from the row.
		this.addRemindersToDB(info);//keep it in a DB for future bootup
		this.scheduleReminderInAlarmService(info);//add it to alarm manager
	}
	
	
	/**
	 * Call this method when the right Intent is received that looks like
	 * PendingIntents created for events
	 * 
	 * @param intent
	 */
	public void alarmEventReceived(Intent intent){
		
		Bundle extras = intent.getExtras();
		if(extras == null){
			return;
		}
		
		// Missing extras read as 0 or null.
		int reminderId = extras.getInt(INTENT_EXTRA_REMINDER_ID_KEY);
		int reminderType = extras.getInt(INTENT_EXTRA_REMINDER_TYPE_KEY);
		
		boolean isRecurring = extras.getBoolean(INTENT_EXTRA_RECURRING_KEY);
		
		String title = extras.getString(INTENT_EXTRA_TITLE_KEY);
		String message = extras.getString("oll_intent_message");
		
		long nextTime;
		if(isRecurring){
			long time = extras.getLong(INTENT_EXTRA_TIME_KEY);
			List<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>> recurringTimeInformationQuadrupletList = RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(extras.getString(INTENT_EXTRA_RECURRING_TIME_INFO));
			nextTime = this.computeReminderTimeForRecurringReminder(recurringTimeInformationQuadrupletList);
			
			//if the time changed, that means that the next occurrence of the reminder which was not the one that triggered has changed,
			//so we reregister the reminder
			if(nextTime != -1L && time != nextTime){
				PendingIntent pIntent = PendingIntent.getBroadcast(this.appContext, reminderId * reminderType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				this.alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pIntent);
			}
		}
		
		// A user id of 0 skips the notification and leaves the last notified time unchanged.
		if(this.userId != 0){
			OLLNotificationsManager.NotificationsTag notifyTag;
			if(reminderType == AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE_TIME){
				notifyTag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE;
			}
			else if(reminderType == AbstractReminderInfo.REMINDER_TYPE_USER_TODO){
				notifyTag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO;
			}
			else if(reminderType == AbstractReminderInfo.REMINDER_TYPE_EXAM){
				notifyTag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM;
			}
			else if(reminderType == AbstractReminderInfo.REMINDER_TYPE_CAMPUS_EVENT){
				notifyTag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT;
			}
			else{
				notifyTag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT;
			}
			// Recorded before showing, so rescheduling will skip this occurrence.
			this.updateReminderLastNotifiedToNow(reminderId, reminderType);
			SettingsManager settingsManager = new SettingsManager(this.appContext);
			OLLNotificationsManager.showNotification(appContext, settingsManager, notifyTag.name(), reminderId, title, message, null);
		}
	}
	
	
	public void getReminderValueMillis(int reminderType, int reminderId, Callback<Long> callback){

		String query = 
				"select " + ReminderDBHelper.KEY_INITIAL_ALERT_TIME_MILLIS
				+ " from "+ ReminderDBHelper.TABLE_REMINDER
				+ " where " + ReminderDBHelper.KEY_TYPE + " = "+reminderType
				+ " and " + ReminderDBHelper.KEY_ID + " = " + reminderId
				+ " and " + ReminderDBHelper.KEY_USER_ID + " = " + this.userId;
		final Cursor queryCursor = this.databaseHelper.getReadableDatabase().rawQuery(query, null);

		Long firstResult = new DBCursorIterator<Long>(queryCursor){
			/*
			 * (non-Javadoc)
			 * @see com.dravizo.androidutils.DBCursorIterator#getItem(android.database.Cursor)
			 */
			@Override
			protected Long getItem(Cursor cursor) {
				return cursor.getLong(0);
			}
		}.getFirstResult();
		
		// -1 is passed when there is no row for this reminder.
		callback.result(firstResult == null ? -1L : firstResult.longValue());
	}
	
	
	/**
	 * Actions to take on user logout
	 */
	public void onUserLogout(){
		// Must run while userId still holds the logged out user, since only that user's rows are
		// read.
		List<AbstractReminderInfo> list = readRemindersFromDBRun();
		for(AbstractReminderInfo info : list){
			removeReminder(info.reminderType, info.reminderId);
		}
	}
	
	/**
	 * removes given reminder from alarm manager
	 * @param reminderType
	 * @param reminderId
	 */
	public void removeReminder(int reminderType, int reminderId){
		
		// Matches the request code and data used when scheduling, so this PendingIntent refers to
		// that alarm.
		final int reqCode = reminderId * reminderType;
		
		Intent intent = createAlarmReceiverIntent(this.appContext);
		intent.setData(Uri.parse("reminder:" + reminderType + ":" + reminderId));
		
		//is that enough to cancel the ongoing alarm correctly?
		PendingIntent pendingIntent = 
				PendingIntent.getBroadcast(this.appContext, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		this.alarmManager.cancel(pendingIntent);
		
		this.removeReminderFromDB(reminderId, reminderType);
	}
	
	/**
	 * sets a new context to this object, only useful when the current one as expired
	 * @param context the context to use
	 */
	public void setAppContext(@NonNull Context context){
		this.appContext = context;
	}
	
	/**
	 * Sets the current app user ID
	 * 
	 * @param userId the ID of the current app user
	 */
	public void setCurrentUserId(int userId){
		// The instance is shared, so this changes which rows every later query and removal touch.
		this.userId = userId;
	}
}
