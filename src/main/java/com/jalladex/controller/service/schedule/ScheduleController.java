package com.jalladex.controller.service.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.theme.ThemeUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventCreateRequest;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventRequest;
import com.jalladex.controller.service.data.calendar.requests.events.UserEventUpdateRequest;
import com.jalladex.controller.service.data.schedule.items.timeslot.CourseTimeSlot;
import com.jalladex.controller.service.data.schedule.items.timeslot.ScheduleEntry;
import com.jalladex.controller.service.data.schedule.items.timeslot.SystemEventTimeSlot;
import com.jalladex.controller.service.schedule.calendar.command.request.CreateSemesterRequest;
import com.jalladex.controller.service.schedule.calendar.command.request.UpdateSectionTimesRequest;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.jalladex.controller.service.schedule.data.CalendarDataSource;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentItem;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.model.ScheduleData;
import com.jalladex.controller.service.schedule.model.calendar.items.EventItem;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;
import com.jalladex.controller.service.schedule.provider.reader.filters.EventFilter;
import com.jalladex.controller.service.schedule.requests.calendars.subscriptions.UpdateSemesterRequest;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.classtime.LoadCalendarsCallback;
import com.jalladex.view.subpage.userevent.UserEventDetailsCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's schedule: their calendars (terms and subscriptions), courses with class times, own
 * events and due dates, kept in the schedule database on the device and synced down from the web
 * service. The days shown are whole weeks, a year before and after the current one; each day's
 * entries come from the database, which expands recurring events and class times and adds the
 * events of the phone calendars chosen in the settings.
 */
public class ScheduleController implements CalendarDataSource {

	private static final int NUM_WEEKS_BEFORE = 52;
	private static final int NUM_WEEKS_AFTER = 52;

	@NonNull private final REService service;
	@NonNull private final ScheduleDatabase dataBase;
	private final List<ScheduleListener> listeners = new CopyOnWriteArrayList<>();
	private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

	@NonNull private volatile ScheduleData scheduleData;
	@NonNull private volatile List<UserEvent> userEvents = Collections.emptyList();
	@NonNull private volatile AssignmentsData assignmentsData = new AssignmentsData(Collections.<UserCalendar>emptyList(), Collections.<SchoolCourse>emptyList(), Collections.<AssignmentItem>emptyList());
	private volatile boolean loaded, loading, syncing;
	/** Calendars a change was sent for and not answered yet. */
	private final Set<Integer> pendingCalendarIds = Collections.synchronizedSet(new HashSet<Integer>());

	@Nullable
	private volatile CalendarDate selectedDate;
	/** Local ids of the events an alarm is set for, as last read. */
	@NonNull private Set<Integer> remindedEventIds = new HashSet<>();

	public ScheduleController(@NonNull final REService service) {
		this.service = service;
		this.dataBase = new ScheduleDatabase(new ScheduleDatabase.ScheduleDBContext(service) {
			@Override
			protected int getUserId() {
				User user = service.getUserController().getCurrentUser();
				return user == null ? 0 : user.id;
			}
		}, service.getFilesDir().getAbsolutePath() + File.separator + "scheduledb") {
			@Override
			protected void cacheInvalidated() {
				reload();
			}
		};
		this.scheduleData = new ScheduleData(getFirstDay(), NUM_WEEKS_BEFORE + 1 + NUM_WEEKS_AFTER, new HashMap<CalendarDate, List<TimeSlot>>());
		// The phone calendars shown are part of each day's entries, so the schedule is read again
		// when their choice changes.
		service.getSyncSettings().addOLLSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void systemCalendarsSyncSettingsChanged() {
				dataBase.invalidateCache();
			}
		});
	}

	public void addListener(@NonNull ScheduleListener listener) {
		listeners.add(listener);
	}

	public void removeListener(@NonNull ScheduleListener listener) {
		listeners.remove(listener);
	}

	@NonNull
	public CalendarDate getToday() {
		return new CalendarDate(System.currentTimeMillis());
	}

	/**
	 * The day selected on the schedule page, or today while none is.
	 */
	@NonNull
	public CalendarDate getSelectedDate() {
		final CalendarDate date = selectedDate;
		return date == null ? getToday() : date;
	}

	public void setSelectedDate(@NonNull CalendarDate date) {
		selectedDate = date;
	}

	/**
	 * @return the current hour of the day, with the minutes as fraction
	 */
	public double getInitialHour() {
		GregorianCalendar now = new GregorianCalendar();
		return now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
	}

	/**
	 * @return the schedule as last read from the database; the first call starts reading it
	 */
	@NonNull
	public ScheduleData getScheduleData() {
		if (!loaded) reload();
		return scheduleData;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isSyncing() {
		return syncing;
	}

	@Override
	@NonNull
	public List<UserEvent> getUserEvents() {
		return userEvents;
	}

	/**
	 * @return a copy of the stored calendars: the schedule drawer takes them out of the list it gets
	 */
	@Override
	@NonNull
	public List<UserCalendar> getUserCalendars() {
		return new ArrayList<>(assignmentsData.calendars);
	}

	@NonNull
	public List<UserCalendar> getUserCalendars(@NonNull CalendarFilter filter) {
		return filter.filter(assignmentsData.calendars);
	}

	@Override
	@NonNull
	public List<SchoolCourse> getSchoolCourses() {
		return assignmentsData.courses;
	}

	/**
	 * Hands all the stored events of the user.
	 */
	public void fetchUserEvents(@NonNull final NonNullResultCallback<List<UserEvent>> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(readUserEventsRun(dataBase.getAllCalendarsListRun()));
			}
		});
	}

	/**
	 * Hands the stored events of the user the filter keeps.
	 */
	public void getUserEvents(@NonNull final EventFilter filter, @NonNull final ResultCallback2<List<UserEvent>> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(filter.filter(readUserEventsRun(dataBase.getAllCalendarsListRun())));
			}
		});
	}

	@NonNull
	public List<AssignmentItem> getAssignmentItems() {
		return assignmentsData.assignments;
	}

	/**
	 * @return the stored calendar with this id, or null
	 */
	@Override
	@Nullable
	public UserCalendar getCalendar(int calendarId) {
		for (UserCalendar calendar : assignmentsData.calendars) {
			if (calendar.id == calendarId) return calendar;
		}
		return null;
	}

	public void getUserCalendar(final int calendarId, @NonNull final ResultCallback<UserCalendar> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(dataBase.getUserCalendarRun(calendarId));
			}
		});
	}

	public void getUserEvent(final int eventId, @NonNull final ResultCallback<UserEvent> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(dataBase.getUserEventByIdRun(eventId));
			}
		});
	}

	/**
	 * Hands the user's event made from this campus event when added to the schedule, or null.
	 */
	public void getUserEventForCampusEvent(final int campusEventId, @NonNull final ResultCallback<UserEvent> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(dataBase.getUserEventWithTypeAndExtraIdRun(UserEvent.UserEventType.CAMPUS_EVENT, campusEventId));
			}
		});
	}

	/**
	 * @return true while a change of the calendar is sent and not answered
	 */
	public boolean isCalendarUpdatePending(int calendarId) {
		return pendingCalendarIds.contains(calendarId);
	}

	/**
	 * @return the term going on now, else the last one that started, or null without terms
	 */
	@Nullable
	public UserCalendar getCurrentSemester() {
		long now = System.currentTimeMillis();
		UserCalendar current = null;
		for (UserCalendar calendar : new CalendarFilter().setFilterValue(Boolean.TRUE).filter(assignmentsData.calendars)) {
			if (calendar.getActiveFromValueMillis() > now) continue;
			if (calendar.getActiveUntilValueMillis() > now) return calendar;
			if (current == null || calendar.active_from > current.active_from) current = calendar;
		}
		return current;
	}

	/**
	 * Hands the elements a user event links to: the course with this id (the event's extra_id), then
	 * the calendar the callback names, as stored.
	 */
	public void getLinkedElements(final int courseId, @NonNull final UserEventDetailsCallback callback) {
		loadCourse(courseId, new ResultCallback<SchoolCourse>() {
			@Override
			public void result(@Nullable final SchoolCourse course) {
				getUserCalendar(callback.getCalendarId(), new ResultCallback<UserCalendar>() {
					@Override
					public void result(@Nullable UserCalendar calendar) {
						callback.result(calendar, course);
					}
				});
			}
		});
	}

	/**
	 * Reads the calendars from the database, then hands the ones the filter keeps.
	 */
	public void loadCalendars(@NonNull final CalendarFilter filter, @NonNull final LoadCalendarsCallback callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(filter.filter(dataBase.getAllCalendarsListRun()));
			}
		});
	}

	public void loadUserCalendars(@NonNull final CalendarFilter filter, @NonNull final ResultCallback2<List<UserCalendar>> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(filter.filter(dataBase.getAllCalendarsListRun()));
			}
		});
	}

	/**
	 * Hands the user's course with this id as stored, else as the web service gives it (null when
	 * it cannot be had).
	 */
	public void loadCourse(final int courseId, @NonNull final ResultCallback<SchoolCourse> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				for (SchoolCourse course : dataBase.getSchoolCourseListRun()) {
					if (course.id == courseId) {
						callback.result(course);
						return;
					}
				}
				service.getWebServiceCaller().getSchoolCoursesByIdFullObject(courseId, new GetRequestCallBack<SchoolCourse>() {
					@Override
					protected void requestResult(@Nullable SchoolCourse course) {
						callback.result(course);
					}
				});
			}
		});
	}

	/**
	 * Reads the calendars, courses and due dates from the database, then hands them.
	 */
	public void requestAssignmentsData(@NonNull final ResultCallback2<AssignmentsData> callback) {
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(readAssignmentsDataRun());
			}
		});
	}

	/**
	 * Syncs the schedule down from the web service unless a sync is running.
	 */
	public void requestSync() {
		startSync();
	}

	/**
	 * Replaces the stored calendars, courses and events with the web service's, then reads the
	 * schedule again. Without a signed-in user nothing is done.
	 */
	public void startSync() {
		synchronized (this) {
			if (syncing || service.getUserController().getCurrentUser() == null) return;
			syncing = true;
		}
		fireCourseSyncStateChanged();
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					syncRun();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				syncing = false;
				fireCourseSyncStateChanged();
			}
		});
	}

	private void syncRun() {
		SLMAPIBridge bridge = service.getWebServiceCaller();
		GetRequestCallBack<ResourcesListResource<UserCalendar>> calendarsCallback = new GetRequestCallBack<>();
		GetRequestCallBack<ResourcesListResource<UserEvent>> eventsCallback = new GetRequestCallBack<>();
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallback = new GetRequestCallBack<>();
		bridge.getAllUserCalendars(calendarsCallback);
		bridge.getAllUserEvents(eventsCallback);
		bridge.getCurrentUserSchoolCourses(coursesCallback);
		final List<UserCalendar> calendars = listOf(calendarsCallback);
		final List<UserEvent> events = listOf(eventsCallback);
		final List<SchoolCourse> courses = listOf(coursesCallback);
		if (calendars == null || events == null || courses == null) return;

		dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				for (UserCalendar calendar : calendars) {
					dataBase.addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(calendar);
				}
				dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(courses);
				Set<Integer> remoteIds = new HashSet<>();
				for (UserEvent event : events) {
					remoteIds.add(event.id);
					dataBase.addOrUpdateUserEventRun(event);
				}
				// Events the web service no longer has were deleted elsewhere; ones never sent up
				// (id 0 or less) stay.
				for (UserEvent event : readUserEventsRun(dataBase.getAllCalendarsListRun())) {
					if (event.id > 0 && !remoteIds.contains(event.id)) {
						dataBase.deleteUserEventRun(event.local_id, false);
					}
				}
				dataBase.invalidateCache();
			}
		});
	}

	@Nullable
	private static <R extends AbstractResource> List<R> listOf(@NonNull AbstractRequestCallBack<ResourcesListResource<R>> callback) {
		ResourcesListResource<R> resource = callback.waitAndGetResult().resource;
		return resource == null ? null : resource.getList();
	}

	/**
	 * Creates the calendar on the web service and stores it; the request's callback gets it, or
	 * null when it could not be created.
	 */
	public void create(@NonNull final SemesterRequest request) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int type = request instanceof CreateSemesterRequest ? ((CreateSemesterRequest)request).type : UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES;
				PostRequestCallBack<UserCalendar> callback = new PostRequestCallBack<>();
				service.getWebServiceCaller().postUserCalendar(type, request.name, toSeconds(request.startTime), toSeconds(request.endTime), colorOf(request.color), callback);
				UserCalendar calendar = storeCalendar(callback.waitAndGetResult().resource);
				if (request instanceof CreateSemesterRequest) {
					ResultCallback.result(((CreateSemesterRequest)request).callback, calendar);
				}
			}
		});
	}

	/**
	 * Creates a term (course calendar) with this name and no dates.
	 */
	public void createSemester(@NonNull String name, @Nullable ResultCallback<UserCalendar> callback) {
		create(new CreateSemesterRequest(UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES, name).withCallback(callback));
	}

	/**
	 * Subscribes to the calendar or unsubscribes from it, or changes it, on the web service, and
	 * stores the result.
	 */
	public void send(@NonNull final UpdateSemesterRequest request) {
		pendingCalendarIds.add(request.calendarId);
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					sendRun(request);
				} finally {
					pendingCalendarIds.remove(request.calendarId);
				}
				fireCalendarUpdated(request.calendarId);
			}
		});
	}

	private void sendRun(@NonNull final UpdateSemesterRequest request) {
		SLMAPIBridge bridge = service.getWebServiceCaller();
		PutRequestCallBack<UserCalendar> callback = new PutRequestCallBack<>();
		if (Boolean.FALSE.equals(request.subscribed)) {
			bridge.putCalendarUnSubscribe(request.calendarId, callback);
			UserCalendar unsubscribed = callback.waitAndGetResult().resource;
			// the answer is in: no longer pending before the store tells the listeners, whose refresh stops while it is
			pendingCalendarIds.remove(request.calendarId);
			if (unsubscribed != null) {
				dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
					@Override
					public void run() {
						for (UserCalendar calendar : dataBase.getAllCalendarsListRun()) {
							if (calendar.id == request.calendarId) dataBase.removeUserCalendarRun(calendar.local_id);
						}
						dataBase.invalidateCache();
					}
				});
			}
			return;
		}
		if (Boolean.TRUE.equals(request.subscribed)) {
			bridge.putCalendarSubscribe(request.calendarId, callback);
		} else {
			bridge.putUserCalendar(request.calendarId, request.name, toSeconds(request.startTime), toSeconds(request.endTime), request.color == null ? null : colorOf(request.color), callback);
		}
		UserCalendar calendar = callback.waitAndGetResult().resource;
		pendingCalendarIds.remove(request.calendarId);
		storeCalendar(calendar);
		// The events of a calendar just subscribed to come down with a sync, as D's ScheduleManager does.
		if (Boolean.TRUE.equals(request.subscribed)) startSync();
	}

	/**
	 * Deletes the calendar on the web service and, once done, on the device.
	 */
	public void deleteCalendar(final int calendarId) {
		pendingCalendarIds.add(calendarId);
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DeleteRequestCallBack<UserCalendar> callback = new DeleteRequestCallBack<>();
				service.getWebServiceCaller().deleteUserCalendar(calendarId, callback);
				if (isSuccess(callback.waitAndGetResult())) {
					dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
						@Override
						public void run() {
							UserCalendar calendar = dataBase.getUserCalendarRun(calendarId);
							if (calendar != null) dataBase.removeUserCalendarRun(calendar.local_id);
							dataBase.invalidateCache();
						}
					});
				}
				pendingCalendarIds.remove(calendarId);
				fireCalendarUpdated(calendarId);
			}
		});
	}

	/**
	 * Deletes the event on the web service and, once done, on the device; the callback is told
	 * whether it was deleted.
	 */
	public void deleteUserEvent(final int eventId, @NonNull final ResultCallback2<Boolean> callback) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DeleteRequestCallBack<UserEvent> deleteCallback = new DeleteRequestCallBack<>();
				service.getWebServiceCaller().deleteUserEvent(eventId, deleteCallback);
				boolean deleted = isSuccess(deleteCallback.waitAndGetResult());
				if (deleted) deleteStoredUserEvent(eventId);
				callback.result(deleted);
			}
		});
	}

	/**
	 * Adds the campus event to the user's schedule (as an event of type CAMPUS_EVENT made from
	 * it, in no calendar) or removes it; the callback gets the added event, or null.
	 */
	public void setCampusEventInSchedule(@NonNull final Event event, final boolean add, @Nullable final ResultCallback<UserEvent> callback) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final UserEvent[] existing = new UserEvent[1];
				dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
					@Override
					public void run() {
						existing[0] = dataBase.getUserEventWithTypeAndExtraIdRun(UserEvent.UserEventType.CAMPUS_EVENT, event.id);
					}
				});
				if (existing[0] != null) {
					DeleteRequestCallBack<UserEvent> deleteCallback = new DeleteRequestCallBack<>();
					service.getWebServiceCaller().deleteUserEvent(existing[0].id, deleteCallback);
					if (isSuccess(deleteCallback.waitAndGetResult())) deleteStoredUserEvent(existing[0].id);
				}
				UserEvent added = null;
				if (add) {
					PostRequestCallBack<UserEvent> postCallback = new PostRequestCallBack<>();
					service.getWebServiceCaller().postUserEvent(0, UserEvent.UserEventType.CAMPUS_EVENT, event.title, event.description, event.poster_url,
							event.is_all_day, event.start, event.end, 0, null, event.location, event.latitude, event.longitude, event.id, 0, 0, postCallback);
					added = storeUserEvent(postCallback.waitAndGetResult().resource);
				}
				ResultCallback.result(callback, added);
			}
		});
	}

	private static boolean isSuccess(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<?> result) {
		int code = result.rawHttpResponse == null ? 0 : result.rawHttpResponse.responseCode;
		return code >= 200 && code < 300;
	}

	private void deleteStoredUserEvent(final int eventId) {
		dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				dataBase.deleteUserEventRun(eventId, false);
				dataBase.invalidateCache();
			}
		});
	}

	/**
	 * Adds and removes class times of the course on the web service, and stores the course it
	 * gives back.
	 */
	public void send(@NonNull final UpdateSectionTimesRequest request) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge bridge = service.getWebServiceCaller();
				// The times to add are grouped by their calendar, one request per calendar.
				Map<Integer, List<SchoolCourseTime>> timesPerCalendar = new HashMap<>();
				for (SchoolCourseTime time : request.times) {
					List<SchoolCourseTime> times = timesPerCalendar.get(time.calendar_id);
					if (times == null) timesPerCalendar.put(time.calendar_id, times = new ArrayList<>());
					times.add(time);
				}
				final List<SchoolCourse> updated = new ArrayList<>();
				for (Map.Entry<Integer, List<SchoolCourseTime>> entry : timesPerCalendar.entrySet()) {
					PutRequestCallBack<SchoolCourse> callback = new PutRequestCallBack<>();
					bridge.putSchoolCourseAddTimes(entry.getKey() == null ? 0 : entry.getKey(), request.courseId, entry.getValue(), callback);
					SchoolCourse course = callback.waitAndGetResult().resource;
					if (course != null) updated.add(course);
				}
				if (!request.removedIds.isEmpty()) {
					PutRequestCallBack<SchoolCourse> callback = new PutRequestCallBack<>();
					bridge.putSchoolCourseRemoveTimes(null, request.courseId, new ArrayList<>(request.removedIds), callback);
					SchoolCourse course = callback.waitAndGetResult().resource;
					if (course != null) updated.add(course);
				}
				dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
					@Override
					public void run() {
						dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(updated);
						dataBase.invalidateCache();
					}
				});
			}
		});
	}

	/**
	 * Creates the event on the web service and stores it: a due date goes in the user's to-do
	 * calendar, any other event in none.
	 */
	public void createUserEvent(@NonNull final UserEventCreateRequest request) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int calendarId = 0;
				if (UserEvent.UserEventType.isTodo(request.type)) {
					for (UserCalendar calendar : assignmentsData.calendars) {
						if (calendar.type == UserCalendar.CALENDAR_TYPE_USER_TODO) calendarId = calendar.id;
					}
					if (calendarId == 0) {
						// A user with no to-do calendar yet gets one first, and the due date goes in it.
						PostRequestCallBack<UserCalendar> calendarCallback = new PostRequestCallBack<>();
						service.getWebServiceCaller().postUserCalendar(UserCalendar.CALENDAR_TYPE_USER_TODO, "todos", null, null, colorOf(null), calendarCallback);
						UserCalendar calendar = storeCalendar(calendarCallback.waitAndGetResult().resource);
						if (calendar != null) calendarId = calendar.id;
					}
				}
				PostRequestCallBack<UserEvent> callback = new PostRequestCallBack<>();
				service.getWebServiceCaller().postUserEvent(calendarId, request.type, request.title, request.description, null,
						Boolean.TRUE.equals(request.allDay), toSeconds(request.startTime), toSeconds(request.endTime), alertTimeOf(request, 0),
						request.recurringTimeInfo, request.locationName, request.latitude, request.longitude,
						request.extraId != null ? request.extraId : orZero(request.courseId),
						request.extraId != null ? orZero(request.courseId) : 0, 0, callback);
				ResultCallback.result(request.callback, storeUserEvent(callback.waitAndGetResult().resource));
			}
		});
	}

	/**
	 * Changes the stored event on the web service, keeping what the request leaves unset.
	 */
	public void updateUserEvent(@NonNull final UserEventUpdateRequest request) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final UserEvent[] stored = new UserEvent[1];
				dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
					@Override
					public void run() {
						stored[0] = dataBase.getUserEventByIdRun(request.eventId);
					}
				});
				UserEvent event = stored[0];
				if (event == null) {
					ResultCallback.result(request.callback, null);
					return;
				}
				PutRequestCallBack<UserEvent> callback = new PutRequestCallBack<>();
				service.getWebServiceCaller().putUserEvent(request.eventId,
						request.title != null ? request.title : event.title,
						request.description != null ? request.description : event.description,
						event.image_url,
						request.allDay != null ? request.allDay : event.is_all_day,
						request.startTime != null ? toSeconds(request.startTime) : event.start,
						request.endTime != null ? toSeconds(request.endTime) : event.end,
						alertTimeOf(request, event.alert_time),
						request.recurringTimeInfoSet ? request.recurringTimeInfo : event.recurring_time_info,
						request.locationName != null ? request.locationName : event.location,
						request.latitude != null ? request.latitude : event.latitude,
						request.longitude != null ? request.longitude : event.longitude,
						request.courseId != null ? request.courseId : event.extra_id,
						event.ref_id, event.extra_status, callback);
				ResultCallback.result(request.callback, storeUserEvent(callback.waitAndGetResult().resource));
			}
		});
	}

	private static int orZero(@Nullable Integer value) {
		return value == null ? 0 : value;
	}

	/**
	 * Deletes the user's exam event made from the exam time with this id, if any (a due date tied
	 * to a course holds the course's id as its extra id).
	 */
	public void removeUserEvent(final int extraId) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final List<UserEvent> events = new ArrayList<>();
				dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
					@Override
					public void run() {
						for (UserEvent event : dataBase.getUserEventsWithExtraIdRun(extraId)) {
							if (event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) events.add(event);
						}
					}
				});
				if (events.isEmpty()) return;
				DeleteRequestCallBack<UserEvent> callback = new DeleteRequestCallBack<>();
				service.getWebServiceCaller().deleteUserEvent(events.get(0).id, callback);
				if (isSuccess(callback.waitAndGetResult())) deleteStoredUserEvent(events.get(0).id);
			}
		});
	}

	/**
	 * @return the request's alert time in seconds (the pages give millis), -1 for none
	 */
	private static long alertTimeOf(@NonNull UserEventRequest<?> request, long unset) {
		return request.alertTime == null ? unset : request.alertTime == -1 ? -1 : request.alertTime / 1000L;
	}

	@Nullable
	private UserEvent storeUserEvent(@Nullable final UserEvent event) {
		if (event == null) return null;
		dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				dataBase.addOrUpdateUserEventRun(event);
				dataBase.invalidateCache();
			}
		});
		return event;
	}

	@Nullable
	private UserCalendar storeCalendar(@Nullable final UserCalendar calendar) {
		if (calendar == null) return null;
		dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				dataBase.addOrUpdateUserCalendarRun(calendar);
				dataBase.invalidateCache();
			}
		});
		return calendar;
	}

	@Nullable
	private static Long toSeconds(@Nullable Long millis) {
		return millis == null ? null : millis / 1000;
	}

	@NonNull
	private String colorOf(@Nullable Integer color) {
		return AndroidUtils.intColorToHexString(color == null ? ThemeUtils.getMainColor(service) : color);
	}

	/**
	 * Reads the schedule again from the database, telling the listeners once done.
	 */
	private void reload() {
		loaded = true;
		loading = true;
		fireLoadingStateChanged();
		dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				try {
					assignmentsData = readAssignmentsDataRun();
					scheduleData = readScheduleDataRun();
					scheduleRemindersRun(scheduleData);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				loading = false;
				fireLoadingStateChanged();
				for (ScheduleListener listener : listeners) {
					listener.onCalendarsChanged();
					listener.onCoursesChanged();
					listener.onScheduleChanged();
				}
			}
		});
	}

	/**
	 * Sets an alarm at the next reminder of each event that has one (its alert time, in seconds,
	 * before the start of its next occurrence); REService shows the reminder when it rings. The
	 * alarms of events with no reminder to come any more are cancelled.
	 */
	private void scheduleRemindersRun(@NonNull ScheduleData data) {
		AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		Set<Integer> reminded = new HashSet<>();
		for (int i = 0; i < data.getDayCount(); i++) {
			for (TimeSlot slot : data.getTimeSlots(data.getDay(i))) {
				UserEvent event = slot instanceof ScheduleEntry ? ((ScheduleEntry)slot).userEvent : null;
				long time = event == null ? 0 : slot.calendarEvent.eventStartTimeMillis - event.alert_time * 1000L;
				// The days go in order, so an event's first reminder to come is its next one.
				if (event != null && event.alert_time >= 0 && time > now && reminded.add(event.local_id)) {
					alarmManager.set(AlarmManager.RTC_WAKEUP, time, reminderIntent(event.local_id, event));
				}
			}
		}
		for (Integer localId : remindedEventIds) {
			if (!reminded.contains(localId)) alarmManager.cancel(reminderIntent(localId, null));
		}
		remindedEventIds = reminded;
	}

	/**
	 * The alarm of an event's reminder: it starts REService, which shows the event's title under
	 * the tag of its kind and the id its page opens with (a campus event's own id).
	 */
	@NonNull
	private PendingIntent reminderIntent(int localId, @Nullable UserEvent event) {
		Intent intent = new Intent(service, REService.class).setAction(REService.INTENT_NAME_REMINDER);
		if (event != null) {
			NotificationType tag = event.type == UserEvent.UserEventType.CAMPUS_EVENT ? NotificationType.APP_REMINDER_CAMPUS_EVENT
					: UserEvent.UserEventType.isTodo(event.type) ? NotificationType.APP_REMINDER_TODO
					: event.type == UserEvent.UserEventType.SCHOOL_EXAM || event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM ? NotificationType.APP_REMINDER_EXAM
					: NotificationType.APP_REMINDER_EVENT;
			intent.putExtra("oll_notification_tag", tag.name());
			intent.putExtra("oll_notification_id", tag == NotificationType.APP_REMINDER_CAMPUS_EVENT ? event.extra_id : event.id);
			intent.putExtra("oll_intent_message", event.title);
		}
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		return PendingIntent.getService(service, localId, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@NonNull
	private AssignmentsData readAssignmentsDataRun() {
		List<UserCalendar> calendars = dataBase.getAllCalendarsListRun();
		List<SchoolCourse> courses = dataBase.getSchoolCourseListRun();
		List<AssignmentItem> assignments = new ArrayList<>();
		List<UserEvent> events = readUserEventsRun(calendars);
		userEvents = events;
		for (UserEvent event : events) {
			if (!UserEvent.UserEventType.isTodo(event.type)) continue;
			// A due date's extra id is the server id of its course, as sent on creation.
			SchoolCourse eventCourse = null;
			for (SchoolCourse course : courses) {
				if (event.extra_id != 0 && course.id == event.extra_id) eventCourse = course;
			}
			assignments.add(new AssignmentItem(event, eventCourse));
		}
		return new AssignmentsData(calendars, courses, assignments);
	}

	/**
	 * @return every stored event of the user: those of each calendar and those of none
	 */
	@NonNull
	private List<UserEvent> readUserEventsRun(@NonNull List<UserCalendar> calendars) {
		List<UserEvent> events = new ArrayList<>(dataBase.getAllUserEventsForCalendarIdRun(0));
		for (UserCalendar calendar : calendars) {
			events.addAll(dataBase.getAllUserEventsForCalendarIdRun(calendar.local_id));
		}
		return events;
	}

	@NonNull
	private ScheduleData readScheduleDataRun() {
		Map<Integer, UserEvent> eventsByLocalId = new HashMap<>();
		for (UserEvent event : userEvents) {
			eventsByLocalId.put(event.local_id, event);
		}
		SettingsManager settings = service.getSyncSettings();
		Set<Long> systemCalendarIds = settings.getSourceSystemCalendarIds();
		Set<String> uncheckedCalendarIds = settings.getUncheckedCalendarIds();

		CalendarDate firstDay = getFirstDay();
		int weekCount = NUM_WEEKS_BEFORE + 1 + NUM_WEEKS_AFTER;
		Map<CalendarDate, List<TimeSlot>> timeSlots = new HashMap<>();
		for (int i = 0; i < weekCount * 7; i++) {
			CalendarDate date = new CalendarDate(firstDay.year, firstDay.month, firstDay.day + i);
			List<TimeSlot> slots = new ArrayList<>();
			for (ScheduledEventInfo info : dataBase.getUserEventsFromDBRun(service, systemCalendarIds, uncheckedCalendarIds, date.toGregorianCalendar())) {
				TimeSlot slot = toTimeSlot(date, info, eventsByLocalId);
				if (slot != null) slots.add(slot);
			}
			if (!slots.isEmpty()) timeSlots.put(date, slots);
		}
		return new ScheduleData(firstDay, weekCount, timeSlots);
	}

	@Nullable
	private static TimeSlot toTimeSlot(@NonNull CalendarDate date, @NonNull ScheduledEventInfo info, @NonNull Map<Integer, UserEvent> eventsByLocalId) {
		switch (info.eventInfoType) {
			case ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE:
				SchoolCourse course = info.associatedSchoolCourseInfo == null ? null : info.associatedSchoolCourseInfo.course;
				return course == null ? new TimeSlot(date, info) : new CourseTimeSlot(date, info, course);
			case ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT:
				UserEvent event = eventsByLocalId.get((int)info.eventId);
				if (event == null) return new TimeSlot(date, info);
				return info.isTodo() ? new EventItem(date, info, event) : new ScheduleEntry(date, info, event);
			case ScheduledEventInfo.EVENT_INFO_TYPE_SYSTEM_CAL_EVENT:
				return new SystemEventTimeSlot(date, info);
			default:
				return null;
		}
	}

	/**
	 * @return the Sunday NUM_WEEKS_BEFORE weeks before the current week's
	 */
	@NonNull
	private static CalendarDate getFirstDay() {
		GregorianCalendar day = new CalendarDate(System.currentTimeMillis()).toGregorianCalendar();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK) - 7 * NUM_WEEKS_BEFORE);
		return new CalendarDate(day);
	}

	private void fireLoadingStateChanged() {
		for (ScheduleListener listener : listeners) {
			listener.onScheduleLoadingStateChanged();
		}
	}

	private void fireCourseSyncStateChanged() {
		for (ScheduleListener listener : listeners) {
			listener.onCourseSyncStateChanged();
		}
	}

	private void fireCalendarUpdated(int calendarId) {
		for (ScheduleListener listener : listeners) {
			listener.onCalendarUpdated(calendarId, true);
		}
	}
}
