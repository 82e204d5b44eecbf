package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.IntegerPrefFileProperty;
import com.dravizo.androidutils.pref.LongPrefFileProperty;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLADBHelper;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.RunnableQueue;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class AnalyticsManager extends AbstractOLLServiceManager{








	private static final String KEY_DEVICE_IDENTIFIER_ID = "DeviceIdentifierId";

	private static final String KEY_LAST_SENT_OS_VER = "lastSentOSVer";

	private static final String KEY_CURRENT_SCHOOL_ID = "currentSchoolId";
	private static final String KEY_CURRENT_SCHOOL_PERSONA_ID = "currentSchoolPersonaId";
	private static final String KEY_TERMINATION_STATUS = "terminationStatus";

	private static final String KEY_QUOTA = "currentQuota";
	private static final String KEY_QUOTA_PERIOD_START_EPOCH_MILLIS = "nextQuotaPeriodStartEpochMillis";


	private static final long QUOTA_PERIOD_DURATION_MILLIS = 1000 * 60 * 60 * 24;

	private static final int MAX_EVENTS_QUOTA = 16000;

	private static final String PREF_FILE_NAME = "AnalyticsInfo";

	private static final String DB_DIR_NAME = "analytics";

	private static final String DB_FILE_NAME = "analytics.db";


	/**
	 * The number of events that are sent per batch
	 */
	private static final int APP_EVENT_BATCH_SIZE_LIMIT = 500;


	private static final long OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS = 30 * 1000; // 30 seconds

	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 10 * 1000; // 10 seconds

	private static final long WRITE_LOG_TO_WS_INTERVAL_MILLIS = 30 * 1000; // 30 seconds



	@SuppressLint("ConstantLocale")
	private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss",
			Locale.getDefault());


	/**
	 * When set to true, Google Analytics usage is enabled.
	 *
	 * When set to false, Google Analytics usage should be disabled so we don't create any new Analytics Tracker
	 */
	private static final boolean GOOGLE_ANALYTICS_ENABLED = true;

	/**
	 * The Google Analytics Tracker Object, instantiated only once
	 *
	 * Additionally, the analytics tracker is only used in this class
	 *
	 * Note: should be null if GA is disabled
	 */
	private static Tracker GOOGLE_ANALYTICS_TRACKER = null;


	private final String dbDirPath;

	private final Object loopRunWaitObject = new Object();

	private OLLADBHelper analyticsDB;


	private int deviceIdentifierId;
	@Nullable
	private Integer currentSchoolId = null;
	private int currentSchoolPersonaId = 0;

	private IntegerPrefFileProperty currentQuota;


	private LongPrefFileProperty nextPeriodStartMillis;


	public AnalyticsManager(@NonNull OLLService _service){
		super(_service);
		this.dbDirPath = service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;
	}


	/**
	 *
	 * @return true if events sending should be performed
	 */
	private boolean checkForQuota(){

		long currentTimeMillis = System.currentTimeMillis();
		long nextPeriodStartEpochMillis = nextPeriodStartMillis.getValue();

		{
			Date nextPeriodStartDate = new Date(nextPeriodStartEpochMillis);
			// A stored start of 0, the default, is always in the past. So the first call resets
			// the quota and opens a period of QUOTA_PERIOD_DURATION_MILLIS (86,400,000 ms, one
			// day) from now.
			if (currentTimeMillis < nextPeriodStartEpochMillis){
				// below values are not up to date and should not be updated
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Next quota period is in the future: " + LOG_DATE_FORMAT.format(nextPeriodStartDate));
			}else{
				// resetting values
				currentQuota.setValue(0);
				// The period is measured from the moment of this check, not aligned to a fixed
				// clock time. The next reset can therefore drift later than exactly one day after
				// the previous one.
				nextPeriodStartMillis.setValue(currentTimeMillis + QUOTA_PERIOD_DURATION_MILLIS);
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED,
						"Next quota period start was in the past (" + LOG_DATE_FORMAT.format(nextPeriodStartDate) + "). The current quota was reset to 0. Updated next quota period start to " + LOG_DATE_FORMAT.format(new Date(nextPeriodStartMillis.getValue())));
			}

		}

		boolean quotaCheckResult = true;

		// if wifi is connected, we ignore the quota
		if (AndroidUtils.isWifiConnectionConnected(service)){
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI connected, ignoring quota: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
		}else {
			// The comparison is <=, so sending is still allowed at exactly 16000. One more batch
			// of up to 500 can then push the count to 16500 before sends stop.
			quotaCheckResult = (currentQuota.getValue() <= MAX_EVENTS_QUOTA);
			if (quotaCheckResult){
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Current events quota: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
			}else{
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Events quota exceeded: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA + ", waiting for next quota period");
			}
		}
		return quotaCheckResult;
	}


	@Nullable
	private static Tracker getGoogleAnalyticsTracker(@Nullable final Context _context){

		if (!GOOGLE_ANALYTICS_ENABLED){
			return null;
		}

		if (GOOGLE_ANALYTICS_TRACKER == null && _context != null){
			synchronized (AnalyticsManager.class){
				if (GOOGLE_ANALYTICS_TRACKER == null){

					// The double-checked null test under the class lock creates the tracker and
					// installs the handler at most once per process. A null context leaves the
					// tracker unset, and a later call with a context can create it.
					GOOGLE_ANALYTICS_TRACKER = GoogleAnalytics.getInstance(_context).newTracker("UA-00000000-0");
					GOOGLE_ANALYTICS_TRACKER.setEnableAdvertisingIdCollection(true);


					//google analytics real time exception catching
					{
						GOOGLE_ANALYTICS_TRACKER.setEnableExceptionReporting(true);

						final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

						// The handler before this one is captured and called after the exception
						// is reported, so the earlier crash handling still runs. This assumes a
						// default handler was already set, since the call on it is not
						// null-guarded.
						Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
							@Override
							public void uncaughtException(Thread t, Throwable e) {
								logExceptionWithGA(null, t, e);
								defaultUncaughtExceptionHandler.uncaughtException(t, e);
							}
						});
					}
				}
			}
		}
		return GOOGLE_ANALYTICS_TRACKER;
	}

	private static void logExceptionWithGA(@Nullable final Context _context, @NonNull Thread _thread, @NonNull Throwable _exception){


		//sending it to GA
		final String desc = Utils.getExceptionShortDescriptionString(_thread, _exception);

		final Tracker tracker = getGoogleAnalyticsTracker(_context);
		if (tracker == null){
			return;
		}

		HitBuilders.ExceptionBuilder excBuilder = new HitBuilders.ExceptionBuilder();
		excBuilder.setDescription(desc);
		excBuilder.setFatal(false);
		tracker.send(excBuilder.build());
	}

	public static void logExceptionWithGA(@Nullable final Context _context, @NonNull Throwable _exception){
		logExceptionWithGA(_context, Thread.currentThread(), _exception);
	}


	/**
	 * One iteration of the events sending loop
	 */
	private void loopRun(){

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Waiting " + WRITE_LOG_TO_WS_INTERVAL_MILLIS + "ms or main activity background");

		synchronized(this.loopRunWaitObject){
			// The wait ends after WRITE_LOG_TO_WS_INTERVAL_MILLIS (30 s) or earlier when
			// triggerEventsSend notifies this object. The wait happens while the monitor is held,
			// which lets the notify reach it.
			Utils.waitOnObject(this.loopRunWaitObject, WRITE_LOG_TO_WS_INTERVAL_MILLIS);
		}

		//waiting for network to NOT be down
		this.waitNetworkAvailable();

		// If the school persona update fails, no events are sent in this iteration. That keeps
		// events from being posted under an identifier whose school data is out of date, and the
		// update is retried on the next pass.
		if (! this.performUpdateSchoolPersona()){
			// failed
			return;
		}

		int eventsSent;
		// Batches keep being sent back to back while each one reports events sent. The loop stops
		// on an empty DB, quota refusal or network error, which all return 0.
		do{
			eventsSent = this.performEventsSend();
		}
		while (eventsSent > 0); //looping until all events were sent or events sending failed
	}

	/**
	 * MUST BE CALLED WITHIN THE MAIN ACTIVITY START METHOD
	 *
	 */
	public static void mainActivityStart(@NonNull final Activity activity){

		// Google Analytics
		{

			//initializing google analytics tracker
			GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(activity);
			analyticsInstance.reportActivityStart(activity);

			//ensure that the tracker is instantiated
			getGoogleAnalyticsTracker(activity);
		}

	}

	/**
	 * MUST BE CALLED WITHIN THE MAIN ACTIVITY STOP METHOD
	 *
	 */
	public static void mainActivityStop(Activity activity){
		//Google Analytics
		{
			GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(activity);
			analyticsInstance.reportActivityStop(activity);
		}

	}

	@Override
	void onCreate() {

		// The DB helper and the quota properties must exist before the loop thread starts, because
		// checkForQuota and performEventsSend use them without null checks.
		this.analyticsDB = new OLLADBHelper(service, this.dbDirPath + File.separator + DB_FILE_NAME);

		// initializing quota properties objects
		this.nextPeriodStartMillis = new LongPrefFileProperty(this.service, PREF_FILE_NAME, KEY_QUOTA_PERIOD_START_EPOCH_MILLIS, 0L);
		this.currentQuota = new IntegerPrefFileProperty(this.service, PREF_FILE_NAME, KEY_QUOTA, 0);

		//launching the main loop thread
		new RunnableQueue("OLLService - Analytics").postRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					// The device identifier is obtained once, blocking until it succeeds, before
					// any sending starts. Batches are posted with deviceIdentifierId, so it must
					// not be 0 at that point.
					obtainIdentifierId();
					// This loop only ends through a Throwable. After one is caught and reported,
					// the thread finishes and events are no longer sent until the manager is
					// created again.
					while (true){
						loopRun();
					}
				}catch(Throwable _exception){
					_exception.printStackTrace();
					logExceptionWithGA(service, Thread.currentThread(), _exception);
				}
			}
		});


	}

	public int getDeviceIdentifierId() {
		return this.deviceIdentifierId;
	}



	/**
	 * Loads and updates the local device identifier id
	 */
	private void obtainIdentifierId(){

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Reading device identifier id from local file...");

		this.deviceIdentifierId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);

		// The value -1 stored in preferences stands for "no school" and is mapped to null here.
		// performUpdateSchoolPersona compares against -1 for a missing school, so a null current
		// id causes one update after a fresh start without a school.
		this.currentSchoolId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, -1);
		if (this.currentSchoolId == -1){
			this.currentSchoolId = null;
		}

		this.currentSchoolPersonaId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, 0);


		final String osVersion = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);
		// An id of 0 means no identifier has been registered. clearLocalDeviceIdentifier writes 0
		// to force a new registration on the next load.
		if (this.deviceIdentifierId == 0){


			obtainIdentifierIdCreate(osVersion);

		}else{
			// we already have an identifier, make sure it is up to date

			obtainIdentifierIdUpdate(osVersion);
		}
	}

	private void obtainIdentifierIdCreate(final String osVersion){

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Device identifier id not found");

		final String modelDesc = Build.MANUFACTURER + " " + Build.MODEL;
		final String deviceDesc = Utils.stringToMaxLengthString(modelDesc, 60);

		// Retries run every OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS (30 s) with no limit,
		// so the loop thread blocks here until the server returns an identifier.
		while (this.deviceIdentifierId == 0) {

			//waiting for network to be available
			this.waitNetworkAvailable();


			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Attempting to create a device identifier on the WS...");

			PostRequestCallBack<DeviceIdentifier> insertDeviceIdentifierCallBack = new PostRequestCallBack<DeviceIdentifier>(){

				@Override
				protected void requestResult(DeviceIdentifier _deviceIdentifier) {
					if (_deviceIdentifier != null) {
						AnalyticsManager.this.deviceIdentifierId = _deviceIdentifier.id;
					}
				}
			};

			//post the new identifier
			service.wsAPIBridge.postDeviceIdentifier(osVersion, deviceDesc, insertDeviceIdentifierCallBack);

			insertDeviceIdentifierCallBack.waitForRequestCompletion();

			if (this.deviceIdentifierId == 0){
				//request failed

				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Device identifier could not be created");

				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			}else{
				//request successful
				//updating the device identifier id in the local file

				AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, this.deviceIdentifierId);

				// The OS version sent at creation is stored so that obtainIdentifierIdUpdate does
				// not send it again on the next start.
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, osVersion);

				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Device identifier created successfully: " + this.deviceIdentifierId);
			}
		}
	}

	private void obtainIdentifierIdUpdate(final String osVersion){

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Device identifier id found: " + this.deviceIdentifierId);

		// Before anything has been stored the default is an empty string, which differs from any
		// non-empty release string, so the update runs.
		final String oldOSVersion = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, "");

		if (osVersion.equals(oldOSVersion)) {
			// nothing to do, everything is up to date
			return;
		}

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "The current device identifier needs to be updated, because the OS_VER string changed from \"" + oldOSVersion + "\" to \"" + osVersion + "\"");

		// A one-element array is used because the anonymous callback cannot assign a local
		// variable.
		boolean[] requestSuccessful = new boolean[]{ false };
		do {

			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Starting request to update OS_VER for device identifier " + this.deviceIdentifierId + "...");

			PutRequestCallBack<DeviceIdentifier> callBack = new PutRequestCallBack<DeviceIdentifier>(){

				@Override
				public void requestResult(DeviceIdentifier resource, int httpCode, String url) {
					requestSuccessful[0] = (httpCode == HttpURLConnection.HTTP_OK);
				}
			};
			service.wsAPIBridge.putDeviceIdentifier(
					this.deviceIdentifierId, osVersion,
					null, null,
					callBack
			);
			callBack.waitForRequestCompletion();

			if (requestSuccessful[0]){
				//successful

				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Request successful");

				// updates the OS_VER string in the local file
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, osVersion);

			}else{
				//fail
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Request failed");
				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			}
		} while (!requestSuccessful[0]);
	}

	/**
	 * Waiting for the network to not be down
	 */
	private void waitNetworkAvailable(){
		while (! AndroidUtils.isNetworkAvailable(this.service)){
			Utils.sleep(NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}

	/**
	 *
	 * @return true if the school_id / school_persona_id are up to date, false if updating them failed
	 */
	private boolean performUpdateSchoolPersona(){
		//checking if the school_id or school_persona_id needs to be updated
		{
			final Integer usedSchoolId = this.service.sessionManager.getUsedSchoolId();

			// A missing school is written as -1 so it can be compared with the locally stored
			// sentinel. It is sent to the server as 0.
			int targetSchoolId = usedSchoolId != null ? usedSchoolId : -1;
			Integer selectedSchoolPersonaId = this.service.settingsManager.getSelectedSchoolPersonaId();
			// The persona is forced to 0 when there is no school, even if a persona is selected in
			// settings.
			int targetSchoolPersonaId = (selectedSchoolPersonaId == null || usedSchoolId == null) ? 0 : selectedSchoolPersonaId;

			if (this.currentSchoolPersonaId == targetSchoolPersonaId && Utils.isObjectsEqual(this.currentSchoolId, targetSchoolId)) {
				//nothing to do
				return true;
			}

			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Device identifier object needs to be updated with new school_persona_id: " + targetSchoolPersonaId);

			final DeviceIdentifier[] newDeviceIdentifier = new DeviceIdentifier[]{ null };

			PutRequestCallBack<DeviceIdentifier> callBack = new PutRequestCallBack<DeviceIdentifier>(){
				@Override
				protected void requestResult(@Nullable DeviceIdentifier deviceIdentifier) {
					newDeviceIdentifier[0] = deviceIdentifier;
				}
			};
			service.wsAPIBridge.putDeviceIdentifier(
					this.deviceIdentifierId, null,
					targetSchoolId == -1 ? 0 : targetSchoolId, targetSchoolPersonaId,
					callBack
			);
			callBack.waitForRequestCompletion();

			if (newDeviceIdentifier[0] == null){
				//fail
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Failed to update school_persona_id");
				return false;
			}

			// request successful, updating local values

			// updates the current school id in the local file
			this.currentSchoolId = targetSchoolId;
			AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, this.currentSchoolId);

			// updates the current school persona id in the local file
			// this is the value returned from the WS
			this.currentSchoolPersonaId = newDeviceIdentifier[0].school_persona_id;
			AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, this.currentSchoolPersonaId);

			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Successfully updated school_id / school_persona_id to " + this.currentSchoolId + " / " + this.currentSchoolPersonaId);
		}
		return true;
	}

	/**
	 * Sends a batch of events read from the local DB to the server.
	 *
	 * @return the number of events sent
	 */
	private int performEventsSend(){
		// current try to send events, reading from the DB

		if (! this.checkForQuota()){

			// analytics quota exceeded
			// sending google analytics events for when this occurs
			final Tracker tracker = getGoogleAnalyticsTracker(this.service);
			if (tracker != null){
				tracker.send(new HitBuilders.EventBuilder("internal_analytics", "exceeded_quota").build());
			}


			//waits for other content to send, or for new code executions
			return 0;
		}


		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Reading events from DB");

		// Rows are read oldest-first by _id and capped at APP_EVENT_BATCH_SIZE_LIMIT (500) per
		// query.
		Cursor sendEventsCursor = this.analyticsDB.getReadableDatabase().query(
				"app_event",
				new String[] {
				"_id",
				"user_id",
				"current_context_id",
				"action_id",
				"next_context_id",
				"time",
				"has_extra_int",
				"extra_int"
				},
				null, null, null, null,
				"_id",
				String.valueOf(APP_EVENT_BATCH_SIZE_LIMIT)
		);

		final int rowCount = sendEventsCursor.getCount();
		if (rowCount == 0){
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "No events in the DB");

			sendEventsCursor.close();

			return 0;
		}

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, rowCount + " events read from DB, creating batch");

		// creating batch object
		ArrayList<AppEvent> appEvents = new ArrayList<>();
		// A TreeSet holds the row ids so that each row is deleted only once after the send.
		final Set<Integer> appEventDBIds = new TreeSet<>();

		final int userId =
				this.readUserEventsFromDBCursor(sendEventsCursor, rowCount, appEvents, appEventDBIds);

		sendEventsCursor.close();

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Batch of " + appEventDBIds.size() + " events created with user id " + userId);

		int sentAppEventCount = this.sendAppEventsToWS(appEvents, appEventDBIds, userId);

		// Wifi is checked again after the send instead of reusing the result from checkForQuota.
		// If the connection switched during the request, the batch is charged according to the
		// state at this moment.
		if (AndroidUtils.isWifiConnectionConnected(this.service)){
			// nothing
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is connected, quota did not change: " + this.currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
		}else{
			this.currentQuota.setValue(this.currentQuota.getValue() + sentAppEventCount);
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is not connected, new quota: " + this.currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
		}

		return sentAppEventCount;

	}

	/**
	 * Reads events from the given cursor, adds them to the given event list,
	 * and returns the appEventUserId
	 *
	 * @return the user id shared by the events read, -1 if none was read
	 */
	private int readUserEventsFromDBCursor(	Cursor events_cursor, int rowCount,
											List<AppEvent> app_events, Set<Integer> app_event_db_ids){

		// Batch of events having the same user_id are created.
		int appEventUserId = -1;

		if (rowCount > 0){
			events_cursor.moveToFirst();
			do{

				final int db_id = events_cursor.getInt(0);
	            // All columns are read by index, so the order here must match the projection list
	            // in performEventsSend: _id, user_id, current_context_id, action_id,
	            // next_context_id, time, has_extra_int, extra_int.
	            final int user_id = events_cursor.getInt(1);
	            final int current_context_id = events_cursor.getInt(2);
	            final int action_id = events_cursor.getInt(3);
	            final int next_context_id = events_cursor.getInt(4);
	            final long time = events_cursor.getLong(5);
	            final int has_extra_int = events_cursor.getInt(6);
	            final int extra_int = events_cursor.getInt(7);

				// Only a leading run of rows with the same user_id goes into one batch, because a
				// batch is posted with a single user id. Rows for user A, A, B give a batch of
				// two, and B is picked up by the next call.
				if (appEventUserId == -1){
					//initializing current user id scope
					appEventUserId = user_id;
				}else if (appEventUserId != user_id){
					//user id changed -> can't create batch with more events
					//stop creating here
					break;
				}


				//adding event description
				app_event_db_ids.add(db_id);


				final Integer extraInt;
				if (has_extra_int == 1){
					extraInt = extra_int;
				}else{
					extraInt = null;
				}

				app_events.add(new AppEvent(current_context_id, action_id, next_context_id, time, extraInt));

	        } while(events_cursor.moveToNext());
		}
		return appEventUserId;
	}





	/**
	 * A new application event occurred, it should be recorded in the database
	 *
	 * @param _analyticsEvent the event to record
	 */
	public void recordNewAppEvent(final AnalyticsEvent _analyticsEvent){

		//non blocking

		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				recordNewAppEventRun(_analyticsEvent);
			}
		});
	}

	private void recordNewAppEventRun(final AnalyticsEvent _analyticsEvent){

		// Event times are stored in whole seconds since the epoch. For example, 1,700,000,123,456
		// ms is stored as 1,700,000,123.
		long currentTimeSec = System.currentTimeMillis() / 1000;

		// if next context is null, it means it stays the same
		IAnalyticsAppScreen nextContext = _analyticsEvent.nextContext == null ? _analyticsEvent.currentContext : _analyticsEvent.nextContext;

		ContentValues values = new ContentValues();
		values.put("user_id", this.service.getSessionManager().getUserId());
		values.put("current_context_id", _analyticsEvent.currentContext.getId());
		values.put("action_id", _analyticsEvent.action.getId());
		values.put("next_context_id", nextContext.getId());
		values.put("time", currentTimeSec);

		if (_analyticsEvent.extraInt == null){
			values.put("has_extra_int", 0);
		}else{
			values.put("has_extra_int", 1);
			values.put("extra_int", _analyticsEvent.extraInt);
		}

		this.analyticsDB.getWritableDatabase().insert("app_event", null, values);

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "From: " + _analyticsEvent.currentContext + " To: " + nextContext + " Action: " + _analyticsEvent.action + " ExtraInt: " + _analyticsEvent.extraInt);

		if (OLLAAppAction.INACTIVE_TO_BACKGROUND.equals(_analyticsEvent.action)){
			// app was sent to background, attempt to send events right away
			this.triggerEventsSend();
		}
	}

	/**
	 *
	 * @param _appEvents the events to send
	 * @param _appEventDBIds the local DB ids of those events
	 * @param _appEventUserId the user id of those events
	 * @return the number of events sent
	 */
	private int sendAppEventsToWS(List<AppEvent> _appEvents, Set<Integer> _appEventDBIds, int _appEventUserId){

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Sending events batch");

		final int[] httpErrorCode = new int[1];
		// -1 means the callback never set a code, and this is treated as a network failure.
		httpErrorCode[0] = -1;

		PostRequestCallBack<PlainTextResource> callBack = new PostRequestCallBack<PlainTextResource>(){

			@Override
			public void requestResult(
					PlainTextResource resource,
					int httpCode,
					String url) {

				httpErrorCode[0] = httpCode;

			}
		};

		this.service.getWsAPIBridge().postAppEventBatch(this.deviceIdentifierId, _appEventUserId, _appEvents, callBack);
		callBack.waitForRequestCompletion();

		//sending completed

		if (httpErrorCode[0] == -1){
			// network error
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Sending events failed due to network error");
			// do not delete the events
			return 0; // retry later
		}else{

			if (httpErrorCode[0] == HttpURLConnection.HTTP_CREATED){
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL_ADVANCED, "Sending events succeeded, deleting those " + _appEventDBIds.size() + " events from the local DB");


			}else{
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "Sending events failed with unhandled server error (code " + httpErrorCode[0] + "). Those events are considered as sent because another attempt to send them would fail the same way.");
			}

			for (Integer appEventDBId : _appEventDBIds){
				this.analyticsDB.getWritableDatabase().delete(
						"app_event", "_id = " + appEventDBId, null
				);
			}

			// This counts events in the batch, not rows actually deleted, and it feeds both the
			// quota and loopRun's repeat condition.
			return _appEvents.size();
		}
	}



	/**
	 * Sends a new events batch, if it did not exceed the quota
	 */
	private void triggerEventsSend(){
		synchronized (this.loopRunWaitObject){
			this.loopRunWaitObject.notifyAll();
		}
	}


	/**
	 * Resets the locally saved identifier, the next request to the WS
	 * requiring an identifier will cause a new one to register
	 */
	public void clearLocalDeviceIdentifier(){
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);
	}


	/*
	 * Analytics behaviour on OLLA start
	 */

	/**
	 * Method to be called when a MainActivity starts,
	 *
	 * An AnalyticsEvent will be recorded with the action ACTIVE_FROM_BACKGROUND
	 */
	void onActivityStart(){

		//control value
		int terminationStatus = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 2);
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 1);


		MainActivity currentActivity = this.service.getCurrentActivity();
		OLLController controller = ((currentActivity != null) ? currentActivity.getController() : null);

		// With no activity or controller, the event moves from BACKGROUND to BACKGROUND.
		IAnalyticsAppScreen currentScreen = (controller == null) ? OLLAAppContext.BACKGROUND : controller.getCurrentAnalyticsContext();


		final AnalyticsEvent backgroundToActiveEvent =
				new AnalyticsEvent(OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, currentScreen, terminationStatus);

		this.recordNewAppEvent(backgroundToActiveEvent);

	}

	public void onActivityPause(){
		// when this value stays to 0 until the next start,
		// the termination was unclean (in background)

		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 0);
	}

}
