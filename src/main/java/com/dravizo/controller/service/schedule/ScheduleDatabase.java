/*
 * Keeps one user's schedule in a local SQLite file and turns it back into objects the UI and an
 * export step can use. The schedule covers calendars, events with their weekly slots, school
 * courses with their weekly times, per-course reminder times, pending course-time uploads and
 * per-resource sync status. Each row this class writes carries the id from
 * ScheduleDBContext.getUserId, and the queries and deletes filter on it, so several users can
 * share one file. Most public methods without the Run suffix post work onto one RunnableQueue and
 * answer through a callback. Methods ending in Run use databaseHelper directly, which exists only
 * once the constructor's queued runnable has run. A day view is built by getUserEventsFromDBRun,
 * which merges four sources, then colours and sorts them; per-day results are cached in two maps
 * that invalidateCache empties.
 */
package com.dravizo.controller.service.schedule;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TestExamEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * Lint's Recycle check expects each query cursor to be closed where it is opened; here most
 * cursors are handed to DBCursorIterator instead, so the check is switched off for the whole
 * class.
 */
@SuppressLint("Recycle")
public class ScheduleDatabase{

    /**
     * Sync status codes stored in resources_synch_status.synchStatus. 0 doubles as the answer
     * getSyncStatusRun gives when no row exists, so a resource with no status row counts as up to
     * date.
     */
    public static final int SYNC_STATUS_UP_TO_DATE = 0;
    public static final int SYNC_STATUS_OVERWRITE_QUEUED = 1;
    public static final int SYNC_STATUS_MERGE_QUEUED = 2;
    /**
     * Outside code sees deletions only through getToSyncDeleteCalendars, getToSyncDeleteUserEvents
     * and getToSyncModifySchoolCourses, which read rows holding this value.
     */
    private static final int SYNC_STATUS_DELETE_QUEUED = 3;
    public static final int SYNC_STATUS_SYNCING = 4;

    /**
     * Resource type codes written to resources_synch_status.resourceType; together with the user
     * id and _id they pick a single status row.
     */
    public static final int RESOURCE_TYPE_CALENDAR = 0;
    public static final int RESOURCE_TYPE_USER_EVENT = 1;
    public static final int RESOURCE_TYPE_SCHOOL_COURSE = 2;

    /**
     * Joined to the directory passed to the constructor to form the database path.
     */
    private static final String DB_FILE_NAME = "schedule.db";

    /**
     * Supplies the Android Context used by the helper, branding colours and package-name lookups,
     * and the user id that every query, insert and delete in this class is scoped by.
     */
    public static abstract class ScheduleDBContext{

        final Context context;

        protected ScheduleDBContext(Context _context){
            this.context = _context;
        }

        Context getContext(){
            return this.context;
        }

        /**
         * Read again each time a query string or ContentValues is built, so whatever this returns
         * at that moment decides whose rows are read or written.
         */
        protected abstract int getUserId();
    }

    private final ScheduleDBContext dbContext;

    /**
     * This is the database helper used to access the DB file
     */
    private ScheduleDBHelper databaseHelper;

    /**
     * This is the queue used by the database to execute database queries.
     * This way we can enqueue our DB operations and guarantee they will be
     * executed sequentially.
     */
    private final RunnableQueue databaseOperationsQueue = new RunnableQueue("ScheduledDataBase - RunnableQueue");

    /**
     * Per-view request counter for pending getUserEvents work. Each new request for a view stores
     * a higher number, and a queued runnable whose captured number no longer matches returns
     * without doing anything. Access is guarded by synchronizing on this map; a null view is a
     * valid key and all null-view requests share one counter.
     */
    private final Map<View, Integer> viewRequestCountMap = new HashMap<>();


    /**
     * Day cache keyed by the millis of the day's GregorianCalendar. The synchronized wrapper makes
     * each single get or put atomic, but a get followed by a put is two separate steps. Cached
     * lists are handed to callers as they are.
     */
    private final Map<Long, List<ScheduledEventInfo>> userEventsPerDayMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<Long, List<TodoEventInfo>> userTodosPerDayMap = Collections.synchronizedMap(new HashMap<>());


    /**
     * The constructor only queues creation of the helper and returns before it exists; a Run
     * method called before that runnable executes would find databaseHelper null.
     */
    public ScheduleDatabase(ScheduleDBContext _dbContext, final String _dbDirPath){
        this.dbContext = _dbContext;

        // Creating the helper on the queue thread ties its first use to the same thread that runs
        // the later database work.
        this.databaseOperationsQueue.postPriorityRunnable(new Runnable(){
            @Override
            public void run() {
                // For example, a directory "/data/app/files" gives "/data/app/files" + separator +
                // "schedule.db".
                ScheduleDatabase.this.databaseHelper = new ScheduleDBHelper(ScheduleDatabase.this.dbContext.context, _dbDirPath + File.separator + DB_FILE_NAME);
            }
        });

    }

    /*==========================================================================
                                Content Operations
    ==========================================================================*/

    private void addOrUpdateSchoolCoursesRun(List<SchoolCourse> _schoolCourseList){
        // Each course goes through the full delete-and-reinsert path of
        // addOrUpdateSchoolCourseRun, in list order; a failure on one course stops the remaining
        // ones.
        for (SchoolCourse sc : _schoolCourseList) {
            this.addOrUpdateSchoolCourseRun(sc);
        }
    }

    /**
     * Queues a course time as a pending addition, storing its JSON keyed by its local id and
     * course id.
     */
    private void addSyncSCTAddRun(SchoolCourseTime _sct){
        ContentValues cv = new ContentValues();
        cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        cv.put("_id", _sct.local_id);
        cv.put("schoolCourseId", _sct.school_course_id);
        cv.put("jsonObjContent", _sct.toJSONString());

        // CONFLICT_REPLACE turns a second add for a row that conflicts on a unique key into an
        // overwrite of the stored JSON rather than a failure.
        this.databaseHelper.getWritableDatabase().insertWithOnConflict("sct_to_synch_add", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Moves a course time from the pending-add table to the pending-remove table, so a time is not
     * left queued both to be added and to be removed.
     */
    private void addSyncSCTRemoveRun(SchoolCourseTime _sct){
        int local_id = _sct.local_id;
        // The delete runs before the insert; if the time was never queued for adding this delete
        // simply matches no row.
        this.databaseHelper.getWritableDatabase().delete("sct_to_synch_add", "_id = " + local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

        ContentValues cv = new ContentValues();
        cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        cv.put("_id", local_id);
        cv.put("schoolCourseId", _sct.school_course_id);
        cv.put("jsonObjContent", _sct.toJSONString());

        this.databaseHelper.getWritableDatabase().insertWithOnConflict("sct_to_synch_remove", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns a random negative id not yet used in the given table for this user, for rows created
     * locally before a server id exists. Math.random() lies in [0, 1), so the cast gives 0 to
     * 1073741822 and the id falls in -1073741823 to -1; for example 0.5 gives -1 - 536870911 =
     * -536870912.
     */
    private int createUnusedNegativeIdForTableRun(String _tableName){
        Cursor cursor = null;
        int id;
        do{
            // The cursor from the previous probe is closed before the variable is reused for the
            // next query.
            if(cursor != null){
                cursor.close();
            }
            id = -1 - (int) (Math.random() * 1073741823);

            // The table name is inserted into the SQL as is, so only the fixed table names passed
            // by the callers in this class go here.
            String sql = "select _id from " + _tableName + " where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and _id = " + id;
            cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        }
        while(cursor.moveToFirst());
        cursor.close();

        return id;
    }

    private int createUnusedNegativeSchoolCourseTimeIdRun(){
        return this.createUnusedNegativeIdForTableRun("school_course_time");
    }

    /**
     * Removes an event and its weekly slots. With _queueSync false nothing else happens, which is
     * how addOrUpdateUserEventRun drops the old copy. With true, an event known to the server (id
     * != 0) gets DELETE_QUEUED keyed by its server id, and a local-only event has its status row
     * removed by local id.
     */
    private void deleteUserEventRun(UserEvent _event, boolean _queueSync){
        // Null arrives when getUserEventByIdRun found no matching row; nothing is deleted then.
        if(_event == null){
            return;
        }

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

        /* delete the event and its recuring time information */
        db.delete("event", "_id = " + _event.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

        // Weekly slot rows point at the event by its local id and go with it, so the recurring-day
        // query stops matching them.
        db.delete("recuring_time_information", "eventId = " + _event.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

        if(_queueSync){
            /* if the event exists on the server, queue its deletion,
             * otherwise just drop its sync status.
             */
            if(_event.id != 0){
                this.setSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_USER_EVENT, _event.id, ScheduleDatabase.SYNC_STATUS_DELETE_QUEUED);
            }
            else{
                this.removeUserEventSyncStatusRun(_event.local_id);
            }
        }
    }

    /**
     * Returns every calendar of the current user, of any type, parsed from the stored JSON in
     * database row order.
     */
    @NonNull
    public List<UserCalendar> getAllCalendarsListRun(){
        final List<UserCalendar> calendarsResult = new ArrayList<>();

        String sql = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<UserCalendar>(cursor) {

            @Override
            protected UserCalendar getItem(Cursor _cursor) throws JSONException {
                // Each row's JSON is parsed into a UserCalendar; a JSONException from a bad row is
                // left to DBCursorIterator.
                return new UserCalendar(_cursor.getString(0));
            }

        }.getResultsList(calendarsResult);

        return calendarsResult;
    }

    /**
     * addOrUpdateUserEventRun stores no type column, so this reads and parses every event of the
     * user and filters by type in Java; the cost grows with the user's total event count.
     */
    @NonNull
    private ArrayList<UserEvent> getAllEventsWithTypeRun(final int _eventType){
        ArrayList<UserEvent> resultArray = new ArrayList<>();

        String sql = "select jsonObjContent from event where OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                UserEvent res = new UserEvent(_cursor.getString(0));
                // Rows of other types yield null, the convention the iterators in this class use
                // to leave a row out.
                if (res.type == _eventType) {
                    return res;
                }
                return null;

            }

        }.getResultsList(resultArray);

        return resultArray;
    }

    /**
     * Semester calendars are the ones whose calendarType is 1 or 10; the same set drives the
     * semester maps, the timeless-course check and which course slots appear in a day.
     */
    @NonNull
    private List<UserCalendar> getAllSemesterCalendarsListRun(){
        final List<UserCalendar> calendarsResult = new ArrayList<>();

        String sql = "select jsonObjContent from calendar where (calendarType = 1 or calendarType = 10) and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<UserCalendar>(cursor) {

            @Override
            protected UserCalendar getItem(Cursor _cursor) throws JSONException {
                return new UserCalendar(_cursor.getString(0));
            }

        }.getResultsList(calendarsResult);

        return calendarsResult;
    }

    /**
     * Gives the end bound for a course time's active range: the calendar's endDate in millis, or
     * Long.MAX_VALUE when the id is null, no row matches or the stored value is -1.
     */
    private long getCalendarEndDate(Integer _calendar_id){
        if(_calendar_id == null){
            return Long.MAX_VALUE;
        }

        /* -1 is used as the server's way to define never ending calendars */
        final Long defaultVal = Long.MAX_VALUE;

        // Matched by local _id only, so a server calendar id finds no row here and falls back to
        // the default.
        String sql = "select endDate from calendar where _id = " + _calendar_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        Long res = new DBCursorIterator<Long>(cursor) {

            @Override
            protected Long getItem(Cursor _cursor) {
                return cursor.getLong(0);
            }

        }.getFirstResult();
        // For example a stored 1500000000000 is returned unchanged, while -1 or a missing row
        // becomes Long.MAX_VALUE.
        return (res == null || res.longValue() == -1 ? defaultVal : res);
    }

    /**
     * Start bound counterpart of getCalendarEndDate: a null id gives 0, a missing row gives
     * Long.MIN_VALUE, otherwise the stored startDate in millis.
     */
    private long getCalendarStartDate(Integer _calendar_id){
        if(_calendar_id == null){
            return 0;
        }

        final Long defaultVal = Long.MIN_VALUE;

        String sql = "select startDate from calendar where _id = " + _calendar_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        Long res = new DBCursorIterator<Long>(cursor) {

            @Override
            protected Long getItem(Cursor _cursor) {
                return cursor.getLong(0);
            }

        }.getFirstResult();
        // Unlike the end date, -1 is not mapped here; a stored value is returned as is.
        return (res == null ? defaultVal : res);
    }

    /**
     * Returns ids of the user's calendars whose calendarType is among the arguments.
     * calendarTypes[0] is read unconditionally, so at least one type must be passed or an
     * ArrayIndexOutOfBoundsException follows. For (5, 6, 11) the condition becomes "calendarType =
     * 5 or calendarType = 6 or calendarType = 11".
     */
    private Set<Integer> getCalendarsIds(int... calendarTypes){
        StringBuilder query = new StringBuilder();

        query.append("calendarType");
        query.append(" = ");
        query.append(calendarTypes[0]);
        // Each further type adds one "or" term after the first.
        for(int i = 1; i < calendarTypes.length; i++){
            query.append(" or ");
            query.append("calendarType");
            query.append(" = ");
            query.append(calendarTypes[i]);
        }

        // The parentheses keep the or-chain from binding to the user-id condition that follows.
        String sql = "select _id,WSID from calendar where ("+query.toString()+") and OLLCurrentAppUserId = " + this.dbContext.getUserId();

        final Set<Integer> res = new TreeSet<>();

        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<Integer>(cursor) {

            @Override
            protected Integer getItem(Cursor _cursor) {
                // Ids go straight into res and getItem returns null, so the set passed to
                // getResultsList is filled only by these calls.
                int localId = _cursor.getInt(0);
                res.add(localId);
                int wsId = _cursor.getInt(1);
                // Both the local id and a positive server id are added, so callers can match a
                // calendar by either; the TreeSet drops duplicates and keeps them in ascending
                // order, negative local ids first.
                if(wsId > 0){
                    res.add(wsId);
                }
                return null;
            }

        }.getResultsList(res);

        return res;
    }

    /**
     * Returns (schoolCourseId, course time _id) pairs for the times on this calendar that were
     * stored with isDependingOnCalendarTime = 1; addOrUpdateUserCalendarRun rewrites their date
     * ranges when the calendar changes.
     */
    private List<Tuple2NN<Integer, Integer>> getDependingSCAndSCTIdsListForCalendarId(int _calendarId){
        List<Tuple2NN<Integer, Integer>> res = new ArrayList<>();

        String sql = "select schoolCourseId,_id from school_course_time where calendarId = " + _calendarId + " and isDependingOnCalendarTime = 1 and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<Tuple2NN<Integer, Integer>>(cursor) {

            @Override
            protected Tuple2NN<Integer, Integer> getItem(Cursor _cursor) {
                // get1 is the course id and get2 the course time id, the order
                // addOrUpdateUserCalendarRun reads them in.
                return new Tuple2NN<>(_cursor.getInt(0), _cursor.getInt(1));
            }

        }.getResultsList(res);

        return res;
    }

    /**
     * This method allows to avoid code redundancy when needing to read list of items from the DB files.
     * Use cases include selecting all events, schoolCourses etc...
     *
     * @param _elementBuilder the object responsible for building the Elements that will be added to the list, not null
     * @param _tableColumnName the name of the column where the elements' JSONStrings reside
     * @param _tableName the name of the table where to search for the columnName
     * @param _whereStringWithoutAnd the string that goes after the "where" keyword. Must not contain the "and" before it.
     * @return list of elements requested
     */
    private <T> List<T> getElementsListFromDBRun(CursorToElementBuilder<T> _elementBuilder, String _tableColumnName, String _tableName, String _whereStringWithoutAnd){
        // Matching elements are collected in resList; the list given to getResultsList below is a
        // throwaway.
        final List<T> resList = new ArrayList<>();

        // The extra condition is appended after the user-id filter; for "schoolCourseId = 7" the
        // SQL ends "where OLLCurrentAppUserId = U and schoolCourseId = 7", and null or empty adds
        // nothing.
        String whereString = Utils.isStringNullOrEmpty(_whereStringWithoutAnd) ? "" : " and " + _whereStringWithoutAnd;
        String sql = "select "+ _tableColumnName + " " + "from " + _tableName +" where OLLCurrentAppUserId = " + this.dbContext.getUserId() + whereString;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        new DBCursorIterator<Void>(cursor) {

            @Override
            protected Void getItem(Cursor _cursor) throws JSONException {
                // A builder that returns null for a row leaves it out of the result.
                T resElement = _elementBuilder.buildElementWithCurrentCursor(cursor);
                if (resElement != null) {
                    resList.add(resElement);
                }
                return null;
            }

        }.getResultsList(new ArrayList<>());

        return resList;
    }

    private SchoolCourseInfo getEventAssociatedSchoolCourseInfosRun(UserEvent _event){
        if (UserEvent.UserEventType.isTodo(_event.type)) {
            return this.getSchoolCourseInfoRun(_event.extra_id);
        }
        return null;
    }

    /**
     * Method to get all the exam type events including tests and finals.
     *
     * @return the exam events wrapped as TestExamEventInfo
     */
    private List<TestExamEventInfo> getExamTimeInfosRun(){
        // The two types are read with two separate full scans of the event table, so the result
        // lists every type 36 event before every type 12 event, each group in database row order.
        List<TestExamEventInfo> finalListResult = new ArrayList<>();
        List<UserEvent> finals = new ArrayList<>();
        finals.addAll(this.getAllEventsWithTypeRun(36));
        finals.addAll(this.getAllEventsWithTypeRun(12));
        for (UserEvent e : finals) {
            finalListResult.add(new TestExamEventInfo(e));
        }
        return finalListResult;
    }

    /**
     * Keyed by local id, which is what course times hold as calendar_id once
     * addOrUpdateSchoolCourseRun has translated them.
     */
    private Map<Integer, UserCalendar> getLocalIdToAllSemesterCalendarsMapRun(){
        Map<Integer, UserCalendar> res = new HashMap<>();

        List<UserCalendar> calendarList = this.getAllSemesterCalendarsListRun();

        for (UserCalendar calendar : calendarList) {
            res.put(calendar.local_id, calendar);
        }

        return res;
    }

    /**
     * Builds the query for one-off events touching the day [start, next midnight): starting inside
     * it, ending inside it (end exactly at next midnight counts), or starting before and ending
     * after. With start D and next midnight N, an event from D - 1000 to D + 5000 matches the
     * second clause, while one ending exactly at D matches none. It is static and takes the user
     * id, since it only builds a string.
     */
    private static String getNotRecuringEventQueryForDay(int userId, GregorianCalendar _calendarDay, String _columnName){
        long calendarTimeInMillis = _calendarDay.getTimeInMillis();
        // The next midnight is rebuilt from YEAR, MONTH and DATE + 1; a lenient GregorianCalendar
        // rolls a month end over, and because the default time zone is used the day may be 23 or
        // 25 hours long around clock changes.
        long nextDayCalendarDayTimeInMillis = (new GregorianCalendar(_calendarDay.get(Calendar.YEAR), _calendarDay.get(Calendar.MONTH), _calendarDay.get(Calendar.DATE)+1)).getTimeInMillis();

        // The range begins at _calendarDay's own time, so callers must pass a calendar set to the
        // start of the day or the earlier part of the day is not covered.
        return "select " + _columnName + " from event where " + "(isRecuring = 0) and "
                + "OLLCurrentAppUserId = " + userId + " and "

                + "(" + "(startDate >= " + calendarTimeInMillis +" and startDate < " + nextDayCalendarDayTimeInMillis
                +") or "

                + "(endDate > " + calendarTimeInMillis +" and endDate <= " + nextDayCalendarDayTimeInMillis+")" + " or "

                + "(startDate < " + calendarTimeInMillis +" and endDate > " + nextDayCalendarDayTimeInMillis+")" + ")";
    }

    /**
     * Recurring slots match on the weekday code and on their active date range overlapping the
     * day. Like the one-off event query, a startDate at exactly the day start and an endDate at
     * exactly the next midnight count.
     */
    private String getRecuringTimeInfoEventIdStartEndQueryString(GregorianCalendar _day){
        // Selects the event id and the slot's startTime and endTime, which are millisecond offsets
        // from midnight that getUserRecuringEventFromIdRun adds to the day's millis.
        long calendarTimeInMillis = _day.getTimeInMillis();
        long nextDayCalendarDayTimeInMillis = (new GregorianCalendar(_day.get(Calendar.YEAR), _day.get(Calendar.MONTH), _day.get(Calendar.DATE) + 1)).getTimeInMillis();

        // startDate and endDate in these rows hold the whole event's span, so the overlap test
        // asks whether the recurring event is active on this day, and dayOfWeek picks the slots
        // for its weekday.
        return "select eventId, startTime, endTime from recuring_time_information where "
                + "OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and "

                + "(dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(_day.get(GregorianCalendar.DAY_OF_WEEK)) + ")" + " and "

                + "("
                + "(startDate >= " + calendarTimeInMillis +" and startDate < " + nextDayCalendarDayTimeInMillis+")" + " or "

                + "(endDate > " + calendarTimeInMillis +" and endDate <= " + nextDayCalendarDayTimeInMillis+")" + " or "

                + "(startDate < " + calendarTimeInMillis +" and endDate > " + nextDayCalendarDayTimeInMillis+")" + ")";
    }

    /**
     * Returns the _id values recorded for one resource type and status; these are whatever ids
     * setSyncStatusRun was given, which for deleted events and calendars are server ids.
     */
    private List<Integer> getScheduleResourcesIdsWithSyncStatusRun(int resourceType, int syncStatus){
        final List<Integer> ids = new ArrayList<>();

        String sql = "select _id from resources_synch_status where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + resourceType + " and synchStatus = " + syncStatus;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        new DBCursorIterator<Integer>(cursor) {

            @Override
            protected Integer getItem(Cursor _cursor) {
                return _cursor.getInt(0);
            }

        }.getResultsList(ids);

        return ids;
    }

    /**
     * The ids list is filled on the queue thread and read here only after
     * runOnDatabaseOperationQueueAndWait returns, so the calling thread blocks until the queue has
     * run its current work.
     */
    private List<Integer> getScheduleResourcesIdsWithSyncStatuses(final int _resourceType, final int... _syncStatuses){
        final List<Integer> ids = new ArrayList<>();

        this.runOnDatabaseOperationQueueAndWait(new Runnable() {
            @Override
            public void run() {
                ids.addAll(getScheduleResourcesIdsWithSyncStatusesRun(_resourceType, _syncStatuses));
            }
        });

        return ids;
    }

    /**
     * One query per status, appended in argument order; for (OVERWRITE_QUEUED, DELETE_QUEUED) the
     * overwrite ids come first.
     */
    private List<Integer> getScheduleResourcesIdsWithSyncStatusesRun(int resourceType, int... syncStatuses){
        List<Integer> ids = new ArrayList<>();

        for(int syncStatus : syncStatuses){
            ids.addAll(this.getScheduleResourcesIdsWithSyncStatusRun(resourceType, syncStatus));
        }
        return ids;
    }

    /**
     * Builds a display item for one weekly course slot. The course is found by local or server id,
     * and the item runs from day millis + _startTime to day millis + _endTime; with day start D
     * and a 9:00 slot stored as 32400000 it starts at D + 32400000. The branding colour set here
     * is replaced later by getUserEventsFromDBRun according to the calendar.
     */
    private ScheduledEventInfo getSchoolCourseFromId(GregorianCalendar _day, long _startTime, long _endTime, int _schoolCourseId, @Nullable String _courseTimeLocationString, double _latitude, double _longitude){

        // Matching on _id or WSID lets the slot's schoolCourseId be stored in either form.
        String sql = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and (_id = " + _schoolCourseId + " or WSID = " + _schoolCourseId + ")";
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<ScheduledEventInfo>(cursor) {

            @Override
            protected ScheduledEventInfo getItem(Cursor _cursor) throws JSONException {

                SchoolCourse schoolCourse = new SchoolCourse(_cursor.getString(0));
                // A second lookup by the parsed local id builds a SchoolCourseInfo with no
                // semester, costing one more query per displayed slot.
                SchoolCourseInfo schoolCourseInfo = ScheduleDatabase.this.getSchoolCourseInfoRun(schoolCourse.local_id);
                return new ScheduledEventInfo(
                        0,
                        0,
                        0, /* calendarId */
                        schoolCourse.local_id,
                        schoolCourse.course_code,
                        null, /* event.event_description*/
                        _courseTimeLocationString,
                        _latitude,
                        _longitude,
                        0,
                        AppBranding.getBrandingColorForUIControl(ScheduleDatabase.this.dbContext.getContext()),
                        false, /* isAllDay */
                        _day.getTimeInMillis() + _startTime,
                        _day.getTimeInMillis() + _endTime,
                        schoolCourseInfo
                );
            }

        }.getFirstResult();
    }

    /**
     * Gets the SchoolCourseInfo matching the given school course id. All
     * information to create the SchoolCourseInfo will be gotten from the local database file. No
     * interaction with the ws-api will be performed.
     *
     * @param _schoolCourseId the local id (_id) or the webservice id of the SchoolCourse entity
     *                        in the local DB file.
     * @return An object to represent this schoolCourse, or null if not found or the id is 0
     */
    private SchoolCourseInfo getSchoolCourseInfoRun(int _schoolCourseId){
        // 0 stands for no course, so nothing is queried and null is returned.
        if(_schoolCourseId == 0){
            return null;
        }

        // Local and server ids are both accepted; when several rows match, the first row the
        // cursor returns is used.
        String sql = "select jsonObjContent from school_course where (_id = " + _schoolCourseId + " or WSID = " + _schoolCourseId + ") and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<SchoolCourseInfo>(cursor) {

            @Override
            protected SchoolCourseInfo getItem(Cursor _cursor) throws JSONException {

                SchoolCourse schoolCourse = new SchoolCourse(_cursor.getString(0));

                // The semester is left null; getAllSchoolCourseInfosRun is the method that pairs
                // courses with semesters.
                return new SchoolCourseInfo(
                        schoolCourse,
                        null
                );
            }

        }.getFirstResult();
    }

    /**
     * Returns the reminder lead time in millis stored for the course id, or 60 * 60 * 1000 =
     * 3600000 ms, one hour, when no row exists.
     */
    private long getSchoolCourseReminderTimeRun(int _schoolCourseId){

        String sql = "select preReminderTimeValue from table_school_course_pre_reminder_time where _id = " + _schoolCourseId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        Long res = new DBCursorIterator<Long>(cursor) {

            @Override
            protected Long getItem(Cursor _cursor) {
                return cursor.getLong(0);
            }

        }.getFirstResult();
        // The default is not written back, so the table only holds values set through
        // updateSchoolCourseReminderTimeRun.
        return (res == null ? 60 * 60 * 1000 : res);
    }

    /**
     * Same weekday and date-range overlap test as the recurring-event query, applied to school
     * course times.
     */
    private String getSchoolCourseTimeCourseIdStartEndQueryForDay(GregorianCalendar _day){
        long calendarTimeInMillis = _day.getTimeInMillis();
        long nextDayCalendarDayTimeInMillis = (new GregorianCalendar(_day.get(Calendar.YEAR), _day.get(Calendar.MONTH), _day.get(Calendar.DATE) + 1)).getTimeInMillis();

        // getUserEventsSCFromDBRun reads these seven columns by position 0 to 6, so their order
        // here must stay in step with those getInt, getLong, getString and getDouble calls.
        return "select calendarId, schoolCourseId, startTime, endTime, locationString, latitude, longitude from school_course_time where "
                + "OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and "

                + "(dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(_day.get(GregorianCalendar.DAY_OF_WEEK)) + ")" + " and "

                + "("
                + "(startDate >= " + calendarTimeInMillis +" and startDate < " + nextDayCalendarDayTimeInMillis+")" + " or "

                + "(endDate > " + calendarTimeInMillis +" and endDate <= " + nextDayCalendarDayTimeInMillis+")" + " or "

                + "(startDate < " + calendarTimeInMillis +" and endDate > " + nextDayCalendarDayTimeInMillis+")" + ")";
    }

    /**
     * Returns the distinct calendars the course's times point at, in ascending id order; times
     * with a null calendar id are skipped and ids with no calendar row are dropped.
     */
    @NonNull
    private List<UserCalendar> getSemesterListForSchoolCourseRun(SchoolCourse _schoolCourse){

        // The TreeSet removes repeated ids, so a course with three times in one semester yields
        // that semester once.
        Set<Integer> localIdList = new TreeSet<>();

        // calendar_id is looked up with getUserCalendarRun, which matches the local _id.
        for (SchoolCourseTime sct : _schoolCourse.time_info) {
            if (sct.calendar_id != null) {
                localIdList.add(sct.calendar_id);
            }
        }

        List<UserCalendar> resultList = new ArrayList<>();
        for (Integer calendarId : localIdList) {
            UserCalendar userCalendar = this.getUserCalendarRun(calendarId);
            if (userCalendar != null) {
                resultList.add(userCalendar);
            }

        }
        return resultList;
    }

    /**
     * Local ids of the user's semester calendars, skipping null entries in the parsed list.
     */
    private Set<Integer> getSemestersLocalIdSet(){

        Set<Integer> resultSet = new TreeSet<>();
        List<UserCalendar> userCalendars = this.getAllSemesterCalendarsListRun();
        for (UserCalendar calendar : userCalendars) {
            if(calendar == null){
                continue;
            }
            resultSet.add(calendar.local_id);
        }

        return resultSet;
    }

    /**
     * Returns courses with no time in an existing semester calendar. With semesters {-5}, a course
     * whose times sit in calendars -5 and 99 is left out, one whose times sit only in 99 is
     * returned, and one with no times at all is returned.
     */
    private List<SchoolCourse> getTimelessSchoolCoursesListRun(){
        final List<SchoolCourse> timelessSchoolCoursesList = new ArrayList<>();

        String sql = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();

        // The semester set is read once before the scan, rather than once per course.
        final Set<Integer> allSemestersLocalIdSet = this.getSemestersLocalIdSet();

        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        new DBCursorIterator<SchoolCourse>(cursor) {

            @Override
            protected SchoolCourse getItem(Cursor _cursor) throws JSONException {

                SchoolCourse res = new SchoolCourse(_cursor.getString(0));
                for (SchoolCourseTime sct : res.time_info) {
                    // A single time in a known semester is enough to exclude the course, so the
                    // loop returns null at the first match.
                    if(sct != null && allSemestersLocalIdSet.contains(sct.calendar_id)){
                        return null;
                    }
                }

                return res;
            }

        }.getResultsList(timelessSchoolCoursesList);

        return timelessSchoolCoursesList;
    }

    /**
     * Builds the event query for one calendar with an optional extraId filter; (3, 12) gives "...
     * calendarId = 3 and OLLCurrentAppUserId = U and extraId = 12", and a null extraId drops the
     * last clause.
     */
    private String getTodosJSONQuery(final int _calendarId, Integer extraId){
        // The calendar id and extraId are placed into the SQL as numbers.
        final String extraIdQueryStr = (extraId == null ? "" : " and extraId = " + extraId);

        return "select jsonObjContent from event where "
                + "calendarId = " + _calendarId + " and "
                + "OLLCurrentAppUserId = " + this.dbContext.getUserId()
                + extraIdQueryStr;
    }

    @NonNull
    private List<TodoEventInfo> getTodosListRun(Integer calendarId, final Integer _schoolCourseId){
        ArrayList<TodoEventInfo> list = new ArrayList<>();

        {
            /* todo type events from the calendars of types 5, 6 and 11 */
            Set<Integer> calendarsIds = this.getCalendarsIds(5, 6, 11);
            // For calendarId 7 of type 3, the first pass ends with an empty set and only the
            // second pass reads calendar 7.
            if(calendarId != null){
                if(calendarsIds.contains(calendarId)){
                    calendarsIds.clear();
                    calendarsIds.add(calendarId);
                }
                else{
                    calendarsIds.clear();
                }
            }
            for(Integer localCalendarId : calendarsIds){

                // getUserCalendarRun matches _id only, so for an entry that came from a WSID the
                // parent is null unless a calendar has that local id.
                final UserCalendar calendarParent = this.getUserCalendarRun(localCalendarId);

                String sql = this.getTodosJSONQuery(localCalendarId, null);
                final Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
                new DBCursorIterator<TodoEventInfo>(cursor) {

                    @Override
                    protected TodoEventInfo getItem(Cursor _cursor) throws JSONException {
                        UserEvent event = new UserEvent(_cursor.getString(0));
                        if(UserEvent.UserEventType.isTodo(event.type) && (_schoolCourseId == null || event.extra_id == _schoolCourseId)){
                            return new TodoEventInfo(event, getEventAssociatedSchoolCourseInfosRun(event), calendarParent);
                        }
                        else{
                            return null;
                        }
                    }

                }.getResultsList(list);
            }
        }

        {
            /* every event of the todos calendars (type 3), filtered by school course when given */
            Set<Integer> calendarsIds = this.getCalendarsIds(3);
            // Same narrowing as the first pass, applied to the type-3 calendar set.
            if(calendarId != null){
                if(calendarsIds.contains(calendarId)){
                    calendarsIds.clear();
                    calendarsIds.add(calendarId);
                }
                else{
                    calendarsIds.clear();
                }
            }
            for(Integer localCalendarId : calendarsIds){

                final UserCalendar calendarParent = this.getUserCalendarRun(localCalendarId);

                // Here the course filter is pushed into SQL as "extraId = id", so no Java-side
                // check follows.
                String sql = this.getTodosJSONQuery(localCalendarId, _schoolCourseId);
                Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
                new DBCursorIterator<TodoEventInfo>(cursor) {

                    @Override
                    protected TodoEventInfo getItem(Cursor _cursor) throws JSONException {
                        UserEvent event = new UserEvent(_cursor.getString(0));
                        return new TodoEventInfo(event, getEventAssociatedSchoolCourseInfosRun(event), calendarParent);
                    }

                }.getResultsList(list);
            }
        }

        return list;
    }

    private void getTodosListRun(GregorianCalendar _gregorianCalendar, CallbackNN<List<TodoEventInfo>> _dbCallBack){

        // The key is the calendar's getTimeInMillis, so the same day reached through calendars set
        // to different times gives separate entries.
        List<TodoEventInfo> tmpList = this.userTodosPerDayMap.get(_gregorianCalendar.getTimeInMillis());

        if(tmpList == null){
            tmpList = this.getUserTodosFromDBRun(_gregorianCalendar);
            // Get and put are separate calls, so another thread may store the same day in between;
            // the later put wins.
            this.userTodosPerDayMap.put(_gregorianCalendar.getTimeInMillis(), tmpList);
        }

        _dbCallBack.result(tmpList);
    }

    /**
     * Returns campus events that are not over yet, sorted by start. The SQL only requires extraId
     * to be set; type and end are checked in Java after parsing.
     */
    private List<UserEvent> getUpcomingCampusEventsRun(){

        String sql = "select jsonObjContent from event where "
                + "extraId IS NOT NULL and "
                + "OLLCurrentAppUserId = " + this.dbContext.getUserId();

        // Every matching event's JSON is parsed before filtering, so the cost grows with the
        // user's event count.
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        final List<UserEvent> resultsList = new ArrayList<>();
        new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                return new UserEvent(_cursor.getString(0));

            }

        }.getResultsList(resultsList);

        // keep only the campus events that are not over yet

        long nowEpochSeconds = System.currentTimeMillis() / 1000;

        // Walking backwards keeps the indexes of entries not yet visited unchanged when one is
        // removed.
        for (int i = resultsList.size() - 1; i >= 0; i--){
            UserEvent e = resultsList.get(i);
            // Event start and end are epoch seconds here (addOrUpdateUserEventRun multiplies them
            // by 1000), so now is converted to seconds; at 1700000000500 ms an event ending at
            // 1699999999 is dropped.
            if (e.type != 3 || e.end < nowEpochSeconds) {
                resultsList.remove(i);
            }
        }

        // Ascending by start seconds. The long difference is narrowed to int, which keeps its sign
        // while starts lie within 2^31 - 1 seconds, about 68 years, of each other.
        Collections.sort(resultsList, new Comparator<UserEvent>() {
            @Override
            public int compare(UserEvent _left, UserEvent _right) {
                return (int)(_left.start - _right.start);
            }
        });

        return resultsList;
    }

    /**
     * Core of the day request. A cache hit answers at once on the calling thread. On a miss the
     * view's counter is bumped and a runnable is queued; when it runs it drops out if a newer
     * request for the same view has been made, answers from the cache if another runnable filled
     * it meanwhile, and otherwise reads the day. Two quick requests for one view get counts 0 and
     * 1; the first runnable sees 1, returns without calling back, and the second does the work.
     */
    private void getUserEvents(final Context _context, final @NonNull Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final GregorianCalendar _day, final View _view, boolean postPriority, final CallbackNN<List<ScheduledEventInfo>> _callback){
        // The key is the day calendar's millis, the same key the runnable later stores under.
        List<ScheduledEventInfo> tmpList = this.userEventsPerDayMap.get(_day.getTimeInMillis());

        // The cached list is handed to the callback directly, on the caller's thread.
        if(tmpList != null){
            if(_callback != null){
                _callback.result(tmpList);
            }
            return;
        }
        // currentCount is captured by the runnable and compared against the map when it runs.
        final int currentCount;
        synchronized(this.viewRequestCountMap){
            final Integer val = this.viewRequestCountMap.get(_view);
            // No entry gives 0 and a stored 3 gives 4; the map entry is removed when a request
            // finishes, so the next one starts at 0 again.
            currentCount = (val == null ? 0 : val + 1);
            this.viewRequestCountMap.put(_view, currentCount);
        }

        Runnable dbRunnable = new Runnable(){

            @Override
            public void run(){

                // The check runs before any database work, so abandoned requests cost only a lock.
                synchronized(ScheduleDatabase.this.viewRequestCountMap){
                    final Integer val = ScheduleDatabase.this.viewRequestCountMap.get(_view);
                    // A null value means invalidateCacheRun cleared the counters; such a runnable
                    // carries on rather than dropping out.
                    if(val != null && val != currentCount){
                        return;
                    }
                }

                // Another runnable may have filled this day while this one waited in the queue.
                List<ScheduledEventInfo> tmpList = ScheduleDatabase.this.userEventsPerDayMap.get(_day.getTimeInMillis());
                if(tmpList != null){
                    synchronized(ScheduleDatabase.this.viewRequestCountMap){
                        final Integer val = ScheduleDatabase.this.viewRequestCountMap.get(_view);
                        if(val != null && val == currentCount){
                            ScheduleDatabase.this.viewRequestCountMap.remove(_view);
                        }
                    }

                    if(_callback != null){
                        _callback.result(tmpList);
                    }
                    return;
                }

                // The result is stored in the day cache together with the callback call; with a
                // null callback nothing is stored.
                List<ScheduledEventInfo> result = ScheduleDatabase.this.getUserEventsFromDBRun(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day);
                if(_callback != null){
                    // The day is cached before the callback runs, so a request made from inside
                    // the callback hits the cache.
                    ScheduleDatabase.this.userEventsPerDayMap.put(_day.getTimeInMillis(), result);
                    _callback.result(result);
                }

                // Only the request that still holds the current count clears the entry; a newer
                // pending request keeps its own number.
                synchronized(ScheduleDatabase.this.viewRequestCountMap){
                    final Integer val = ScheduleDatabase.this.viewRequestCountMap.get(_view);
                    if(val != null && val == currentCount){
                        ScheduleDatabase.this.viewRequestCountMap.remove(_view);
                    }
                }
            }
        };

        // getUserEvents for display posts with priority and getUserEventsCount posts normally.
        if(postPriority){
            this.databaseOperationsQueue.postPriorityRunnable(dbRunnable);
        }
        else{
            this.databaseOperationsQueue.postRunnable(dbRunnable);
        }
    }

    /**
     * A method that is supposed to be just a helper method to limit code redundancy
     * when getting the eventInfoList from the database.
     *
     * @return a sorted list of ScheduledEventInfo for the given day
     */
    public List<ScheduledEventInfo> getUserEventsFromDBRun(Context _context, final @NonNull Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, GregorianCalendar _day){

        // Builds one day: course and calendar lookups first, then one-off events, recurring slots,
        // phone calendar events and course slots are collected into one list, then coloured,
        // linked, sorted and filtered by excluded calendars. _day must be set to the start of the
        // day, as the range queries begin at its time.
        final int appDefaultColor = AppBranding.getBrandingColorForUIControl(_context);

        // Reads every course and semester here, so each uncached day costs several full-table
        // reads before any event query.
        List<SchoolCourseInfo> allSchoolCourseInfo = this.getAllSchoolCourseInfosRun();
        // Courses are keyed by local id and by positive server id, so an event's extra id in
        // either form finds its course.
        Map<Integer, SchoolCourseInfo> localCourseIdToSCIsMap = new HashMap<>();
        for (SchoolCourseInfo si : allSchoolCourseInfo) {
            if(si == null || si.course == null){
                continue;
            }
            localCourseIdToSCIsMap.put(si.course.local_id, si);
            // Ids of 0 or below are not server ids and are not added as a second key.
            if(si.course.id > 0){
                localCourseIdToSCIsMap.put(si.course.id, si);
            }
        }

        /* calendar colors and calendars by local id */
        List<UserCalendar> allCalendars = this.getAllCalendarsListRun();
        // Colours and calendars are keyed by the calendar's local id, matching the calendarId that
        // events and course slots carry.
        Map<Integer, Integer> colorsMap = new HashMap<>();
        Map<Integer, UserCalendar> calendarsMap = new HashMap<>();
        for(UserCalendar c : allCalendars){
            // the calendar color can be null or badly formatted, the branding color is given as the fallback
            colorsMap.put(c.local_id, AndroidUtils.parseColor(c.color, AppBranding.getBrandingColorForUIControl(_context)));
            calendarsMap.put(c.local_id, c);
        }
        // Items with calendarId 0 (such as system calendar events) take the branding colour.
        colorsMap.put(0, appDefaultColor);

        //initialise the scheduledEventInfoList to return (referenced all event info in the scheduled for a particular day)
        final ArrayList<ScheduledEventInfo> schedEventInfoList = new ArrayList<>();
        // The list is filled in this order; the stable sort below keeps this order for items with
        // equal sort keys.
        this.getUserEventsNREFromDBRun(_day, schedEventInfoList);
        this.getUserEventsREFromDBRun(_day, schedEventInfoList);
        this.getUserEventsGCEFromDBRun(_includedSystemCalendarIds, _excludedCalendarIds, _day, schedEventInfoList);
        this.getUserEventsSCFromDBRun(_day, schedEventInfoList);

        /* assign colors to events and set available calendar parent */
        for(ScheduledEventInfo schedEventInfo : schedEventInfoList){
            // A calendarId with no calendar row falls back to the default colour and gets a null
            // associatedUserCalendar.
            Integer color = colorsMap.get(schedEventInfo.calendarId);
            schedEventInfo.color = (color == null ? appDefaultColor : color);
            schedEventInfo.associatedUserCalendar = calendarsMap.get(schedEventInfo.calendarId);
            // An eventExtraId of 0 means no linked course; an info already attached is kept.
            if(schedEventInfo.eventExtraId != 0 && schedEventInfo.associatedSchoolCourseInfo == null){
                schedEventInfo.associatedSchoolCourseInfo = localCourseIdToSCIsMap.get(schedEventInfo.eventExtraId);
            }
        }

        /* finally sort the items */
        Collections.sort(schedEventInfoList, new Comparator<ScheduledEventInfo>(){
            @Override
            public int compare(ScheduledEventInfo arg0, ScheduledEventInfo arg1){
                final boolean is0todo = arg0.isTodo();
                final boolean is1todo = arg1.isTodo();
                if(is0todo && !is1todo){
                    return -1;
                }
                if(!is0todo && is1todo){
                    return 1;
                }
                // Long comparison avoids the overflow of subtracting millis.
                return Long.valueOf(arg0.eventStartTimeMillis).compareTo(arg1.eventStartTimeMillis);
            }
        });

        /* remove events from excluded calendars */
        for(int i = schedEventInfoList.size() - 1; i >= 0; i--){
            // Walking backwards so removals do not shift unvisited items.
            ScheduledEventInfo e = schedEventInfoList.get(i);
            // Exclusion compares the calendar's server id as a decimal string, so calendar id 42
            // is hidden when the set holds "42"; phone calendars use the "SYSTEM-" prefix checked
            // in readSystemCalendarEvents.
            if(e.associatedUserCalendar != null && _excludedCalendarIds.contains(Integer.toString(e.associatedUserCalendar.id))){
                schedEventInfoList.remove(i);
            }
        }

        return schedEventInfoList;
    }

    /**
     * Gets the user's generic calendar events (from other calendars on their phone)
     */
    private void getUserEventsGCEFromDBRun(@NonNull Set<Long> _includedSystemCalendarIds, @NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day, ArrayList<ScheduledEventInfo> schedEventInfoList){
        // An empty set skips the provider query entirely.
        if(_includedSystemCalendarIds.isEmpty()){
            return;
        }

        // Any Throwable from the provider read is printed and dropped, so the day is still built
        // from the app's own data.
        try{
            this.readSystemCalendarEvents(_includedSystemCalendarIds, _excludedCalendarIds, _day, schedEventInfoList);
        }
        catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Adds one item per one-off event of the day. Rows are filtered by the isRecuring column in
     * SQL and again by the parsed is_recurring flag.
     */
    private void getUserEventsNREFromDBRun(GregorianCalendar _day, ArrayList<ScheduledEventInfo> schedEventInfoList){
        /* first get the single events for the day */
        String gregorianCalendarDayQuery = ScheduleDatabase.getNotRecuringEventQueryForDay(this.dbContext.getUserId(), _day, "jsonObjContent");

        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(gregorianCalendarDayQuery, null);

        new DBCursorIterator<ScheduledEventInfo>(cursor) {

            @Override
            protected ScheduledEventInfo getItem(Cursor _cursor) throws JSONException {
                UserEvent event = new UserEvent(_cursor.getString(0));
                // Both checks must agree for an event to be added.
                if (!event.is_recurring) {
                    return new ScheduledEventInfo(event);
                }
                return null;
            }

        }.getResultsList(schedEventInfoList);

    }

    /**
     * Each matching weekly slot yields one item, with the event fetched by id per slot; an event
     * with two slots on the same weekday appears twice.
     */
    private void getUserEventsREFromDBRun(GregorianCalendar _day, ArrayList<ScheduledEventInfo> schedEventInfoList){
        String recuringTimeInformationEventIdStartEndQuery = this.getRecuringTimeInfoEventIdStartEndQueryString(_day);
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(recuringTimeInformationEventIdStartEndQuery, null);

        new DBCursorIterator<ScheduledEventInfo>(cursor) {

            @Override
            protected ScheduledEventInfo getItem(Cursor _cursor) {
                // Columns by position: 0 is the event's local id, 1 and 2 are slot start and end
                // offsets in millis from midnight.
                int eventId = cursor.getInt(0);
                long recurStart = cursor.getLong(1);
                long recurEnd = cursor.getLong(2);
                // A slot whose event row is gone yields null and is left out.
                return ScheduleDatabase.this.getUserRecuringEventFromIdRun(_day, eventId, recurStart, recurEnd);
            }

        }.getResultsList(schedEventInfoList);

    }

    /**
     * Adds one item per course slot on this weekday whose calendar is a semester, identified by
     * local id.
     */
    private void getUserEventsSCFromDBRun(GregorianCalendar _day, ArrayList<ScheduledEventInfo> schedEventInfoList){
        // get all semesters information
        List<UserCalendar> allSemesterCalendarList = this.getAllSemesterCalendarsListRun();
        // Local ids only, matching the translated calendar ids stored by
        // addOrUpdateSchoolCourseRun.
        final Set<Integer> allCalendarsIdSet = new TreeSet<>();
        for (UserCalendar c1 : allSemesterCalendarList) {
            allCalendarsIdSet.add(c1.local_id);
        }

        /* get the schoolCourse if they can be usefully displayed */
        String schoolCourseQueryStr = this.getSchoolCourseTimeCourseIdStartEndQueryForDay(_day);
        // Cursor columns follow the select list built in
        // getSchoolCourseTimeCourseIdStartEndQueryForDay.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(schoolCourseQueryStr, null);

        new DBCursorIterator<ScheduledEventInfo>(cursor) {

            @Override
            protected ScheduledEventInfo getItem(Cursor _cursor) {
                // A NULL calendarId reads as 0 through getInt and is then checked against the
                // semester set like any other id.
                int calendarId = cursor.getInt(0);
                int schoolCourseId = cursor.getInt(1);
                long schoolCourseStart = cursor.getLong(2);
                long schoolCourseEnd = cursor.getLong(3);
                String locationString = cursor.getString(4);
                double latitude = cursor.getDouble(5);
                double longitude = cursor.getDouble(6);

                // checking if not in the list of displayable calendars
                if (!allCalendarsIdSet.contains(calendarId)) {
                    // Slots outside the semester calendars are not shown.
                    return null;
                }

                // The slot's times are offsets from midnight, added to the day's millis inside
                // getSchoolCourseFromId.
                ScheduledEventInfo item = ScheduleDatabase.this.getSchoolCourseFromId(_day, schoolCourseStart, schoolCourseEnd, schoolCourseId, locationString,latitude, longitude);
                // Setting calendarId lets getUserEventsFromDBRun apply the semester's colour and
                // calendar.
                item.calendarId = calendarId;

                return item;

            }

        }.getResultsList(schedEventInfoList);

    }

    /**
     * Builds the display item for one slot of a recurring event; with day start D and a slot
     * starting at 36000000 ms the item starts at D + 36000000.
     */
    private ScheduledEventInfo getUserRecuringEventFromIdRun(GregorianCalendar _day, int _eventId, long _startTime, long _endTime){
        // Matches the event by local or server id; a missing event gives null.
        UserEvent tmpEvent = this.getUserEventByIdRun(_eventId);
        if(tmpEvent == null){
            return null;
        }
        // The end is day millis plus the slot's end offset, so a slot past midnight is still
        // placed on this day.
        return new ScheduledEventInfo(
                1,
                tmpEvent.type,
                tmpEvent.calendar_id,
                tmpEvent.local_id,
                tmpEvent.title,
                tmpEvent.description,
                tmpEvent.location,
                tmpEvent.latitude,
                tmpEvent.longitude,
                0,
                0xFFFFFFFF, /* color is assigned later in getUserEventsFromDBRun */
                tmpEvent.is_all_day,
                _day.getTimeInMillis() + _startTime,
                _day.getTimeInMillis() + _endTime,
                null
        );
    }

    private ArrayList<TodoEventInfo> getUserTodosFromDBRun(GregorianCalendar _gregorianCalendar) {
        ArrayList<TodoEventInfo> resultList = new ArrayList<>();

        // Reuses the day-view query, so recurring events never appear here.
        String gregorianCalendarDayQuery = ScheduleDatabase.getNotRecuringEventQueryForDay(this.dbContext.getUserId(), _gregorianCalendar, "jsonObjContent");

        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(gregorianCalendarDayQuery, null);

        new DBCursorIterator<TodoEventInfo>(cursor) {

            @Override
            protected TodoEventInfo getItem(Cursor _cursor) throws JSONException {
                UserEvent event = new UserEvent(_cursor.getString(0));

                // isTodoCalendar and the two lookups below each run their own query per event.
                if (UserEvent.UserEventType.isTodo(event.type) || isTodoCalendar(event.calendar_id)) {

                    // The parent calendar is found by local _id from the event's calendar_id.
                    return new TodoEventInfo(
                            event,
                            getEventAssociatedSchoolCourseInfosRun(event),
                            getUserCalendarRun(event.calendar_id));
                }
                return null;

            }

        }.getResultsList(resultList);

        return resultList;
    }

    /**
     * Semester calendars keyed by server id; addOrUpdateSchoolCourseRun uses it to turn server
     * calendar ids in course times into local ids.
     */
    private Map<Integer, UserCalendar> getWSIdToAllSemesterCalendarsMapRun(){
        Map<Integer, UserCalendar> res = new HashMap<>();

        List<UserCalendar> calendarList = this.getAllSemesterCalendarsListRun();

        for (UserCalendar calendar : calendarList) {
            // Local-only calendars, with no positive server id, are left out.
            if(calendar.id > 0){
                res.put(calendar.id, calendar);
            }
        }

        return res;
    }

    /**
     * Clears both day caches and the per-view counters, then calls the cacheInvalidated hook.
     */
    private void invalidateCacheRun(){
        this.userEventsPerDayMap.clear();
        this.userTodosPerDayMap.clear();
        // With the counters cleared, queued getUserEvents runnables see a null value and go on
        // with their work.
        synchronized(this.viewRequestCountMap){
            this.viewRequestCountMap.clear();
        }
        // The hook runs on whichever thread ran this method, which is the queue thread in both
        // branches of invalidateCache.
        this.cacheInvalidated();
    }

    /**
     * True only when a calendar with this local _id exists and its calendarType is 3; a null id or
     * a missing row gives false.
     */
    private boolean isTodoCalendar(@Nullable Integer _calendarId){
        if (_calendarId == null) {
            return false;
        }

        final Boolean defaultVal = false;
        // Matched by local _id, so an event's calendar_id must hold the local id for this to find
        // it.
        String sql = "select calendarType from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        Boolean res = new DBCursorIterator<Boolean>(cursor) {

            @Override
            protected Boolean getItem(Cursor _cursor){
                return (cursor.getInt(0) == 3);
            }

        }.getFirstResult();
        return (res == null ? defaultVal : res);
    }

    /**
     * Existence check by local _id only.
     */
    private boolean isUserCalendarExistsInDBRun(Integer _calendarId){
        if (_calendarId == null) {
            return false;
        }

        final Boolean defaultVal = false;
        // Any returned row maps to true; no row leaves the result null and the default false is
        // used.
        String sql = "select _id from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        Boolean res = new DBCursorIterator<Boolean>(cursor) {

            @Override
            protected Boolean getItem(Cursor _cursor) {
                return true;
            }

        }.getFirstResult();
        return (res == null ? defaultVal : res);
    }

    /**
    * Reads system calendar events and adds it to the event list
    */
    private void readSystemCalendarEvents(@NonNull Set<Long> _includedSystemCalendarIds, @NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day, ArrayList<ScheduledEventInfo> schedEventInfoList){
        // Reads phone calendar events overlapping the day and adds those that pass the filters
        // below; unlike the app's own day queries, every comparison here is strict.
        long calendarTimeInMillis = _day.getTimeInMillis();
        long nextDayCalendarDayTimeInMillis = (new GregorianCalendar(_day.get(Calendar.YEAR), _day.get(Calendar.MONTH), _day.get(Calendar.DATE) + 1)).getTimeInMillis();

        // dtstart and dtend are compared in millis, the same unit the day bounds use.
        String condition = "(dtstart < " + calendarTimeInMillis + " and dtend > " + nextDayCalendarDayTimeInMillis + ")";
        condition += " or (dtstart > " + calendarTimeInMillis + " and dtstart < " + nextDayCalendarDayTimeInMillis + ")";
        condition += " or (dtend > " + calendarTimeInMillis + " and dtend < " + nextDayCalendarDayTimeInMillis + ")";
        // The condition string is handed to AndroidUtils.getAllSystemEvents, which performs the
        // provider query.
        List<SystemEventInfo> eventList = AndroidUtils.getAllSystemEvents(this.dbContext.getContext(), condition);

        // Events whose custom package name equals this value were exported by this app.
        String appPackageName = OLLAppConstants.getAppPackageName(this.dbContext.context);

        // The included, own-app and recurrence checks run in Java after the provider returns
        // events from all calendars.
        for (SystemEventInfo se : eventList) {

            // if included system calendar or not
            if(!_includedSystemCalendarIds.contains(se.calendarId)){
                // Only calendars in the included set contribute.
                continue;
            }

            // skip events created by this app
            if (appPackageName.equals(se.customAppPackageName)) {
                // getAllContentToSystemEventInfoListFormat stamps exported events with this
                // package name, so skipping them keeps the app's own data from appearing twice.
                continue;
            }

            // we only read non-reccuring event from calendars that are not excluded
            if (!Utils.isStringNullOrEmpty(se.rrule)  ||  _excludedCalendarIds.contains("SYSTEM-" + se.calendarId)) {
                // A non-empty rrule marks a recurring event, which is left out; a calendar id 4 is
                // excluded when the set holds "SYSTEM-4".
                continue;
            }

            /* Default color to be used */
            final int appUserInputColor = 0xFF278FE2;

            // The phone event's id goes in the event id slot and calendarId is 0, so no app
            // calendar is linked later.
            ScheduledEventInfo sei = new ScheduledEventInfo(
                    2,
                    6,
                    0, /* calendarId */
                    se.id,
                    se.title,
                    se.description,
                    null, /* event.event_location*/
                    0, /*Latitude*/
                    0, /*longitude*/
                    0,
                    appUserInputColor, /* system calendar events have no color saved in our database */
                    se.allDay != 0,
                    se.dtstart,
                    se.dtend,
                    null
            );

            // Items are appended in provider order; sorting happens in getUserEventsFromDBRun.
            schedEventInfoList.add(sei);

        }
    }

    /**
     * Turns one weekly course slot into a recurring system event. The first occurrence is the
     * first date on or after the active start that falls on the slot's weekday, plus the slot
     * start; the rule repeats weekly on that weekday until the day after the active end. An
     * active_from or active_until of -1 falls back to the parent calendar's value; both are in
     * seconds.
     */
    @NonNull
    private SystemEventInfo schoolCourseTimeToSystemEventInfo(String _customAppPackageName, int _defaultCalendarColor, UserCalendar calendarParent, SchoolCourse schoolCourse, SchoolCourseTime sct){

        String title = schoolCourse.course_code;
        String description = schoolCourse.course_description;
        String location = sct.location;
        String timeZoneId = TimeZone.getDefault().getID();
        // For example an active_from of 1600000000 s becomes 1600000000000 ms.
        long activeFromTimeMillis = (sct.active_from == -1 ? calendarParent.active_from : sct.active_from) * 1000L;
        // Converts the stored day code to a Calendar.DAY_OF_WEEK value so the loop below can
        // compare with it.
        int gregorianDayOfWeek = UserEvent.getGregorianCodeFromDayCode(sct.day_of_week);
        long startTimeMillis;
        long endTimeMillis;
        long allDay;
        String repetition;
        String duration;
        Long untilMillis;
        {
            /* find the first date from the active start that falls on the requested week day */
            GregorianCalendar activeFromCalendar = new GregorianCalendar();
            // The active start is read in the default time zone.
            activeFromCalendar.setTimeInMillis(activeFromTimeMillis);

            int year = activeFromCalendar.get(GregorianCalendar.YEAR);
            int month = activeFromCalendar.get(GregorianCalendar.MONTH);
            int day = activeFromCalendar.get(GregorianCalendar.DAY_OF_MONTH);

            // clear() drops the time of day, so the rebuilt calendar sits at midnight of the same
            // date.
            activeFromCalendar.clear();
            activeFromCalendar.set(GregorianCalendar.YEAR, year);
            activeFromCalendar.set(GregorianCalendar.MONTH, month);
            activeFromCalendar.set(GregorianCalendar.DAY_OF_MONTH, day);

            // Adding one to DAY_OF_MONTH relies on lenient rollover (the 31st plus one becomes the
            // 1st of the next month); it stops within six steps.
            while(activeFromCalendar.get(GregorianCalendar.DAY_OF_WEEK) != gregorianDayOfWeek){
                // The day is read again each pass because the previous set may have rolled into a
                // new month.
                day = activeFromCalendar.get(GregorianCalendar.DAY_OF_MONTH);
                activeFromCalendar.set(GregorianCalendar.DAY_OF_MONTH, day + 1);
            }
            // Slot start is in seconds from midnight; 32400 adds 32400000 ms.
            startTimeMillis = activeFromCalendar.getTimeInMillis() + sct.start_time * 1000L;

            allDay = 0;

            // The until bound follows the same -1 fallback rule as the start.
            long activeUntilTimeMillis = (sct.active_until == -1 ? calendarParent.active_until : sct.active_until) * 1000L;
            // timeMillisToUntilDateStr moves one day past the active end, so the last week's
            // occurrence on the final day is included.
            repetition = "FREQ=WEEKLY;UNTIL=" + this.timeMillisToUntilDateStr(activeUntilTimeMillis) + ";WKST=SU;BYDAY=" + UserEvent.get2LettersDayCodeFromDayCode(sct.day_of_week);

            // Duration in seconds as an ISO 8601 value; a slot from 32400 to 36000 gives "P3600S".
            long tmpDuration = sct.end_time - sct.start_time;
            duration = "P" + tmpDuration + "S";

            // With a duration given, the end time is left at 0 for recurring entries.
            endTimeMillis = 0;

            untilMillis = activeUntilTimeMillis;
        }

        // Built from the course's and the time's server ids, e.g. "school_course12/34".
        String uid = "school_course"+schoolCourse.id+"/"+sct.id;

        // The two leading zeros fill the id fields of SystemEventInfo.
        return new SystemEventInfo(0, 0, title, description, location, _defaultCalendarColor, startTimeMillis, endTimeMillis, timeZoneId, allDay, repetition, duration, untilMillis, _customAppPackageName, uid);
    }

    /* formats the day following the given time as yyyyMMdd */
    @NonNull
    private String timeMillisToUntilDateStr(@NonNull Long timeMillis){
        // Uses the default time zone for both reading the time and picking the date.
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(timeMillis);
        // A time on the last day of a month moves to the 1st of the next one through the Calendar
        // add rollover.
        c.add(GregorianCalendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is zero-based, hence the + 1; the year is padded to 4 digits and month
        // and day to 2 by Utils.numberToString.
        return Utils.numberToString(c.get(GregorianCalendar.YEAR), 4) + Utils.numberToString(c.get(GregorianCalendar.MONTH) + 1, 2) + Utils.numberToString(c.get(GregorianCalendar.DAY_OF_MONTH), 2);
    }

    /**
     * Writes the reminder lead time for one course; read back by getSchoolCourseReminderTimeRun.
     */
    private void updateSchoolCourseReminderTimeRun(int _schoolCourseId, long _reminderTimeInMillis){
        ContentValues cv = new ContentValues();
        cv.put("_id", _schoolCourseId);
        cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        cv.put("preReminderTimeValue", _reminderTimeInMillis);
        // CONFLICT_REPLACE makes this an upsert, so a second call for the same course and user
        // replaces the earlier value.
        this.databaseHelper.getWritableDatabase().insertWithOnConflict("table_school_course_pre_reminder_time", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Converts an app event into a system event. A recurring event with at least one slot becomes
     * a weekly rule over all its slot weekdays, with the length of the first slot; anything else
     * becomes a one-off from start to end. Event start and end are epoch seconds.
     */
    @NonNull
    private SystemEventInfo userEventToSystemEventInfo(String _customAppPackageName, int _defaultCalendarColor, UserEvent event){

        String title = event.title;
        String description = event.description;
        String location = event.location;
        String timeZoneId = TimeZone.getDefault().getID();
        long startTimeMillis;
        long endTimeMillis;
        long allDay;
        String repetition;
        String duration;
        Long untilMillis;
        // An event marked recurring but with no slots takes the one-off branch.
        if(event.is_recurring && event.recurring_time_info.size() > 0) {
            startTimeMillis = event.start * 1000L;
            allDay = event.is_all_day ? 1 : 0;

            // Only the first slot decides the duration; slots of other lengths share it.
            RecurringTimeInformation rti = event.recurring_time_info.get(0);

            // Day codes are collected in a TreeSet, so each weekday appears once, in string order.
            Set<CharSequence> weekDaysSet = new TreeSet<>();
            for (RecurringTimeInformation r : event.recurring_time_info) {
                weekDaysSet.add(UserEvent.get2LettersDayCodeFromDayCode(r.recurring_day_of_week));
            }

            // One day in millis: 86400000.
            long offset = 24 * 60 * 60 * 1000;
            // One day is added here and timeMillisToUntilDateStr adds another, so the UNTIL date
            // falls two days after the event's end date.
            long untilMillisValue = event.end * 1000L + offset;

            // WKST=SU sets Sunday as the week start of the rule.
            repetition = "FREQ=WEEKLY;UNTIL=" + this.timeMillisToUntilDateStr(untilMillisValue) + ";WKST=SU;BYDAY=" + Utils.objectCollectionToString(weekDaysSet);

            // Slot times are in seconds, so the difference is used as seconds directly.
            long tmpDuration = rti.recurring_end_time - rti.recurring_start_time;
            duration = "P" + tmpDuration + "S";

            // The end is left at 0 when the length is given as a duration.
            endTimeMillis = 0;

            untilMillis = untilMillisValue;
        }
        else {
            // Seconds to millis for both bounds.
            startTimeMillis = event.start * 1000L;
            endTimeMillis = event.end * 1000L;
            allDay = event.is_all_day ? 1 : 0;

            // One-off events carry an empty rule and no duration.
            repetition = "";
            duration = null;

            untilMillis = null;
        }

        // Built from the server id, so it is shared by all events that have none yet.
        String uid = "event"+event.id;

        return new SystemEventInfo(0, 0, title, description, location, _defaultCalendarColor, startTimeMillis, endTimeMillis, timeZoneId, allDay, repetition, duration, untilMillis, _customAppPackageName, uid);
    }

    /*==========================================================================
                                 Database Methods
    ==========================================================================*/
    /**
     * This method adds the SchoolCourse to the DB file if no entry with same id currently exists, but
     * if an entry with the same id currently exists, the SchoolCourse and its times are replaced.
     */
    public void addOrUpdateSchoolCourseRun(SchoolCourse _schoolCourse){
        // Replaces a course and its times. The old copy is found by local or server id and its
        // local id reused; the old course row and all its time rows are deleted; each time is
        // inserted with a fresh negative id when it has none and a server calendar id turned into
        // the local semester id; the course row is inserted; and if the course has a server id,
        // events linked to its local id are repointed to it.
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

        // getSchoolCourseRun also matches WSID, so a local id that equals another course's server
        // id could find that course.
        SchoolCourse oldSchoolCourse = this.getSchoolCourseRun(_schoolCourse.local_id);

        // Reusing the old local id keeps links from reminders, sync status and events stored under
        // it.
        if(oldSchoolCourse != null){
            _schoolCourse.local_id = oldSchoolCourse.local_id;
            /* Clear the existing school course if it already exists */
            db.delete("school_course", "_id = " + oldSchoolCourse.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
            // Every time row of the course is removed before reinsertion, so times dropped from
            // the new list disappear.
            db.delete("school_course_time", "schoolCourseId = " + oldSchoolCourse.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
        }

        /* Map from Webservice IDs (used by sct calendarIds) to the semester
         * calendars, used to update sct calendarIds to local ids.
         */
        Map<Integer, UserCalendar> allSemestersMap = this.getWSIdToAllSemesterCalendarsMapRun();

        /* inserting all the schoolCourseTime information to the dataBase */
        for (SchoolCourseTime sct : _schoolCourse.time_info) {
            // The time objects are changed in place, so the course JSON written after this loop
            // already holds the new ids.
            ContentValues contentValues = new ContentValues();
            // 0 marks a time never stored; it gets an unused negative id.
            if(sct.local_id == 0){
                sct.local_id = this.createUnusedNegativeSchoolCourseTimeIdRun();
            }
            // Positive ids are taken as server ids; null, zero and negative ones are stored
            // unchanged.
            if(sct.calendar_id != null && sct.calendar_id > 0){
                UserCalendar userCalendar = allSemestersMap.get(sct.calendar_id);
                if(userCalendar == null){
                    // A server id with no known semester is logged and stored as is, so the day
                    // view will not show that slot.
                    OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "SCT added with non-local calendar ID: " + sct, true);
                }
                else{
                    // After this, the stored calendar id is the semester's local id.
                    sct.calendar_id = userCalendar.local_id;
                }
            }
            contentValues.put("_id", sct.local_id);
            contentValues.put("OLLCurrentAppUserId", this.dbContext.getUserId());
            contentValues.put("schoolCourseId", _schoolCourse.local_id);
            contentValues.put("calendarId", sct.calendar_id);
            // The active range falls back to the calendar's own dates, read with the translated
            // local id.
            contentValues.put("startDate", sct.getActiveFromEpochTimeMillis(this.getCalendarStartDate(sct.calendar_id)));
            // A never-ending calendar gives Long.MAX_VALUE here.
            contentValues.put("endDate", sct.getActiveUntilEpochTimeMillis(this.getCalendarEndDate(sct.calendar_id)));
            contentValues.put("dayOfWeek", sct.day_of_week);
            // Slot bounds are stored as millisecond offsets; 32400 s becomes 32400000.
            contentValues.put("startTime", sct.start_time * 1000L);
            contentValues.put("endTime", sct.end_time * 1000L);
            // The boolean is stored as 1 or 0; getDependingSCAndSCTIdsListForCalendarId selects
            // the rows with 1.
            contentValues.put("isDependingOnCalendarTime", sct.isOnGoing());
            contentValues.put("locationString", sct.location);
            contentValues.put("latitude", sct.latitude);
            contentValues.put("longitude", sct.longitude);

            // CONFLICT_REPLACE overwrites a time row that conflicts on a unique key.
            db.insertWithOnConflict("school_course_time", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        {
            /* inserting the SchoolCourse itself to the dataBase */
            ContentValues contentValues = new ContentValues();
            // The _id may be a negative local id or a reused one from the old copy.
            contentValues.put("_id", _schoolCourse.local_id);
            contentValues.put("WSID", _schoolCourse.id);
            contentValues.put("OLLCurrentAppUserId", this.dbContext.getUserId());
            contentValues.put("jsonObjContent", _schoolCourse.toJSONString());

            // A plain insert is enough, as the old row was deleted above.
            db.insert("school_course", null, contentValues);
        }

        /* Update all associated events to this newly created schoolcourse if it has a defined webservice id */
        if(_schoolCourse.id > 0){
            // Events linked by the course's local id, e.g. extraId -12, have it switched to the
            // server id, e.g. 345.
            List<UserEvent> eventList = this.getUserEventsWithExtraIdRun(_schoolCourse.local_id);
            for (UserEvent e : eventList) {
                // Each event is rewritten through addOrUpdateUserEventRun, which deletes and
                // reinserts it without queueing a sync.
                e.extra_id = _schoolCourse.id;
                this.addOrUpdateUserEventRun(e);
            }
        }

    }

    /**
     * Adds or updates each of the SchoolCourse Objects from the _schoolCourseList parameter,
     * skipping the courses that still have local changes waiting to be synced.
     */
    public void addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(List<SchoolCourse> _schoolCourseList){

        // Iterating backwards lets entries be removed from the caller's list by index; the list
        // passed in is modified.
        for(int i = _schoolCourseList.size() - 1; i >= 0; i--){
            SchoolCourse sc = _schoolCourseList.get(i);
            // Incoming courses are matched by their server id.
            SchoolCourse oldSc = this.getSchoolCourseRun(sc.id);
            if(oldSc != null){
                sc.local_id = oldSc.local_id;
            }
            // A course with a pending local change (status other than UP_TO_DATE) keeps its local
            // copy and the incoming one is dropped.
            if(oldSc != null && this.getSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_SCHOOL_COURSE, oldSc.local_id) != SYNC_STATUS_UP_TO_DATE){
                _schoolCourseList.remove(i);
            }
        }
        // The remaining courses are written in their remaining order.
        this.addOrUpdateSchoolCoursesRun(_schoolCourseList);
    }

    /**
     * Queues a calendar upsert and calls back with null when done.
     */
    public void addOrUpdateUserCalendar(final UserCalendar _calendar, final Callback<Void> _dbCallBack){
        // The second runnable given to postRunnable also reports null, so the callback gets the
        // same value on either path.
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                ScheduleDatabase.this.addOrUpdateUserCalendarRun(_calendar);
                if(_dbCallBack != null){
                    _dbCallBack.result(null);
                }
            }
        },
        new Runnable() {
            @Override
            public void run() {
                if(_dbCallBack != null){
                    _dbCallBack.result(null);
                }
            }
        }
        );
    }

    /**
     * Applies a calendar from the server unless the local copy has a pending sync; the match is by
     * server id and the local id is reused.
     */
    public void addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(final UserCalendar newCalendar) {

        // The local id is copied before the status check, so the status is read for the local
        // copy.
        UserCalendar currentCalendar = this.getUserCalendarByWSIDRun(newCalendar.id);
        if(currentCalendar != null){
            newCalendar.local_id = currentCalendar.local_id;
        }

        // A pending local change wins and the incoming calendar is ignored.
        if(currentCalendar != null && this.getSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_CALENDAR, currentCalendar.local_id) != SYNC_STATUS_UP_TO_DATE){
            return;
        }
        this.addOrUpdateUserCalendarRun(newCalendar);
    }

    /**
     * Upserts a calendar row; if it already existed, the date ranges of the course times that
     * depend on it are rewritten and the schoolCourseTimesChanged hook receives the affected
     * course ids.
     */
    public void addOrUpdateUserCalendarRun(UserCalendar _calendar) {

        // Both bounds are computed once and reused for the calendar row and every dependent course
        // time.
        final long startTimeMillis = _calendar.getActiveFromValueMillis();
        final long endTimeMillis = _calendar.getActiveUntilValueMillis();

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", _calendar.local_id);
        contentValues.put("WSID", _calendar.id);
        contentValues.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        contentValues.put("startDate", startTimeMillis);
        contentValues.put("endDate", endTimeMillis);
        contentValues.put("calendarType", _calendar.type);
        contentValues.put("lastModifiedDate", _calendar.last_content_edit_time);
        contentValues.put("jsonObjContent", _calendar.toJSONString());

        // Existence is checked by local id before the delete, since the update step depends on it.
        boolean calendarAlreadyExists = this.isUserCalendarExistsInDBRun(_calendar.local_id);
        if(calendarAlreadyExists){
            /* Clear the existing calendar if it already exists */
            db.delete("calendar", "_id = " + _calendar.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
        }

        // A plain insert, as any old row was deleted above.
        db.insert("calendar", null, contentValues);

        // A newly created calendar has no dependent times yet, so the update is skipped.
        if(calendarAlreadyExists){
            // Course ids go into a TreeSet so each affected course is reported once.
            Set<Integer> schoolCourseIds = new TreeSet<>();
            /* Whatever happens here we must also update the date ranges of all SCTs that depend on this changed calendarTime entry. */
            List<Tuple2NN<Integer, Integer>> scAndSCTIds = this.getDependingSCAndSCTIdsListForCalendarId(_calendar.local_id);
            // Each dependent time gets the calendar's new start and end.
            for (Tuple2NN<Integer, Integer> t : scAndSCTIds) {
                schoolCourseIds.add(t.get1()); /* SC id */
                ContentValues cv = new ContentValues();
                Integer sctId = t.get2();
                cv.put("_id", sctId); /* SCT id */
                cv.put("startDate", startTimeMillis);
                cv.put("endDate", endTimeMillis);

                // The update is keyed by the time's _id and the user.
                db.update("school_course_time", cv, "_id = " + sctId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
            }

            // The hook is called only when some time actually changed.
            if(!schoolCourseIds.isEmpty()){
                this.schoolCourseTimesChanged(schoolCourseIds);
            }
        }
    }

    /**
     * Upserts an event: the old copy, found by local or server id, is deleted without queueing a
     * sync, then the event row and one row per weekly slot are inserted.
     */
    public void addOrUpdateUserEventRun(UserEvent event) {

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

        // Matching on WSID too means an incoming event replaces the row with its server id.
        UserEvent oldEvent = this.getUserEventByIdRun(event.local_id);
        if (oldEvent != null){
            /* remove the previous version of the event without queueing a sync */
            this.deleteUserEventRun(oldEvent.local_id,false);
        }

        // Seconds to millis, e.g. 1600000000 becomes 1600000000000.
        long startTimeMillis = event.start * 1000L;
        long endTimeMillis = event.end * 1000L;

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", event.local_id);
        contentValues.put("WSID", event.id);
        contentValues.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        contentValues.put("calendarId", event.calendar_id);
        contentValues.put("startDate", startTimeMillis);
        contentValues.put("endDate", endTimeMillis);
        // The boolean is stored as 1 or 0, which the one-off day query compares with isRecuring =
        // 0.
        contentValues.put("isRecuring", event.is_recurring);
        // The course link is stored in its own column so events can be found by extraId in SQL.
        contentValues.put("extraId", event.extra_id);
        contentValues.put("jsonObjContent", event.toJSONString());

        // A plain insert, as the old copy was deleted above.
        db.insert("event", null, contentValues);

        // Slot rows are written only for recurring events.
        if (event.is_recurring) {
            for (RecurringTimeInformation recurringTimeInformation : event.recurring_time_info) {
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("eventId", event.local_id);
                contentValues2.put("OLLCurrentAppUserId", this.dbContext.getUserId());
                // Slots carry the whole event span, which the recurring-day query tests for
                // overlap.
                contentValues2.put("startDate", startTimeMillis);
                contentValues2.put("endDate", endTimeMillis);
                contentValues2.put("dayOfWeek", recurringTimeInformation.recurring_day_of_week);
                // Slot bounds are stored as millisecond offsets from midnight.
                contentValues2.put("startTime", recurringTimeInformation.recurring_start_time * 1000L);
                contentValues2.put("endTime", recurringTimeInformation.recurring_end_time * 1000L);

                db.insert("recuring_time_information", null, contentValues2);
            }
        }
    }

    /**
     * Queues course times for upload; each time is tried on its own, so a failing one is printed
     * and the rest still go through.
     */
    public void addSyncSCTsRun(List<SchoolCourseTime> _sctsToAdd, List<SchoolCourseTime> sctsToRemove){
        for(SchoolCourseTime sct : _sctsToAdd){
            // Additions are written before removals; a time in both lists ends in the remove
            // table.
            try{
                this.addSyncSCTAddRun(sct);
            }
            catch(Throwable e){
                e.printStackTrace();
            }
        }
        for(SchoolCourseTime sct : sctsToRemove){
            try{
                this.addSyncSCTRemoveRun(sct);
            }
            catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by invalidateCacheRun after the caches are cleared.
     */
    protected void cacheInvalidated(){
        /* to be overriden */
    }

    /**
     * Local ids for new events come from the negative range of createUnusedNegativeIdForTableRun.
     */
    public int createUnusedNegativeEventIdRun(){
        return this.createUnusedNegativeIdForTableRun("event");
    }

    public int createUnusedNegativeUserCalendarIdRun(){
        return this.createUnusedNegativeIdForTableRun("calendar");
    }

    /**
     * Deletes a course's times and reminder, queues DELETE_QUEUED under its local id, then moves
     * each of its times to the pending-remove table and rewrites the course with no times. The
     * course row itself stays, so the sync step still finds it.
     */
    public void deleteSchoolCourseRun(final int _schoolCourseLocalId){
        // The course is read before its time rows are deleted; its JSON still lists the times used
        // below.
        final SchoolCourse schoolCourse = this.getSchoolCourseRun(_schoolCourseLocalId);

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

        /* Clear the existing school course times */
        db.delete("school_course_time", "schoolCourseId = " + _schoolCourseLocalId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

        /* Clear potential reminder that was set for this school course. */
        db.delete("table_school_course_pre_reminder_time", "_id = " + _schoolCourseLocalId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

        // The status is keyed by local id here, whereas event and calendar deletions key it by
        // server id.
        this.setSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_SCHOOL_COURSE, _schoolCourseLocalId, ScheduleDatabase.SYNC_STATUS_DELETE_QUEUED);

        // A missing course still gets its rows and status handled above.
        if(schoolCourse != null){
            try{
                for(SchoolCourseTime sct : schoolCourse.time_info){
                    // Each time is moved from pending-add to pending-remove.
                    this.addSyncSCTRemoveRun(sct);
                }
                // With time_info emptied, the rewrite below stores the course with no times.
                schoolCourse.time_info.clear();
                // addOrUpdateSchoolCourseRun repeats the time deletion and reinserts the course
                // row.
                this.addOrUpdateSchoolCourseRun(schoolCourse);
            }
            catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The one-argument form queues the sync deletion.
     */
    public void deleteUserEventRun(final int _eventLocalId) {
        this.deleteUserEventRun(_eventLocalId, true);
    }

    /**
     * The event is found by local or server id; no match leaves the database unchanged.
     */
    public void deleteUserEventRun(final int _eventLocalId, boolean _queueSync){
        final UserEvent oldEvent = this.getUserEventByIdRun(_eventLocalId);
        this.deleteUserEventRun(oldEvent, _queueSync);
    }

    /**
     * Posts the read to the queue; the callback runs on the queue thread.
     */
    public void getAllCalendarsList(final CallbackNN<List<UserCalendar>> _dbCallback){

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _dbCallback.result(ScheduleDatabase.this.getAllCalendarsListRun());
            }

        });
    }

    public Map<String, List<SystemEventInfo>> getAllContentToSystemEventInfoListFormat() {
        Map<String, List<SystemEventInfo>> allCalendar = new HashMap<>();

        // get all the user event in the app, including recuring and non recurring event
        List<UserEvent> allEventlist = this.getElementsListFromDBRun(new CursorToElementBuilder<UserEvent>() {

            @Override
            protected UserEvent buildElementWithCurrentCursor(Cursor _cursor) throws JSONException {
                return new UserEvent(_cursor.getString(0));
            }

        }, "jsonObjContent", "event", null);

        // create a list of all the event that will be processed, so we can ignore them late
        Set<Integer> processedEventIds = new TreeSet<>();

        /* get the user todos */
        List<TodoEventInfo> allTodoEventList = this.getTodosListRun((Integer)null, null);

        /* get examTimes */
        List<TestExamEventInfo> allExamEventList = this.getExamTimeInfosRun();

        /* get all the user schoolCourses */
        List<SchoolCourse> allCourses = this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourse>() {

            @Override
            protected SchoolCourse buildElementWithCurrentCursor(Cursor _cursor) throws JSONException {
                return new SchoolCourse(_cursor.getString(0));
            }

        }, "jsonObjContent", "school_course", null);

        // Only times whose calendar is a semester, found by local id, are exported.
        List<UserCalendar> calendarList = this.getAllSemesterCalendarsListRun();
        Map<Integer, UserCalendar> localCalendarIdToCalendarMap = new TreeMap<>();
        for (UserCalendar c : calendarList) {
            localCalendarIdToCalendarMap.put(c.local_id, c);
        }

        // Stamped on each exported event so readSystemCalendarEvents can skip them.
        String customAppPackageName = OLLAppConstants.getAppPackageName(this.dbContext.getContext());

        int defaultAppColor = AppBranding.getBrandingColorForUIControl(this.dbContext.getContext());

        List<SystemEventInfo> list ;

        // 0 when the user has no type-3 calendar.
        int defaultTodoCalendarId = this.getFirstTodoCalendarIdRun();

        list = new ArrayList<>();
        allCalendar.put(Integer.toString(defaultTodoCalendarId), list);
        for (TodoEventInfo eventInfo : allTodoEventList) {
            /* Only sync out todos that are part of the todos calendar */
            if(eventInfo.getUserEvent().calendar_id != defaultTodoCalendarId){
                continue;
            }

            // Marked so the general loop does not export the same event again.
            processedEventIds.add(eventInfo.getUserEvent().local_id);
            SystemEventInfo si = this.userEventToSystemEventInfo(customAppPackageName, defaultAppColor, eventInfo.getUserEvent());
            list.add(si);
        }

        list = new ArrayList<>();
        // The exam list is registered even when empty.
        allCalendar.put("MY_EXAMS", list);
        for (TestExamEventInfo eventInfo : allExamEventList) {
            processedEventIds.add(eventInfo.getUserEvent().local_id);
            SystemEventInfo si = this.userEventToSystemEventInfo(customAppPackageName, defaultAppColor, eventInfo.getUserEvent());
            list.add(si);
        }

        // add all remaining user event to the user calendar list
        for (UserEvent event : allEventlist) {

            // ignoring all the event that were already processed above
            if (processedEventIds.contains(event.local_id)) {
                continue;
            }

            String calendarString;
            // Calendar 0 marks events without an app calendar.
            if(event.calendar_id == 0){
                calendarString = "MY_EVENTS";
            } else {
                calendarString = Integer.toString(event.calendar_id);
            }
            // Lists are created on first use per calendar key.
            list = allCalendar.get(calendarString);
            if(list == null){
                list = new ArrayList<>();
                allCalendar.put(calendarString, list);
            }

            SystemEventInfo si = this.userEventToSystemEventInfo(customAppPackageName, defaultAppColor, event);
            list.add(si);
        }

        // add all the schoolCourse to the calendars
        for (SchoolCourse schoolCourse : allCourses) {
            for (SchoolCourseTime scheduleInformationEntry : schoolCourse.time_info) {

                // Times whose calendar is not a known semester are skipped.
                UserCalendar userCalendar = localCalendarIdToCalendarMap.get(scheduleInformationEntry.calendar_id);
                if (userCalendar == null) {
                    continue;
                }

                // Keyed by the local calendar id, e.g. "-5".
                String calendarString = Integer.toString(scheduleInformationEntry.calendar_id);
                list = allCalendar.get(calendarString);
                if(list == null){
                    list = new ArrayList<>();
                    allCalendar.put(calendarString, list);
                }

                // One recurring system event per course time.
                SystemEventInfo sc = this.schoolCourseTimeToSystemEventInfo(customAppPackageName, defaultAppColor, userCalendar, schoolCourse, scheduleInformationEntry);
                list.add(sc);
            }
        }

        return allCalendar;
    }

    /**
     * Same two event types as getExamTimeInfosRun, returned as plain UserEvents, type 36 first.
     */
    public void getAllExamTimes(final CallbackNN<List<UserEvent>> _callback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                List<UserEvent> allEvent = new ArrayList<>();
                // Each call scans the whole event table.
                allEvent.addAll(getAllEventsWithTypeRun(36));
                allEvent.addAll(getAllEventsWithTypeRun(12));

                _callback.result(allEvent);
            }

        });

    }

    /**
     * Returns one SchoolCourseInfo per course and distinct semester it has times in, plus one with
     * a null course for each semester with no course at all. With course A timed in semesters -1
     * and -2 and semesters -1, -2, -3 existing, the result is (A, -1), (A, -2), (null, -3); a
     * course with no semester time yields nothing.
     */
    @NonNull
    public List<SchoolCourseInfo> getAllSchoolCourseInfosRun(){
        final List<SchoolCourseInfo> resultList = new ArrayList<>();

        String sql = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();
        // Semesters keyed by local id, matching the translated calendar ids in course times.
        final Map<Integer, UserCalendar> allSemestersIdMap = this.getLocalIdToAllSemesterCalendarsMapRun();
        // Starts with every semester; entries are removed as courses claim them.
        List<Integer> allSemesterLocalIdList = new ArrayList<>(allSemestersIdMap.keySet());

        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        new DBCursorIterator<SchoolCourseInfo>(cursor) {

            @Override
            protected SchoolCourseInfo getItem(Cursor _cursor) throws JSONException {
                // Items go straight into resultList and getItem returns null.
                SchoolCourse course = new SchoolCourse(_cursor.getString(0));
                // Prevents a second item when a course has several times in one semester.
                List<Integer> handledSemesterIds = new ArrayList<>();
                for (SchoolCourseTime courseTime : course.time_info) {
                    Integer semesterId = courseTime.calendar_id;
                    /* If no associated semester or we already created an item for it, ignore */
                    if(semesterId == null || handledSemesterIds.contains(semesterId)){
                        continue;
                    }
                    // Calendar ids that are not semesters are ignored.
                    UserCalendar userCalendar = allSemestersIdMap.get(semesterId);
                    if(userCalendar == null){
                        continue;
                    }

                    // Marks this semester as done for the current course.
                    handledSemesterIds.add(semesterId);

                    SchoolCourseInfo sci = new SchoolCourseInfo(course, userCalendar);
                    resultList.add(sci);

                    // semesterId is an Integer, so remove(Object) drops that value rather than the
                    // element at that index.
                    allSemesterLocalIdList.remove(semesterId);
                }

                return null;
            }

        }.getResultsList(resultList);

        /* Add all remaining semesters that don't yet have school courses */
        for (Integer semesterLocalId : allSemesterLocalIdList) {
            // Remaining semesters are appended after all course items.
            resultList.add(new SchoolCourseInfo(null, allSemestersIdMap.get(semesterLocalId)));
        }

        return resultList;

    }

    /**
     * All calendars keyed by positive server id; local-only calendars are left out.
     */
    public Map<Integer, UserCalendar> getAllUserCalendarWithWSIDFromDBRun(){

        final Map<Integer, UserCalendar> res = new HashMap<>();
        String sql = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<Void>(cursor) {

            @Override
            protected Void getItem(Cursor _cursor) throws JSONException {
                UserCalendar calendar = new UserCalendar(cursor.getString(0));
                // Ids of 0 or below are not server ids.
                if(calendar.id > 0){
                    res.put(calendar.id, calendar);
                }
                return null;
            }

        }.getResultsList(new ArrayList<>());

        return res;

    }

    /**
     * Posts the read to the queue; the callback runs on the queue thread.
     */
    public void getAllUserEventsForCalendarId(final int _calendarId, final CallbackNN<List<UserEvent>> _callback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _callback.result(ScheduleDatabase.this.getAllUserEventsForCalendarIdRun(_calendarId));
            }

        });
    }

    /**
     * Events whose calendarId column equals the given id, in database row order.
     */
    @NonNull
    public List<UserEvent> getAllUserEventsForCalendarIdRun(int calendarId){
        ArrayList<UserEvent> resultArray = new ArrayList<>();

        // The calendarId column holds the event's calendar_id as stored.
        String sql = "select jsonObjContent from event where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and calendarId = " + calendarId;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        /**
         * Use of anonymous inner class to avoid duplicating code.
         */
        new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                return new UserEvent(_cursor.getString(0));
            }

        }.getResultsList(resultArray);

        return resultArray;
    }

    /**
     * The callback may get null when no calendar has that local id.
     */
    public void getCalendar(final int _calendarId, final Callback<UserCalendar> _callback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _callback.result(ScheduleDatabase.this.getUserCalendarRun(_calendarId));
            }

        });
    }

    /**
     * The second runnable given to postRunnable reports null.
     */
    public void getCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallback){

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _dbCallback.result(ScheduleDatabase.this.getAllSchoolCourseInfosRun());
            }

        },
        new Runnable() {
            @Override
            public void run() {
                _dbCallback.result(null);
            }
        }
        );
    }

    /**
     * Returns the _id of the first type-3 calendar the query returns, or 0 when there is none.
     */
    public int getFirstTodoCalendarIdRun(){

        // Row order is whatever SQLite returns, as no order is given.
        String sql = "select _id from calendar where calendarType = 3 and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        Integer res = new DBCursorIterator<Integer>(cursor) {

            @Override
            protected Integer getItem(Cursor _cursor) {
                return cursor.getInt(0);
            }

        }.getFirstResult();

        // 0 also works as the "no calendar" key in the export map.
        return (res == null ? 0 : res);
    }

    /**
     * The callback receives null for id 0 or an unknown course.
     */
    public void getSchoolCourseInfo(final int _schoolCourseId, final Callback<SchoolCourseInfo> _dbCallBack){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                _dbCallBack.result(ScheduleDatabase.this.getSchoolCourseInfoRun(_schoolCourseId));
            }

        });
    }

    /**
     * Every course of the user, parsed from stored JSON.
     */
    public List<SchoolCourse> getSchoolCourseListRun(){

        String sql = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        List<SchoolCourse> scList = new ArrayList<>();

        new DBCursorIterator<SchoolCourse>(cursor) {

            @Override
            protected SchoolCourse getItem(Cursor _cursor) throws JSONException {
                return new SchoolCourse(cursor.getString(0));
            }

        }.getResultsList(scList);

        return scList;
    }

    public void getSchoolCourseReminderTime(final int _schoolCourseId, final CallbackNN<Long> _dbCallback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                _dbCallback.result(ScheduleDatabase.this.getSchoolCourseReminderTimeRun(_schoolCourseId));
            }

        });
    }

    /**
     * Matches the local or server id; the first matching row is returned.
     */
    public SchoolCourse getSchoolCourseRun(int _schoolCourseId){

        // Both ids compare against one number, so one value can look up a course by either form.
        String sql = "select jsonObjContent from school_course where (_id = " + _schoolCourseId + " or WSID = " + _schoolCourseId + ") and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<SchoolCourse>(cursor) {

            @Override
            protected SchoolCourse getItem(Cursor _cursor) throws JSONException {
                return new SchoolCourse(cursor.getString(0));
            }

        }.getFirstResult();

    }

    public void getSemestersList(final CallbackNN<List<UserCalendar>> _dbCallback){
        this.databaseOperationsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                _dbCallback.result(ScheduleDatabase.this.getAllSemesterCalendarsListRun());
            }

        });
    }

    public void getSemestersListForSchoolCourse(SchoolCourse _schoolCourse, final CallbackNN<List<UserCalendar>> _dbCallback){
        final SchoolCourse fschoolCourse = _schoolCourse;

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _dbCallback.result(ScheduleDatabase.this.getSemesterListForSchoolCourseRun(fschoolCourse));
            }

        });
    }

    /**
     * Pending-add course times for one course, parsed with the current user id.
     */
    public List<SchoolCourseTime> getSyncAddSCTRun(int _schoolCourseId){
        return this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>(){

            @Override
            protected SchoolCourseTime buildElementWithCurrentCursor(Cursor _cursor) throws JSONException {
                // The user id is passed to the SchoolCourseTime constructor along with the JSON.
                return new SchoolCourseTime(_cursor.getString(0), ScheduleDatabase.this.dbContext.getUserId());
            }

        }, "jsonObjContent", "sct_to_synch_add", "schoolCourseId = " + _schoolCourseId);
    }

    /**
     * Pending-remove counterpart of getSyncAddSCTRun.
     */
    public List<SchoolCourseTime> getSyncRemoveSCTRun(int _schoolCourseId){
        return this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>(){

            @Override
            protected SchoolCourseTime buildElementWithCurrentCursor(Cursor _cursor) throws JSONException {
                return new SchoolCourseTime(_cursor.getString(0), ScheduleDatabase.this.dbContext.getUserId());
            }

        }, "jsonObjContent", "sct_to_synch_remove", "schoolCourseId = " + _schoolCourseId);
    }

    /**
     * Returns the stored status for one resource, or UP_TO_DATE when no row exists.
     */
    public int getSyncStatusRun(int _resourceType, int _appResourceId){

        final int defaultVal = ScheduleDatabase.SYNC_STATUS_UP_TO_DATE;
        String sql = "select synchStatus from resources_synch_status where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + _resourceType + " and _id = " + _appResourceId;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);
        Integer res = new DBCursorIterator<Integer>(cursor) {

            @Override
            protected Integer getItem(Cursor _cursor) {
                return cursor.getInt(0);
            }

        }.getFirstResult();
        // A missing row and an explicit 0 read the same.
        return (res == null ? defaultVal : res);
    }

    /**
     * The second runnable given to postRunnable reports null.
     */
    public void getTimelessCoursesList(final Callback<List<SchoolCourse>> _dbCallback){

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {
                _dbCallback.result(ScheduleDatabase.this.getTimelessSchoolCoursesListRun());
            }

        },
        new Runnable() {
            @Override
            public void run() {
                _dbCallback.result(null);
            }
        }
        );
    }

    /**
     * Ids are the server ids recorded by removeUserCalendarRun.
     */
    public List<Integer> getToSyncDeleteCalendars(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_DELETE_QUEUED);
    }

    public List<Integer> getToSyncDeleteUserEvents(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_DELETE_QUEUED);
    }

    public List<Integer> getToSyncMergeCalendars(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_MERGE_QUEUED);
    }

    public List<Integer> getToSyncModifyCalendars(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_OVERWRITE_QUEUED);
    }

    /**
     * Deleted courses are listed with modified ones, since deleteSchoolCourseRun keeps the course
     * row with its times removed.
     */
    public List<Integer> getToSyncModifySchoolCourses(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_SCHOOL_COURSE, SYNC_STATUS_OVERWRITE_QUEUED, SYNC_STATUS_DELETE_QUEUED);
    }

    public List<Integer> getToSyncModifyUserEvents(){
        return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_OVERWRITE_QUEUED);
    }

    public void getTodosList(final Day _day, final CallbackNN<List<TodoEventInfo>> _callback){
        final GregorianCalendar day = _day.getGregorianCalendar();

        // The lock covers the check and the posting, not the queued work.
        synchronized(this.userTodosPerDayMap){
            List<TodoEventInfo> tmpList = this.userTodosPerDayMap.get(day.getTimeInMillis());
            if(tmpList == null){
                this.databaseOperationsQueue.postRunnable(new Runnable(){

                    @Override
                    public void run(){
                        // A fresh calendar from _day is passed here, while the cache key below
                        // uses the one read before posting.
                        ScheduleDatabase.this.getTodosListRun(_day.getGregorianCalendar(), _callback);
                        // This read replaces the list that getTodosListRun stored a moment
                        // earlier.
                        ArrayList<TodoEventInfo> result = ScheduleDatabase.this.getUserTodosFromDBRun(day);
                        ScheduleDatabase.this.userTodosPerDayMap.put(day.getTimeInMillis(), result);
                    }
                });
            }
            else{
                // Still inside the lock, so the callback runs while the map is locked.
                _callback.result(tmpList);
            }
        }
    }

    public void getTodosListByCalendarId(final Integer _calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                _dbCallback.result(ScheduleDatabase.this.getTodosListRun(_calendarId, null));
            }

        });
    }

    public void getTodosListBySchoolCourseId(final Integer _schoolCourseId, final CallbackNN<List<TodoEventInfo>> _dbCallback){

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                _dbCallback.result(ScheduleDatabase.this.getTodosListRun(null, _schoolCourseId));
            }

        });
    }

    /**
     * Posts the read to the queue; the callback runs on the queue thread.
     */
    public void getUpcomingCampusEvents(final Callback<List<UserEvent>> _userEventListCallback) {
        this.databaseOperationsQueue.postRunnable(new Runnable() {

            @Override
            public void run() {

                List<UserEvent> userEventList = ScheduleDatabase.this.getUpcomingCampusEventsRun();
                _userEventListCallback.result(userEventList);
            }
        });
    }

    /**
     * Finds a calendar by server id, or null.
     */
    public UserCalendar getUserCalendarByWSIDRun(int _calendarWSID){

        String sql = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and WSID = " + _calendarWSID;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<UserCalendar>(cursor) {

            @Override
            protected UserCalendar getItem(Cursor _cursor) throws JSONException {
                return new UserCalendar(cursor.getString(0));
            }

        }.getFirstResult();
    }

    /**
     * Finds a calendar by local id only, or null.
     */
    @Nullable
    public UserCalendar getUserCalendarRun(int _calendarId){

        String sql = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and _id = " + _calendarId;
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<UserCalendar>(cursor) {

            @Override
            protected UserCalendar getItem(Cursor _cursor) throws JSONException {
                return new UserCalendar(cursor.getString(0));
            }

        }.getFirstResult();
    }

    /**
     * Matches local or server id; the first matching row wins.
     */
    public UserEvent getUserEventByIdRun(int eventId){

        // The spaces inside the parentheses are part of the SQL and change nothing.
        String sql = "select jsonObjContent from event where ( _id = " + eventId + " or WSID = " + eventId + " ) and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        return new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                return new UserEvent(cursor.getString(0));
            }

        }.getFirstResult();
    }

    /**
     * A null callback makes the queued runnable a no-op.
     */
    public void getUserEventFromId(final int _eventId, final Callback<UserEvent> _dbCallback){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                if(_dbCallback != null){
                    _dbCallback.result(ScheduleDatabase.this.getUserEventByIdRun(_eventId));
                }
            }

        });
    }

    /**
     * Posts the lookup; the callback may get null.
     */
    public void getUserEventWithTypeAndExtraId(final int _eventType, final int _extraId, final Callback<UserEvent> _callback) {

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                _callback.result(ScheduleDatabase.this.getUserEventWithTypeAndExtraIdRun(_eventType, _extraId));
            }

        });
    }

    /**
     * Reads every event with this extraId, then returns the first whose parsed type matches, in
     * database row order, or null.
     */
    public UserEvent getUserEventWithTypeAndExtraIdRun(int _eventType, int _extraId) {

        String sql = "select jsonObjContent from event where extraId = " + _extraId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        List<UserEvent> eventList = new ArrayList<>();
        new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                return new UserEvent(cursor.getString(0));
            }

        }.getResultsList(eventList);

        // The type check runs in Java because event rows have no type column.
        for (UserEvent e : eventList) {
            if(e.type == _eventType){
                return e;
            }
        }

        return null;
    }

    /**
     * The display path posts with priority.
     */
    public void getUserEvents(final Context _context, final @NonNull Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final Day _day, final View _view, final CallbackNN<List<ScheduledEventInfo>> _callback){
        // Unwraps Day into its GregorianCalendar, which also keys the cache.
        this.getUserEvents(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day.getGregorianCalendar(), _view, true, _callback);
    }

    /**
     * Counts the day's items through the same path, posting normally.
     */
    public void getUserEventsCount(final Context _context, final Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final GregorianCalendar _day, final View _view, final CallbackNN<Integer> _callback){
        // Shares the per-view counter with display requests, so a count and an event request for
        // the same view can cancel each other.
        this.getUserEvents(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day, _view, false, new CallbackNN<List<ScheduledEventInfo>>(){
            @Override
            public void result(@NonNull List<ScheduledEventInfo> _result){
                if(_callback != null){
                    // The count is the size of the sorted, filtered list, including phone calendar
                    // events.
                    _callback.result(_result.size());
                }
            }
        });
    }

    /**
     * All events linked to one extra id, in database row order.
     */
    public List<UserEvent> getUserEventsWithExtraIdRun(int _extraId){
        ArrayList<UserEvent> eventList = new ArrayList<>();

        String sql = "select jsonObjContent from event where extraId = " + _extraId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();
        Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, null);

        new DBCursorIterator<UserEvent>(cursor) {

            @Override
            protected UserEvent getItem(Cursor _cursor) throws JSONException {
                return new UserEvent(cursor.getString(0));
            }

        }.getResultsList(eventList);

        return eventList;
    }

    /**
     * Clears the caches directly when already on the queue thread, so a running database task sees
     * them empty right away; otherwise the clear is queued behind earlier work.
     */
    public void invalidateCache(){
        // isQueueThread tells whether the caller is the queue's own worker.
        if(this.databaseOperationsQueue.isQueueThread()){
            this.invalidateCacheRun();
        }
        else{
            this.databaseOperationsQueue.postRunnable(new Runnable(){

                @Override
                public void run(){
                    ScheduleDatabase.this.invalidateCacheRun();
                }

            });
        }
    }

    /**
     * Removes entries from the pending tables once their upload has been handled, matching by
     * local id and user.
     */
    public void removeSyncSCTsRun(List<SchoolCourseTime> _sctsToAdd, List<SchoolCourseTime> _ListToRemove){
        for (SchoolCourseTime sct : _sctsToAdd) {
            int local_id = sct.local_id;

            this.databaseHelper.getWritableDatabase().delete("sct_to_synch_add", "_id = " + local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
        }

        for (SchoolCourseTime sct : _ListToRemove) {
            int local_id = sct.local_id;

            this.databaseHelper.getWritableDatabase().delete("sct_to_synch_remove", "_id = " + local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
        }
    }

    /**
     * Posts the removal; a null callback is allowed.
     */
    public void removeUserCalendar(final int _calendarId, final Callback<Void> _dbCallBack){
        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run(){
                ScheduleDatabase.this.removeUserCalendarRun(_calendarId);
                if(_dbCallBack != null){
                    _dbCallBack.result(null);
                }
            }
        });
    }

    /**
     * Deletes a calendar by local id, then its events. A calendar with a server id that the
     * current user created, or an integration calendar, gets DELETE_QUEUED under its server id;
     * any other has its status row removed.
     */
    public void removeUserCalendarRun(int _calendarId){
        UserCalendar calendar = this.getUserCalendarRun(_calendarId);
        if(calendar == null){
            return;
        }

        /* Delete the calendar and its children */
        this.databaseHelper.getWritableDatabase().delete("calendar", "_id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
        // creator_id is compared with the current user's id.
        if(calendar.id > 0 && (calendar.creator_id == this.dbContext.getUserId() || UserCalendar.isIntegrationCalendar(calendar.type))){
            this.setSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_CALENDAR, calendar.id, ScheduleDatabase.SYNC_STATUS_DELETE_QUEUED);
        }
        else{
            // Status rows for calendars are keyed by local id here.
            this.removeUserCalendarSyncStatusRun(calendar.local_id);
        }
        // Events are removed by calendarId equal to the local id.
        this.databaseHelper.getWritableDatabase().delete("event", "calendarId = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
    }

    /**
     * Drops the calendar's status row, so it no longer appears in any to-sync list.
     */
    public void removeUserCalendarSyncStatusRun(int _calendarId){
        this.databaseHelper.getWritableDatabase().delete("resources_synch_status",
                "_id = " + _calendarId +
                        " and OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " +
                        ScheduleDatabase.RESOURCE_TYPE_CALENDAR
                , null);
    }

    /**
     * Drops the event's status row for this local id.
     */
    public void removeUserEventSyncStatusRun(int _eventId){
        this.databaseHelper.getWritableDatabase().delete("resources_synch_status",
                "_id = " + _eventId +
                        " and OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " +
                        ScheduleDatabase.RESOURCE_TYPE_USER_EVENT
                , null);
    }

    /**
     * Runs arbitrary work in order with the database tasks.
     */
    public void runOnDatabaseOperationQueue(final Runnable _runnable){
        this.databaseOperationsQueue.postRunnable(_runnable);
    }

    /**
     * Blocks the caller until the queue has run what was posted before the wait.
     */
    public void runOnDatabaseOperationQueueAndWait(final Runnable _runnable){
        this.databaseOperationsQueue.postRunnable(_runnable);
        // The result filled by the runnable can be read once this returns.
        this.databaseOperationsQueue.waitForCurrentRunnablesExecution();
    }

    /**
     * Called by addOrUpdateUserCalendarRun on the queue thread with the local ids of courses whose
     * time ranges changed.
     */
    protected void schoolCourseTimesChanged(Set<Integer> _courseLocalIdsSet){
        /* to be overriden */
    }

    /**
     * Upserts a resource's status. MERGE_QUEUED is not downgraded by a later OVERWRITE_QUEUED:
     * stored 2 with request 1 stays 2, while stored 1 with request 2 becomes 2 and DELETE_QUEUED
     * replaces any value.
     */
    public void setSyncStatusRun(int _resourceType, int _appResourceId, int _status){
        int status = _status;
        // One extra read per call to check the current status.
        if(this.getSyncStatusRun(_resourceType, _appResourceId) == ScheduleDatabase.SYNC_STATUS_MERGE_QUEUED && _status == ScheduleDatabase.SYNC_STATUS_OVERWRITE_QUEUED){
            /* merging is a more specific form of overwritting */
            status = ScheduleDatabase.SYNC_STATUS_MERGE_QUEUED;
        }

        ContentValues cv = new ContentValues();
        cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
        cv.put("resourceType", _resourceType);
        cv.put("_id", _appResourceId);
        cv.put("synchStatus", status);

        // CONFLICT_REPLACE lets one row per resource hold the latest status.
        this.databaseHelper.getWritableDatabase().insertWithOnConflict("resources_synch_status", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Posts the reminder write; no callback is given.
     */
    public void updateSchoolCourseLocalInfo(final int _schoolCourseId, final long _reminderBeforeTimeMillis) {

        this.databaseOperationsQueue.postRunnable(new Runnable(){

            @Override
            public void run() {

                ScheduleDatabase.this.updateSchoolCourseReminderTimeRun(_schoolCourseId, _reminderBeforeTimeMillis);
            }
        });

    }


    /*==========================================================================
                                Database Utils
    ==========================================================================*/
    /**
     * This base class must be extended in order to build objects for the elements
     * of type T stored on the db. See the {@link ScheduleDatabase#getElementsListFromDBRun(CursorToElementBuilder, String, String, String)}
     * method for more details.
     *
     * @param <T> the type of the element created
     */
    private static abstract class CursorToElementBuilder<T>{

        /**
         * Receives the cursor on the current row; returning null leaves the row out of
         * getElementsListFromDBRun's result.
         */
        protected abstract T buildElementWithCurrentCursor(Cursor _cursor) throws JSONException;

    }
}
