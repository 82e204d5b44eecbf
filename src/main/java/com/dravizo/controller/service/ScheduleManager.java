package com.dravizo.controller.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleFireer;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;

/**
 * The main scheduling engine for DRAVIZO
 */
public class ScheduleManager extends AbstractOLLServiceManager {

	/** For each direction, the number of weeks before/after the week containing 'now' to provide. 52 turns to 2 full years (1 before 1 after).
	 * Means the user cannot scroll more than 2 years before/after */
	private static final int NUM_WEEKS_BEFORE = 52;
	private static final int NUM_WEEKS_AFTER = 52;

	private static final String DB_DIR_NAME = "scheduledb";
	
	public static final int SYNCING_STATUS_DONE = 0;
	public static final int SYNCING_STATUS_PENDING = 1;
	public static final int SYNCING_STATUS_DOWN_SYNC = 2;
	static final int SYNCING_STATUS_UP_SYNC = 3;
	
	
	
	final ScheduleDatabase dataBase;
	///We need to keep track of the first day only and not the today day
	private GregorianCalendar firstDay;
	
	private GregorianCalendar today;
	private final OLLScheduleFireer fireer = new OLLScheduleFireer(); 

	
	/**
	 * Maps a calendar id to the tokens of the operations running on it. Listeners are told
	 * modification has started when the list goes from empty to non-empty, and that it has ended
	 * when it empties again. All access is guarded by synchronizing on this map.
	 */
	private final Map<Integer, List<Object>> currentCalendarModifiers = new HashMap<Integer, List<Object>>();
	
	
	private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action == null) {
				return;
			}
			
			if (action.equals(Intent.ACTION_DATE_CHANGED) 
					|| action.equals(Intent.ACTION_TIME_TICK) 
					|| action.equals(Intent.ACTION_TIME_CHANGED) 
					|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				updateTodayAndFirstDay();
			}
		}
	};
	
	/**
	 * Called when the ScheduleManager is created
	 */
	ScheduleManager(final OLLService _service) {
		super(_service);

		// The schedule database lives in its own folder under the app's private files directory.
		final String dbDirPath = _service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// Registered here and unregistered in onDestroy. Without the unregister, the service would
		// leak the receiver.
		this.service.registerReceiver(this.timeChangedReceiver, intentFilter);
		
		// today and firstDay must be set before the database is created, since day indexes depend
		// on them.
		this.updateTodayAndFirstDay();
		
		
		this.dataBase = new ScheduleDatabase(new ScheduleDatabase.ScheduleDBContext(this.service) {
			
			@Override
			protected int getUserId() {
				return ScheduleManager.this.service.getCurrentAppUserId();
			}
		}, dbDirPath) {
			
			@Override
			protected void cacheInvalidated() {
				ScheduleManager.this.notifyScheduleDBCacheInvalidated();
			}
			
			@Override
			protected void schoolCourseTimesChanged(Set<Integer> _schoolCourseRemoteIds) {
				for (Integer schoolCoursesRemoteId : _schoolCourseRemoteIds) {
					// Courses that are no longer in the local DB are skipped.
					SchoolCourse courseRun = this.getSchoolCourseRun(schoolCoursesRemoteId);
					if (courseRun == null) {
						continue;
					}
					
					ScheduleManager.this.updateReminderForSchoolCourse(courseRun);
				}
			}			
		};
		
		
		//Add the listener to sync the canendars when the settings are changed
		OLLSettingsAdapter adapter = new OLLSettingsAdapter() {
			
			@Override
			public void systemCalendarsSyncSettingsChanged() {
				// Changing which system calendars are synced changes the events shown, so cached
				// days are discarded.
				ScheduleManager.this.dataBase.invalidateCache();
			}
		};
		_service.getSettingsManager().addOLLSettingsListener(adapter);
	}
	
	
	private void addCalendarModifierObject(int _calendarId, Object _modifierObject) {
		synchronized (this.currentCalendarModifiers) {
			List<Object> list = this.currentCalendarModifiers.get(_calendarId);
			
			boolean wasEmpty;
			if (list == null) {
				wasEmpty = true;
				list = new ArrayList<Object>();
				this.currentCalendarModifiers.put(_calendarId, list);
			}
			else {
				wasEmpty = list.isEmpty();
			}
			list.add(_modifierObject);
			
			// Notify only on the first token, so overlapping operations on one calendar produce a
			// single "ongoing" event.
			if (wasEmpty) {
				this.fireer.calendarModificationOnGoing(_calendarId, true);
			}
		}
	}
	
	
	
	
	private void applyCalendarCreate(
			@Nullable final Integer _color,
			final int _calendarType,
			final String _calendarName,
			final Long _calendarStartTimeMillis,
			final Long _calendarEndTimeMillis,
			final int _syncStatus,
			final Callback<UserCalendar> _callback
	) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				// Locally created calendars get an unused negative id, which stays separate from
				// the positive ids assigned remotely.
				int calendarId = ScheduleManager.this.dataBase.createUnusedNegativeUserCalendarIdRun();
				String calendarIcal = UUID.randomUUID().toString();
				
				// With no color given, the app's branding color for UI controls is used.
				String colorHex = AndroidUtils.intColorToHexString(_color == null ? AppBranding.getBrandingColorForUIControl(ScheduleManager.this.service) : _color);
				
				UserCalendar calendar = new UserCalendar(
						calendarId,//id,
						ScheduleManager.this.service.getCurrentAppUserId(),//userId,
						_calendarType,//type,
						(_calendarStartTimeMillis == null ? -1 : _calendarStartTimeMillis / 1000),//activeFrom,
						(_calendarEndTimeMillis == null ? -1 : _calendarEndTimeMillis / 1000),//activeUntil,
						_calendarName,//name,
						calendarIcal,//icalKey,
						colorHex//HexColor
				);
				
				ScheduleManager.this.dataBase.addOrUpdateUserCalendarRun(calendar);
				ScheduleManager.this.dataBase.setSyncStatusRun(SYNCING_STATUS_DONE, calendar.local_id, _syncStatus);
				ScheduleManager.this.notifyUserCalendarAdded(calendar);
				
				ScheduleManager.this.service.scheduleSyncManager.startUpSync();
				if (_callback != null) {
					_callback.result(calendar);
				}
			}
		});
	}
	
	private void applySchoolCourseExamTimeAddRun(SchoolCourseExamTime _resource, String _title, String _description) {
		this.applyUserEventCreateRun(0, 36, _title, _description, null, false, _resource.start_time * 1000L, 
				(_resource.end_time == -1 ? _resource.start_time + 60 : _resource.end_time)* 1000L, -1, null, _resource.location,
				_resource.latitude, _resource.longitude, _resource.id, _resource.school_course_id);
	}
	
	private void applySchoolCourseModifyRun(int _schoolCourseId, List<SchoolCourseTime> _timeSlotsToAddList, Set<Integer> _timeSlotsToRemoveIdsSet, long _reminderBeforeTimeMillis) {
		SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(_schoolCourseId);
		
		// When the course is not in the local DB, it is taken from the service. Its time slots are
		// cleared so that only the slots in the add list are stored.
		if (schoolCourse == null) {
			//The local DB does not have the course, we need to get the course from the service
			//This new course will then be added to the DB
			schoolCourse = this.service.getSchoolCoursesById(_schoolCourseId);
			
			if (schoolCourse == null) {
				//ERROR, just exit
				return;
			}
			//Clear the initial time info changes
			schoolCourse.time_info.clear();
		}

		//First, update the reminder
		this.dataBase.updateSchoolCourseLocalInfo(schoolCourse.local_id, _reminderBeforeTimeMillis);		
		this.updateReminderForSchoolCourse(schoolCourse);
		
		// With no slot changes only cached views need refreshing, so nothing is marked for sync.
		if (_timeSlotsToRemoveIdsSet.isEmpty() && _timeSlotsToAddList.isEmpty()) {
			//Other changes were made, we just need to invalidate
			this.dataBase.invalidateCache();
			this.notifySchoolCoursesChanged();
		}
		else {
			//Appy other changes to local the time slots to add/remove
			this.applySchoolCourseTimeSlotChangesRun(schoolCourse, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet); 
		}
	}
	
	private void applySchoolCourseTimeSlotChangesRun(SchoolCourse _schoolCourse, List<SchoolCourseTime> _timeSlotsToAddList, Set<Integer> _timeSlotsToRemoveIdsSet) {
		if (_schoolCourse == null) {
			return;
		}
		
		//First, remove the existing info
		List<SchoolCourseTime> removedTimeSlots = new ArrayList<SchoolCourseTime>();
		// Iterate backwards, so that removing by index does not shift slots that have not been
		// checked yet.
		for (int i = _schoolCourse.time_info.size() -1; i >= 0; i--) {
			SchoolCourseTime courseTime = _schoolCourse.time_info.get(i);
			// A slot can be matched by either its local id or its remote id, so callers may pass
			// either one.
			if (_timeSlotsToRemoveIdsSet.contains(courseTime.local_id) || _timeSlotsToRemoveIdsSet.contains(courseTime.id)) {
				//Remote it from the remote array into the removedTimeSlots array
				removedTimeSlots.add(_schoolCourse.time_info.remove(i));
			}
		}
		
		
		//Add the new slots
		_schoolCourse.time_info.addAll(_timeSlotsToAddList);
		
		
		//Store into the local database
		this.dataBase.addOrUpdateSchoolCourseRun(_schoolCourse);
		//reschedule reminder
		this.updateReminderForSchoolCourse(_schoolCourse);
		
		// Mark the course as pending, so removeRemotelyRemovedSchoolCourses keeps it until the
		// change has been sent.
		this.dataBase.setSyncStatusRun(ScheduleManager.SYNCING_STATUS_DOWN_SYNC, _schoolCourse.local_id, ScheduleManager.SYNCING_STATUS_PENDING);
		
		//Add the time slots to sync array, it will be synced later
		ArrayList<SchoolCourseTime> courseTimeSlots = new ArrayList<SchoolCourseTime>(_timeSlotsToAddList);
		this.dataBase.addSyncSCTsRun(courseTimeSlots, removedTimeSlots);
		
		this.invalidateCacheAndStartSync();
		this.notifySchoolCoursesChanged();
	}
	
	
	private void applyTodoCreateRun(final String _todoTitle, final String _todoDescription, final long _todoTimeMillis, final long _todoAlertTimeMillis, final int _courseId) {
		//Get the default todo calendar id
		int todoCalendarId = this.dataBase.getFirstTodoCalendarIdRun();
		if (todoCalendarId == 0) {
			//The user does not have a default todo calendar, create one
			this.applyCalendarCreate(null, 3, "todos", null, null, 2, new Callback<UserCalendar>() {
				
				@Override
				public void result(@Nullable UserCalendar _resource) {
					if (_resource == null) {
						return;
					}
					
					ScheduleManager.this.applyTodoCreateRun2(_resource.local_id, _todoTitle, _todoDescription, _todoTimeMillis, _todoAlertTimeMillis, _courseId);
				}
			});
		}
		else {
			//The user has a todo calendar, use that to store its new todo
			this.applyTodoCreateRun2(todoCalendarId, _todoTitle, _todoDescription, _todoTimeMillis, _todoAlertTimeMillis, _courseId);
		}
	}
	
	private void applyTodoCreateRun2(int _todoCalendarId, String _todoTitle, String _todoDescription, long _todoTimeMillis, long _todoAlertTimeMillis, int _courseId) {
		//Create the todo at the proper calendar/course
		if (_courseId == 0) {
			this.applyUserEventCreate(_todoCalendarId, 13, _todoTitle, _todoDescription, false, _todoTimeMillis, _todoTimeMillis, _todoAlertTimeMillis, null, null, null, null, _courseId, null);
		}
		else {
			this.applyUserEventCreate(_todoCalendarId, 8, _todoTitle, _todoDescription, false, _todoTimeMillis, _todoTimeMillis, _todoAlertTimeMillis, null, null, null, null, _courseId, null);
		}
	}
	
	
	/**
	 * A null resource means the request failed. The token must still be removed in every path, or
	 * the calendar would stay marked as being modified indefinitely.
	 */
	private void applyUserCalendarSubscribeRequestResult(final int _calendarId, final UserCalendar _resource, final Object _modifierObject) {
		if (_resource == null) {
			//There was an error, just remove the modifier object
			this.removeCalendarModifierObject(_calendarId, _modifierObject);
		}
		else {
			try {
				this.applyUserCalendarSubscribeUpdateCalendar(_calendarId, _resource, _modifierObject);
			}
			catch (Throwable t) {
				t.printStackTrace();
				this.removeCalendarModifierObject(_calendarId, _modifierObject);
			}
		}
	}
	
	private void applyUserCalendarSubscribeUpdateCalendar(final int _calendarId, final UserCalendar _resource, final Object _modifierObject) throws JSONException {
		//Create a copy of the resource that we will store in the db WITHOUT the UserEvent, to make sure the semester is saved and subscribe to into the local db
		final UserCalendar calendarWithoutEvents = new UserCalendar(_resource.toJSONObject(), true);
		
		this.dataBase.addOrUpdateUserCalendar(calendarWithoutEvents, new Callback<Void>() {
			
			@Override
			public void result(@Nullable Void _result) {
				ScheduleManager.this.service.scheduleSyncManager.updateDBUserEventsFromWSRun(_calendarId);

				ScheduleManager.this.dataBase.addOrUpdateUserCalendar(_resource, new Callback<Void>() {
					
					@Override
					public void result(@Nullable Void _result) {
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, _modifierObject);
						ScheduleManager.this.notifyUserCalendarChanged(_resource);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				});
			}
		});
	}
	
	
	private void applyUserEventCreate(
			final int _calendarId, 
			final int _eventType,	
			final String _eventTitle,
			final String _eventDescription,
			final boolean _isAllDay,	
			final long _eventStartTimeMillis,	
			final long _eventEndTimeMillis,	
			final long _reminderTimeBeforeEventMillis, //-1 if there is no reminder
			final List<RecurringTimeInformation> _recurringTimeInfolist, //can be null
			final String _locationDescription, //can be null
			final Double _latitude,//can be null
			final Double _longitude, //can be null,
			final Integer _extraIdObj, //can be null 
			final Integer _refIdObj //can be null
	) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				ScheduleManager.this.applyUserEventCreateRun(_calendarId, _eventType, _eventTitle, _eventDescription, null, _isAllDay, _eventStartTimeMillis, _eventEndTimeMillis, _reminderTimeBeforeEventMillis, _recurringTimeInfolist, _locationDescription, _latitude, _longitude, _extraIdObj, _refIdObj);
			}
		});
	}
	private void applyUserEventCreateRun(
			final int _calendarId, 
			final int _eventType,	
			final String _eventTitle,
			final String _eventDescription,
			@Nullable final String _eventImage,
			final boolean _isAllDay,	
			final long _eventStartTimeMillis,	
			final long _eventEndTimeMillis,	
			final long _reminderTimeBeforeEventMillis, //-1 if there is no reminder
			final List<RecurringTimeInformation> _recurringTimeInfolist, //can be null
			final String _locationDescription, //can be null
			final Double _latitude,//can be null
			final Double _longitude, //can be null,
			final Integer _extraIdObj, //can be null 
			final Integer _refIdObj) { //can be null

		//Create the empty recurring time info list if null
		List<RecurringTimeInformation> recurringTimeInfoList = (_recurringTimeInfolist == null ? new ArrayList<RecurringTimeInformation>() : _recurringTimeInfolist);
		
		//First, get a new id for the event
		int eventLocalId = this.dataBase.createUnusedNegativeEventIdRun();
		
		int extraId = (_extraIdObj == null ? 0 : _extraIdObj.intValue());
		int refId = (_refIdObj == null ? 0 : _refIdObj.intValue());
		
		UserEvent userEvent = new UserEvent(eventLocalId,
				this.service.getCurrentAppUserId(),	
				_calendarId,//calendarId,
				_eventStartTimeMillis / 1000L,//start,
				_eventEndTimeMillis / 1000L,//end,
				!recurringTimeInfoList.isEmpty(),//isRecurring,
				_isAllDay,//isAllDay,
				_eventTitle,//title,
				_eventDescription,//description,
				_eventImage,//image,
				_locationDescription,//location,
				(_latitude == null ? 0 : _latitude),//latitude,
				(_longitude == null ? 0 : _longitude),//longitude,
				(_reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000L),//alertTime,
				0,//courseId,
				_eventType,//type,
				extraId,//extraId,
				refId,//refId,
				null,//locationEvent,
				recurringTimeInfoList //recurringTimeInfo
			);
		
		//Apply the update to the local state
		this.updateUserEventRun(userEvent);
	}
	
	
	
	private void applyUserEventDeleteRun(int _userEventId) {
		UserEvent userEvent = this.dataBase.getUserEventByIdRun(_userEventId);
		if (userEvent == null) {
			return;
		}
		
		// The row is read before it is deleted, because its type is needed to remove the matching
		// reminder.
		this.dataBase.deleteUserEventRun(_userEventId);
		this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent), (userEvent.type == 3 ? userEvent.extra_id : userEvent.local_id));
		this.notifyUserEventRemoved(_userEventId);
		this.invalidateCacheAndStartSync();
	}
	
	/**
	 * Returns the index of the input day, counted in days from the first day of the #ScheduleManager
	 */
	private int getDayIndex(GregorianCalendar _day) {
		
		// Both calendars are expected to be at midnight, so a plain division by the length of a
		// day gives the index when no daylight-saving change falls in between.
		long diff = _day.getTimeInMillis() - this.firstDay.getTimeInMillis();

		if (diff % (60 * 60 * 24) == 0) {
			// Example: a difference of 7 * 86,400,000 ms gives index 7, the Sunday after firstDay.
			return (int) (diff / 1000 / 60 / 60 / 24);
		}
		else {
			return this.getDayIndexWithDichotomy(_day);
		}
	
	}
	/**
	 * Binary search for the offset in days from firstDay, building each candidate from firstDay's
	 * year, month and day so daylight-saving shifts cannot skew the count. This is used when the
	 * millisecond difference is not a whole number of days.
	 */
	private int getDayIndexWithDichotomy(GregorianCalendar _day) {
		

		int firstDayYear = this.firstDay.get(GregorianCalendar.YEAR);
		int firstDayMonth = this.firstDay.get(GregorianCalendar.MONTH);
		int firstDayDay = this.firstDay.get(GregorianCalendar.DAY_OF_MONTH);
		

		//Do the dichotomy
		//This is an implementation of the dichotomy (binary search)
		int min = 0;
		// Upper bound of 366 days per year covered. For example, a day two years after firstDay
		// gives |2 + 1| * 366 = 1098. Only offsets at or after firstDay are searched, so the lower
		// bound stays 0.
		int max = Math.abs( _day.get(GregorianCalendar.YEAR) - firstDayYear + 1 ) * 366;
		do {
			int mid = (min + max) / 2;

			GregorianCalendar currentTestDay = new GregorianCalendar(firstDayYear, firstDayMonth, firstDayDay + mid);
			if (currentTestDay.after(_day)) {
				max = mid;
			}
			else if (currentTestDay.before(_day)) {
				// When the range has narrowed to two neighbours and mid is still before the
				// target, step min up by one. Otherwise (min + max) / 2 would keep returning min
				// and the loop would never end.
				if (max - min == 1) {
					++min;
				}
				else {
					min = mid;
				}
			}
			else {
				return mid;
			}

		}
		while (min != max);
		
		
		
		// The target fell between two whole days (a time other than midnight), so return the first
		// offset whose date is not before it.
		return min;
	}
	
	
	private void notifyScheduleDBCacheInvalidated() {
		this.fireer.scheduleDBCacheInvalidated();
	}
	
	private void notifySchoolCoursesChanged() {
		this.fireer.schoolCoursesChanged();
	}
	
	private void notifyUserCalendarAdded(UserCalendar _resource) {
		this.fireer.userCalendarAdded(_resource);
	}

	private void notifyUserCalendarChanged(@Nullable UserCalendar _resource) {
		if (_resource == null) {
			return;
		}
		this.fireer.userCalendarChanged(_resource);
	}
	
	private void notifyUserCalendarRemoved(int _calendarId) {
		this.fireer.userCalendarRemoved(_calendarId);
	}

	private void notifyUserEventChanged(UserEvent _userEvent) {
		this.fireer.userEventChanged(_userEvent);
	}
	
	private void notifyUserEventRemoved(int _eventId) {
		this.fireer.userEventRemoved(_eventId);
	}
	
	private void removeCalendarModifierObject(int _calendarId, Object _modifierObject) {
		synchronized (this.currentCalendarModifiers) {
			List<Object> list = this.currentCalendarModifiers.get(_calendarId);
			
			// A remove call with no prior add leaves an empty list and fires nothing, so the
			// "ended" notification is only sent after a matching add.
			if (list == null) {
				list = new ArrayList<Object>();
				this.currentCalendarModifiers.put(_calendarId, list);
			}
			else {
				list.remove(_modifierObject);
				// Only the removal of the last outstanding token reports that the modification has
				// ended.
				if (list.isEmpty()) {
					this.fireer.calendarModificationOnGoing(_calendarId, false);
				}
			}
		}
	}
	
	
	private void updateReminderForSchoolCourse(final SchoolCourse _schoolCourse) {
		this.dataBase.getSchoolCourseReminderTime(_schoolCourse.local_id, new CallbackNN<Long>() {
			
			@Override
			public void result(@NonNull final Long _reminderBeforeTimeMillis) {
				
				ScheduleManager.this.dataBase.getSemestersListForSchoolCourse(_schoolCourse, new CallbackNN<List<UserCalendar>>() {
					
					@Override
					public void result(@NonNull List<UserCalendar> _semesterList) {
						
						// A course reminder is scheduled only when the course belongs to at least
						// one semester and a reminder time is set. A value of -1 means no
						// reminder.
						boolean hasReminder = !_semesterList.isEmpty() && _reminderBeforeTimeMillis != -1;
						
						if (hasReminder) {
							//Add or update reminders
							ReminderManager reminderManager = ScheduleManager.this.service.getReminderManager();
							reminderManager.addReminder(new RecurringReminderInfo(
									_schoolCourse.local_id,
									-1,
									OLLAppConstants.getAppName(ScheduleManager.this.service),
									_schoolCourse.course_code,
									_reminderBeforeTimeMillis,
									SchoolCourseTime.schoolCourseTimeInformationListToQuadrupletList(_semesterList, _schoolCourse.time_info, _reminderBeforeTimeMillis / 1000L)));
						}
						else {
							//Remove any existing reminders
							ScheduleManager.this.service.getReminderManager().removeReminder(-1, _schoolCourse.local_id);
						}
					}
				});
				

			}
		});
	}
	
	private void updateReminderForUserEvent(final UserEvent _userEvent) {
		if (_userEvent == null) {
			return;
		}
		// Events with a user id of 0 never get a reminder through this path.
		if (_userEvent.user_id == 0) {
			return;
		}
		
		this.updateReminderForUserEvent(_userEvent, _userEvent.alert_time);
	}
	private void updateReminderForUserEvent(final UserEvent _userEvent, final long _alertTimeSeconds) {
		if (_userEvent == null) {
			return;
		}

		long eventStartTimeMillis = _userEvent.start * 1000L;
		boolean hasReminder = (_alertTimeSeconds != -1);
		
		//Campus events use their extra id as reminder id
		int reminderId = (_userEvent.type == 3 ? _userEvent.extra_id : _userEvent.local_id);

		if (hasReminder) {
			//Add or update reminders
			ReminderManager reminderManager = this.service.getReminderManager();
			
			if (_userEvent.is_recurring) {
				//Recurring event
				reminderManager.addReminder(new RecurringReminderInfo(
						reminderId,
						1,
						OLLAppConstants.getAppName(this.service),
						_userEvent.title,
						_alertTimeSeconds * 1000L,
						RecurringTimeInformation.recurringTimeInformationListToQuadrupletList(_userEvent, _userEvent.recurring_time_info, _alertTimeSeconds)));
			}
			else {
				//Single event
				reminderManager.addReminder(new OneShotReminderInfo(
						reminderId,
						AbstractReminderInfo.getReminderTypeFromUserEvent(_userEvent),
						OLLAppConstants.getAppName(this.service),
						_userEvent.title,
						eventStartTimeMillis - _alertTimeSeconds * 1000L,
						_alertTimeSeconds * 1000L));
			}
			
		}
		else {
			//Remove any existing reminders
			this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(_userEvent), reminderId);
		}
	}
	
	private void updateTodayAndFirstDay() {
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(GregorianCalendar.YEAR);
		int month = calendar.get(GregorianCalendar.MONTH);
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		// clear() zeroes the hour, minute, second and millisecond, so today is midnight of the
		// current local date. getCurrentHourOfDay and isToday both rely on this.
		calendar.clear(); //Clear all time related info
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.MONTH, month);
		calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
		
		// Return early when the date has not changed. ACTION_TIME_TICK arrives every minute, and
		// without this check the cache would be rebuilt each minute instead of once per day.
		if (this.today != null && calendar.get(GregorianCalendar.YEAR) == this.today.get(GregorianCalendar.YEAR) && calendar.get(GregorianCalendar.MONTH) == this.today.get(GregorianCalendar.MONTH) && calendar.get(GregorianCalendar.DAY_OF_MONTH) ==this.today.get(GregorianCalendar.DAY_OF_MONTH)) {
			return;
		}
		
		
		this.today = calendar;
		// Start NUM_WEEKS_BEFORE weeks (364 days) before today; GregorianCalendar is lenient, so a
		// negative day of month rolls back into earlier months and years.
		this.firstDay = new GregorianCalendar(this.today.get(GregorianCalendar.YEAR), this.today.get(GregorianCalendar.MONTH), this.today.get(GregorianCalendar.DAY_OF_MONTH) - (7 * NUM_WEEKS_BEFORE));
		
		// Step back one day at a time until the first day is a Sunday, so every 7-day block
		// counted from firstDay lines up with a Sunday-based Week. At most six steps are taken.
		while (this.firstDay.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SUNDAY) {
			int day_of_week = this.firstDay.get(GregorianCalendar.DAY_OF_WEEK);
			this.firstDay.set(GregorianCalendar.DAY_OF_WEEK, day_of_week - 1);
		}
		
		// The constructor calls this method before dataBase is assigned, so dataBase can be null
		// on the first call.
		if (this.dataBase != null) {
			this.dataBase.invalidateCache();
		}
	}
	
	/**
	 * Saves the event, notifies listeners, refreshes its reminder, then marks it pending and
	 * starts an up-sync. The pending mark is what makes the merge in
	 * addOrUpdateUserEventsIfNotWaitingForUpSync ignore remote copies until the change is sent.
	 */
	private void updateUserEventRun(UserEvent _userEvent) {
		this.dataBase.addOrUpdateUserEventRun(_userEvent);
		this.notifyUserEventChanged(_userEvent);
		this.updateReminderForUserEvent(_userEvent);
		this.dataBase.setSyncStatusRun(1, _userEvent.local_id, ScheduleManager.SYNCING_STATUS_PENDING);
		
		//Update WS Sync for this user event
		this.invalidateCacheAndStartSync();	
	}
	
	
	
	
	public void addCampusEvent(final Event _event, final boolean _add, final Callback<Void> _callback) {
		if (_event == null) {
			return;
		}
		
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				
				//Show toast message
				Activity currentActivity = ScheduleManager.this.service.getCurrentActivity();
				if (currentActivity != null) {
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AndroidUtils.showShortToastMessage(ScheduleManager.this.service, (_add ? com.dravizo.R.string.added_to_schedule : com.dravizo.R.string.removed_from_schedule));	
						}
					});
				}
				
				//Delete the existing event if any
				UserEvent existingUserEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(3, _event.id);
				if (existingUserEvent != null) {
					ScheduleManager.this.applyUserEventDeleteRun(existingUserEvent.local_id);
				}
				
				//Add the the event
				if (_add) {
					
					Double latitude;
					Double longitude;
					// Coordinates of exactly (0, 0) are treated as "no location" and stored as
					// null.
					if (_event.latitude == 0 && _event.longitude == 0) {
						latitude = null;
						longitude = null;
					}
					else {
						latitude = _event.latitude;
						longitude = _event.longitude;
					}
					ScheduleManager.this.applyUserEventCreateRun(0, 3, _event.title, _event.description, _event.getThumbImageUrl(), 
							false, 
							_event.start * 1000L, 
							_event.end * 1000L, 
							DateUtils.HOUR_IN_MILLIS, 
							new ArrayList<RecurringTimeInformation>(), 
							Event.getLocationString(_event), 
							latitude, 
							longitude, 
							_event.id, 
							null);
					
				}
				
				// _callback must not be null here. It is called even when _add is false.
				_callback.result(null);
			}
		});
		
		this.invalidateCacheAndStartSync();
	}
	
	
	/**
	 * Merges remotely fetched events for a calendar into the local DB. A remote copy is skipped
	 * while a local change to that event is still waiting to be synced up. Events that exist
	 * locally but are absent from the remote list are deleted.
	 */
	void addOrUpdateUserEventsIfNotWaitingForUpSync(final int _calendarId, final List<UserEvent> _resource) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {			
			@Override
			public void run() {
				List<UserEvent> userEvents = ScheduleManager.this.dataBase.getAllUserEventsForCalendarIdRun(_calendarId);
				
				// Keyed by remote id. Entries left over after the loop are the events that
				// disappeared remotely.
				Map<Integer, UserEvent> remoteIdToUserEvents = new TreeMap<Integer, UserEvent>();
				for (UserEvent userEvent : userEvents) {
					remoteIdToUserEvents.put(userEvent.id, userEvent);
				}
				
				
				//Replace the existing user events
				for (UserEvent userEvent : _resource) {
					//Get current userEvent
					remoteIdToUserEvents.remove(userEvent.id);
					
					UserEvent existingUserEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(userEvent.id);
					if (existingUserEvent != null) {
						// Reuse the existing local id, so the remote copy overwrites the local row
						// instead of adding a duplicate.
						userEvent.local_id = existingUserEvent.local_id;
					}
					
					if (existingUserEvent != null && ScheduleManager.this.dataBase.getSyncStatusRun(1, existingUserEvent.local_id) != ScheduleManager.SYNCING_STATUS_DONE) {
						//A local change of this event is still waiting to be synced, ignore the remote version
						continue;
					}	
					
					//Apply the update locally
					ScheduleManager.this.dataBase.addOrUpdateUserEventRun(userEvent);
					ScheduleManager.this.notifyUserEventChanged(userEvent);
					ScheduleManager.this.updateReminderForUserEvent(userEvent);
				}
				
				//Remove the remote events that were not in the calendar
				for (Integer remoteId : remoteIdToUserEvents.keySet()) {
					// Ids of zero or below belong to events created locally that have not yet
					// received a remote id. They must not be deleted just because the server does
					// not know them yet.
					if (remoteId <= 0) {
						//The event is not remote but temporary
						continue;
					}
					
					UserEvent userEvent = remoteIdToUserEvents.get(remoteId);
					
					//Delete the event locally
					ScheduleManager.this.dataBase.deleteUserEventRun(remoteId, false);
					ScheduleManager.this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent), (userEvent.type == 3 ? userEvent.extra_id : userEvent.local_id));
					ScheduleManager.this.notifyUserEventRemoved(remoteId);
				}
			}
		});
	}
	
	
	public void addScheduleListener(OLLScheduleListener _listener) {
		this.fireer.addListener(_listener);
	}
	
	
	public void applyCalendarDelete(final int _calendarId) {
		//Remove the calendar from the DB
		this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {
			
			@Override
			public void result(@Nullable Void _result) {
				ScheduleManager.this.notifyUserCalendarRemoved(_calendarId);
				ScheduleManager.this.invalidateCacheAndStartSync();
			}
		});
		
		// Reminders of courses left without time slots are removed once the calendar is gone.
		this.removeTimelessSchoolCourseReminders();
	}
	
	public void applyCalendarModify(
			final int _calendarId,
			final int _itemColor, 
			final String _semesterName,
			final long _semesterStartTimeMillis,
			final long _semesterEndTimeMillis
		) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {			
			@Override
			public void run() {
				final UserCalendar resource = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
				
				if (resource == null) {
					return;
				}
				
				//Update the semester
				resource.name = _semesterName;
				resource.active_from = _semesterStartTimeMillis == -1 ? -1 : _semesterStartTimeMillis / 1000L;
				resource.active_until = _semesterEndTimeMillis == -1 ? -1 : _semesterEndTimeMillis / 1000L;
				resource.color = AndroidUtils.intColorToHexString(_itemColor);
				
				//Apply the change in the local state
				ScheduleManager.this.dataBase.addOrUpdateUserCalendar(resource, new Callback<Void>() {
					
					@Override
					public void result(@Nullable Void _result) {
						ScheduleManager.this.dataBase.setSyncStatusRun(0, resource.local_id, SYNCING_STATUS_PENDING);
						ScheduleManager.this.notifyUserCalendarChanged(resource);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				});
			}
		});
	}
	
	
	public void applySchoolCourseExamTimeAdd(final SchoolCourseExamTime _examTime, final String _title, final String _description) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				ScheduleManager.this.applySchoolCourseExamTimeAddRun(_examTime, _title, _description);
			}
		});
	}
	public void applySchoolCourseExamTimeRemove(final int _examTimeId) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				// Only the first exam event (the type applySchoolCourseExamTimeAddRun makes) with this extra
				// id is deleted; a due date tied to a course holds the course's id there.
				for (UserEvent examTimeUserEvent : ScheduleManager.this.dataBase.getUserEventsWithExtraIdRun(_examTimeId)) {
					if (examTimeUserEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
						ScheduleManager.this.applyUserEventDeleteRun(examTimeUserEvent.local_id);
						return;
					}
				}
			}
		});
	}
	
	
	/**
	 * Method used to edit the time slots and reminder of a course in the local DB, the changes are synced later
	 * @param _schoolCourseId the id of the course to edit
	 * @param _timeSlotsToAddList the {@link SchoolCourseTime} instances to add
	 * @param _timeSlotsToRemoveIdsSet the ids of the {@link SchoolCourseTime} instances to remove
	 * @param _reminderBeforeTimeMillis reminder time BEFORE the course in Millis, pass -1 if no reminder wanted
	 */
	public void applySchoolCourseModify(final int _schoolCourseId, final List<SchoolCourseTime> _timeSlotsToAddList, final Set<Integer> _timeSlotsToRemoveIdsSet, final long _reminderBeforeTimeMillis) {		
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				ScheduleManager.this.applySchoolCourseModifyRun(_schoolCourseId, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet, _reminderBeforeTimeMillis);
			}
		});
	}
	

	public void applySemesterCalendarCreate(@Nullable Integer color, String name, Long startTimeMillis, Long endTimeMillis) {
		this.applySemesterCalendarCreate(color, name, startTimeMillis, endTimeMillis, SYNCING_STATUS_PENDING, null);
	}
	public void applySemesterCalendarCreate(@Nullable Integer color, String name, Long startTimeMillis, Long endTimeMillis, int _syncingStatus, Callback<UserCalendar> _callback) {
		this.applyCalendarCreate(color, 1, name, startTimeMillis, endTimeMillis, _syncingStatus, _callback);
	}
	
	public void applyTodoCreate(
			final String _todoTitle, 
			final String _todoDescription, 
			final long _todoStartTimeMillis, 
			final long _reminderTimeBeforeEventMillis, 
			final int _courseId) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				ScheduleManager.this.applyTodoCreateRun(_todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _courseId);
			}
		});
	}
	
	public void applyUserCalendarColorChange(final int _calendarId, final int _color) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				final UserCalendar calendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
				if (calendar == null) {
					return;
				}
				
				calendar.color = AndroidUtils.intColorToHexString(_color);
				
				ScheduleManager.this.dataBase.addOrUpdateUserCalendar(calendar, new Callback<Void>() {
					
					@Override
					public void result(@Nullable Void _result) {
						//Mark the calendar as pending sync, unless it is read only
						if (!UserCalendar.isReadOnlyCalendar(calendar)) {
							ScheduleManager.this.dataBase.setSyncStatusRun(0, calendar.local_id, SYNCING_STATUS_PENDING);
						}
						ScheduleManager.this.notifyUserCalendarChanged(calendar);
						// No sync is started here, only the cache is refreshed. Pending calendars
						// are sent with the next up-sync.
						ScheduleManager.this.invalidateCache();
					}
				});
			}
		});
	}
	
	public void applyUserCalendarSubscribe(final int _calendarId) {
		AndroidUtils.showShortToastMessage(this.service, com.dravizo.R.string.added_to_schedule);
		
		//Create the modifier object
		final Object modifierObject = new Object();
		PutRequestCallBack<UserCalendar> callback = new PutRequestCallBack<UserCalendar>() {
			
			@Override
			public void requestResult(UserCalendar _resource, int _responseCode, String _responseDescription) {
				ScheduleManager.this.applyUserCalendarSubscribeRequestResult(_calendarId, _resource, modifierObject);
			}
		};
		
		// Register the token before the request is sent, so the "ongoing" state is already set if
		// the response arrives quickly.
		this.addCalendarModifierObject(_calendarId, modifierObject);
		this.service.wsAPIBridge.putCalendarSubscribe(_calendarId, callback);
	}	
	public void applyUserCalendarUnSubscribe(final int _calendarId) {
		AndroidUtils.showShortToastMessage(this.service, com.dravizo.R.string.removed_from_schedule);
		
		final Object modifierObject = new Object();
		this.addCalendarModifierObject(_calendarId, modifierObject);
		
		// The calendar is removed locally before the server is told. The token is released in the
		// server response whatever the result.
		this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {
			
			@Override
			public void result(@Nullable Void _result) {
				ScheduleManager.this.service.wsAPIBridge.putCalendarUnSubscribe(_calendarId, new PutRequestCallBack<UserCalendar>() {
					
					@Override
					public void requestResult(UserCalendar _resource, int _responseCode, String _responseDescription) {
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, modifierObject);
						ScheduleManager.this.notifyUserCalendarChanged(_resource);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				});
			}
		});
	}	
	
	
	
	/*
	 * User event methods
	 */
	public void applyUserEventCreate(
			final int _eventType,
			final String _eventTitle,
			final String _eventDescription,
			final boolean _isAllDay,	
			final long _eventStartTimeMillis,	
			final long _eventEndTimeMillis,	
			final long _reminderTimeBeforeEventMillis, //-1 if there is no reminder
			final List<RecurringTimeInformation> _recurringTimeInfolist, //can be null
			final String _locationDescription, //can be null
			final Double _latitude,//can be null
			final Double _longitude, //can be null,
			final Integer _extra_id //can be null 
			) {
		
		// Events created through this public method always go to calendar id 0.
		final int calendarId = 0;
		
		this.applyUserEventCreate(calendarId, _eventType, _eventTitle, _eventDescription, _isAllDay, _eventStartTimeMillis, _eventEndTimeMillis, _reminderTimeBeforeEventMillis, _recurringTimeInfolist, _locationDescription, _latitude, _longitude, _extra_id, null);
	}
	public void applyUserEventDelete(final int _eventId) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				ScheduleManager.this.applyUserEventDeleteRun(_eventId);
			}
		});
	}
	public void applyUserEventModify(
			final int _eventId,
			final String _eventTitle,
			final String _eventDescription,
			final boolean _isAllDay,	
			final long _eventStartTimeMillis,	
			final long _eventEndTimeMillis,	
			final long _reminderTimeBeforeEventMillis, //-1 if there is no reminder
			final List<RecurringTimeInformation> _recurringTimeInfolist, //can be null
			final String _locationDescription, //can be null
			final Double _latitude,//can be null
			final Double _longitude, //can be null,
			final Integer _extra_id //can be null 
			) {
		
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				List<RecurringTimeInformation> recurringInfoList = (_recurringTimeInfolist == null ? new ArrayList<RecurringTimeInformation>() : _recurringTimeInfolist);

				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
				// The event must exist locally; a missing id leaves userEvent null here.
				userEvent.title = _eventTitle;
				userEvent.description = _eventDescription;
				userEvent.start = _eventStartTimeMillis / 1000L;
				userEvent.end = _eventEndTimeMillis / 1000L;
				userEvent.alert_time = (_reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000L);
				// A null location is stored as an empty string, not null.
				userEvent.location = (_locationDescription == null ? "" : _locationDescription);
				userEvent.latitude = (_latitude == null ? 0 : _latitude);
				userEvent.longitude = (_longitude == null ? 0 : _longitude);
				userEvent.is_recurring = !recurringInfoList.isEmpty();
				userEvent.is_all_day = _isAllDay;
				userEvent.recurring_time_info = recurringInfoList;
				// extra_id is changed only when a value is given; null keeps the current one.
				if (_extra_id != null)
					userEvent.extra_id = _extra_id;
				
				ScheduleManager.this.updateUserEventRun(userEvent);
			}
		});	
	}
	public void applyUserEventModifyReminder(final int _userEventId, final long _reminderTimeBeforeEventMillis) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				// Only the reminder is changed. The stored event's alert_time and sync status are
				// not updated.
				ScheduleManager.this.updateReminderForUserEvent(ScheduleManager.this.dataBase.getUserEventByIdRun(_userEventId), _reminderTimeBeforeEventMillis / 1000L);
			}
		});
	}
	
	
	
	public void getAllCalendarsListFromLocalDB(final CallbackNN<List<UserCalendar>> _dbCallback) {
		this.dataBase.getAllCalendarsList(new CallbackNN<List<UserCalendar>>() {
			
			@Override
			public void result(@NonNull List<UserCalendar> _result) {
				_dbCallback.result(_result);
			}
		});
	}
	
	
	void getAllCalendarsListFromWS(GetRequestCallBack<ResourcesListResource<UserCalendar>> _wsCallback) {
		this.service.wsAPIBridge.<UserCalendar>getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserCalendar>() {
			
			@Override
			public void getResourceList(int _startLimit, int _endLimit, GetRequestCallBack<ResourcesListResource<UserCalendar>> _wsCallback) {
				ScheduleManager.this.service.wsAPIBridge.getCurrentUserCalendars(_startLimit, _endLimit, _wsCallback);
			}
		}, _wsCallback);
	}
	
	/**
	 * Method used to fetch all the {@link UserEvent} representing {@link SchoolCourseExamTime} from the local DB
	 * @param _dbCallback {@link CallbackNN} used to access the result list
	 */
	public void getAllExamTimes(CallbackNN<List<UserEvent>> _dbCallback) {
		this.dataBase.getAllExamTimes(_dbCallback);
	}
	
	
	/**
	 * Methods used to get all SchoolCourseInfo saved locally
	 * @return a List of all the SchoolCourseInfo stored in the local DB
	 */
	@NonNull
	public List<SchoolCourseInfo> getAllSchoolCourseInfosRun() {
		return this.dataBase.getAllSchoolCourseInfosRun();
	}
	
	
	/**
	 * Methods to used to get all the userEvents for a calendar from the local DB
	 * @param _calendarId the id of the calendar
	 * @param _dbCallback the callback used to access the result list
	 */
	public void getAllUserEventsForCalendarId(int _calendarId, CallbackNN<List<UserEvent>> _dbCallback) {
		this.dataBase.getAllUserEventsForCalendarId(_calendarId, _dbCallback);
	}
	
	
	/**
	 * Method used to access a {@link UserCalendar} from the local DB given its id
	 * @param _calendarId the id of the calendar
	 * @param _callback the callback used to access the result from the local DB
	 */
	public void getCalendar(int _calendarId, final Callback<UserCalendar> _callback) {
		this.dataBase.getCalendar(_calendarId, new Callback<UserCalendar>() {
			
			@Override
			public void result(@Nullable UserCalendar _result) {
				_callback.result(_result);
			}
		});
	}
	
	
	/**
	 * Get an DRAVIZO campus event as {@link UserEvent}
	 * @param _eventId the remote id of the event
	 * @param _callback {@link Callback} to access the result in the call that made the request
	 */
	public void getCampusEventAsUserEvent(int _eventId, Callback<UserEvent> _callback) {
		this.dataBase.getUserEventWithTypeAndExtraId(3, _eventId, _callback);
	}
	
	
	
	public double getCurrentHourOfDay() {
		// Hours elapsed since local midnight as a fraction. For example, 14:30 gives 14.5. On a
		// daylight-saving day the value can be off by one hour.
		return (double)(System.currentTimeMillis() - this.today.getTimeInMillis()) / AlarmManager.INTERVAL_HOUR;
	}
	public Day getDay(int _index) {
		// Day relies on lenient calendar arithmetic, so an index beyond the month length rolls
		// forward. For example, index 40 from a first day of 3 January resolves to 12 February.
		return new Day(this.firstDay.get(GregorianCalendar.YEAR), this.firstDay.get(GregorianCalendar.MONTH), this.firstDay.get(GregorianCalendar.DAY_OF_MONTH) + _index);
	}
	public int getDayCount() {
		// The day range is exactly 104 weeks, so getDayCount returns 728 and valid indexes run
		// from 0 to 727.
		return this.getWeekCount() * 7; //Each week has 7 days
	}
	public int getDayIndex(Day _day) {
		return this.getDayIndex(_day.getGregorianCalendar());
	}
	
	
	
	
	/**
	 * Methods used to fetch one schoolCourse from the local DB, given its id
	 * @param _remoteId the id to be used for searching
	 * @param _callback {@link Callback} used to access the matching school course info
	 */
	public void getSchoolCourseInfo(int _remoteId, Callback<SchoolCourseInfo> _callback) {
		this.dataBase.getSchoolCourseInfo(_remoteId, _callback);
	}
	
	/**
	 * Method used to fetch all the courses from the local DB
	 * @param _dbCallback {@link Callback} used to access the sorted List of {@link SchoolCourseInfo}, may be null
	 */
	public void getSchoolCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallback) {
		this.dataBase.getCoursesList(new Callback<List<SchoolCourseInfo>>() {
			
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _result) {
				if (_result != null) {
					// Sort only when a list is returned; a null result is passed on unchanged.
					Collections.sort(_result, SchoolCourseInfo.COMPARATOR);
				}
				_dbCallback.result(_result);
			}
		});
	}
	
	
	public void getSemestersList(final CallbackNN<List<UserCalendar>> _dbCallback) {
		this.dataBase.getSemestersList(new CallbackNN<List<UserCalendar>>() {
			
			@Override
			public void result(@NonNull List<UserCalendar> _result) {
				_dbCallback.result(_result);
			}
		});
	}
	
	
	public int getSyncingStatus() {
		return this.service.scheduleSyncManager.getSyncingStatus();
	}
	
	@NonNull
	public Day getTodaysDay() {
		return new Day(this.today.get(GregorianCalendar.YEAR), this.today.get(GregorianCalendar.MONTH), this.today.get(GregorianCalendar.DAY_OF_MONTH));
	}
	public void getTodos (final Day _day, CallbackNN<List<TodoEventInfo>> _callback) {
		this.dataBase.getTodosList(_day, _callback);
	}
	
	
	/**
	 * Methods used to get the list of Todos stored in the local DB
	 * @param _dbCallBack {@link CallbackNN} used to get the sorted list of todos in the asynchronous call
	 */
	public void getTodosList(final CallbackNN<List<TodoEventInfo>> _dbCallBack) {
		this.dataBase.getTodosListBySchoolCourseId(null, new CallbackNN<List<TodoEventInfo>>() {
			
			@Override
			public void result(@NonNull List<TodoEventInfo> _result) {
				Collections.sort(_result, TodoEventInfo.COMPARATOR);
				_dbCallBack.result(_result);
			}
		});
		
	}
	
	public void getTodosListByCalendarId(@Nullable Integer _calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallBack) {
		this.dataBase.getTodosListByCalendarId(_calendarId, new CallbackNN<List<TodoEventInfo>>() {
			
			@Override
			public void result(@NonNull List<TodoEventInfo> _result) {
				Collections.sort(_result, TodoEventInfo.COMPARATOR);
				_dbCallBack.result(_result);
			}
		});
	}
	
	
	/**
	 * Get the upcoming dravizo user events that are flagged as campus events
	 * @param _callback {@link Callback} to access the result in the call that made the request
	 */
	public void getUpcomingCampusEvents(Callback<List<UserEvent>> _callback) {
		this.dataBase.getUpcomingCampusEvents(_callback);
	}
	
	/**
	 * Get an DRAVIZO app user event given its id in the local DB
	 * @param _callback {@link Callback} to access the result in the call that made the request
	 */
	public void getUserEventFromId(int _eventId, Callback<UserEvent> _callback) {
		this.dataBase.getUserEventFromId(_eventId, _callback);
	}
	
	/**
	 * Method used to access the reminder value for one specific {@link UserEvent}
	 * It accepts the userEventId and the userEventType, for campus events the extra id must be passed
	 * @param _callback {@link Callback} to access the result in the call that made the request
	 */
	public void getUserEventReminderTimeMillis(int _userEventId, int _userEventType, Callback<Long> _callback) {
		this.service.getReminderManager().getReminderValueMillis(AbstractReminderInfo.getReminderTypeFromUserEventType(_userEventType), _userEventId, _callback);
	}
	
	
	/**
	 * Get all the User Events or School Courses of a day filtered to show only the ticked calendars
	 * @param _dbCallback callback to access the result
	 */
	public void getUserEvents(final Day _day, final View _view, CallbackNN<List<ScheduledEventInfo>> _dbCallback) {
		this.dataBase.getUserEvents(this.service, this.service.getSettingsManager().getSourceSystemCalendarIds(), this.service.getSettingsManager().getUncheckedCalendarIds(), _day, _view, _dbCallback);
	}
	
	/**
	 * Get the count of events for a given day
	 * @param _dbCallback {@link CallbackNN} to access the result in the call that made the request
	 */
	public void getUserEventsCount(final GregorianCalendar _gc, final View _view, CallbackNN<Integer> _dbCallback) {
		this.dataBase.getUserEventsCount(this.service, this.service.getSettingsManager().getSourceSystemCalendarIds(), this.service.getSettingsManager().getUncheckedCalendarIds(), _gc, _view, _dbCallback);
	}
	
	public Week getWeek(int _index) {
		return new Week(this.getDay(_index * 7));
	}
	public int getWeekCount() {
		return (NUM_WEEKS_BEFORE + NUM_WEEKS_AFTER);
	}
	public int getWeekIndex(Day _day) {
		return this.getDayIndex(_day) / 7;
	}
	
	/**
	 * Invalidates the locally cached data
	 */
	public void invalidateCache() {
		this.dataBase.invalidateCache();
	}
	public void invalidateCacheAndStartSync() {
		this.dataBase.invalidateCache();
		this.service.scheduleSyncManager.startUpSync();
	}
	
	public boolean isCalendarModificationOnGoing(int _calendarId) {
		synchronized (this.currentCalendarModifiers) {
			List<Object> list = this.currentCalendarModifiers.get(_calendarId);
			return (list != null && !list.isEmpty());
		}
	}
	
	public boolean isCustomCourseTimesEnabled() {
		// Custom course times are allowed only when no academic account is linked for courses.
		return (this.service.getAcademicAccountManager().getCoursesAcademicAccountInfo() == null);
	}
	
	public boolean isToday(GregorianCalendar _gc) {
		// equals compares every calendar field, including the exact time, so only a
		// GregorianCalendar set to midnight with matching settings counts as today.
		return this.today.equals(_gc);
	}

	void notifySyncingStatusChanged() {
		this.fireer.syncingStatusChanged();
	}
	
	void onDestroy() {
		this.service.unregisterReceiver(this.timeChangedReceiver);
	}

	@Override
	void onUserLogout() {
		this.dataBase.invalidateCache();
	}
	
	
	void removeAllCustomSchoolCourseTimes() {
		//Delete custom semesters and courses
		//Remove the semester calendar
		this.dataBase.getAllCalendarsList(new CallbackNN<List<UserCalendar>>() {
			
			@Override
			public void result(@NonNull List<UserCalendar> _result) {
				for (UserCalendar userCalendar : _result) {
					// Only calendars whose type is 1 are removed. This is the type used by
					// applySemesterCalendarCreate.
					if (userCalendar == null || userCalendar.type != 1) {
						continue;
					}
					ScheduleManager.this.dataBase.removeUserCalendarRun(userCalendar.local_id);
				}
				
				//Delete custom school courses
				for (SchoolCourseInfo schoolCourseInfo : ScheduleManager.this.dataBase.getAllSchoolCourseInfosRun()) {
					// A negative local id marks a course created on the device; courses with a
					// local id of zero or above are left alone.
					if (schoolCourseInfo.course == null || schoolCourseInfo.course.local_id >= 0) {
						continue;
					}
					ScheduleManager.this.dataBase.deleteSchoolCourseRun(schoolCourseInfo.course.local_id);
				}
			}
		});
	}
	
	/**
	 * Method used to remove from the local DB the remote {@link SchoolCourse} instances that are not in the given list
	 * and have no pending local changes
	 * @param _handledCourses List of SchoolCourses pulled from the WS
	 */
	void removeRemotelyRemovedSchoolCourses(List<SchoolCourse> _handledCourses) {
		Set<Integer> remoteIdsSet = new TreeSet<Integer>();
		for (SchoolCourse course : _handledCourses) {
			remoteIdsSet.add(course.id);
		}
		
		List<SchoolCourse> courses = this.dataBase.getSchoolCourseListRun();
		for (SchoolCourse course : courses) {
			// Courses with an id of zero or below exist only locally and are never removed by this
			// method.
			if (course.id <= 0) {
				continue;
			}
			
			// Delete only courses that have a remote id, are missing from the fetched list, and
			// have no pending local change. A course still being synced is kept, so local edits
			// are not lost.
			if (!remoteIdsSet.contains(course.id) && this.dataBase.getSyncStatusRun(ScheduleManager.SYNCING_STATUS_DOWN_SYNC, course.local_id) == SYNCING_STATUS_DONE) {
				this.dataBase.deleteSchoolCourseRun(course.local_id);
				
				this.service.getReminderManager().removeReminder(-1, course.local_id);
			}
		}
	}
	
	public void removeScheduleListener(OLLScheduleListener _listener) {
		this.fireer.removeListener(_listener);
	}
	
	void removeTimelessSchoolCourseReminders() {
		this.dataBase.getTimelessCoursesList(new Callback<List<SchoolCourse>>() {
			
			@Override
			public void result(@Nullable List<SchoolCourse> _result) {
				if (_result == null) {
					return;
				}
				
				for (SchoolCourse schoolCourse : _result) {
					if (schoolCourse == null) {
						continue;
					}
					
					ScheduleManager.this.service.getReminderManager().removeReminder(-1, schoolCourse.local_id);
				}
			}
		});
	}
	
	
	public void runAfterQueue(@NonNull Runnable _runnable) {
		this.dataBase.runOnDatabaseOperationQueue(_runnable);
	}
	
	
	public void startFullSync() {
		this.service.scheduleSyncManager.startFullSync();
	}
	
	
}
