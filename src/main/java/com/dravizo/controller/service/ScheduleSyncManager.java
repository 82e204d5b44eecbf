/*
 * Keeps the local schedule database in step with the web service and mirrors it into Android
 * system calendars, running everything from one endless loop on its own queue. Callers set the
 * pending down and up flags under waitMutex and wake the loop. Each pass takes and clears both
 * flags, waits for network and session, then runs a down sync (calendars, school courses, user
 * events, calendar removal) before an up sync (pending local changes, then system calendars).
 * Within each phase every step returns false on failure, which skips the steps after it until a
 * later pass. Each phase change is pushed to the schedule manager as a syncing status.
 */
package com.dravizo.controller.service;

import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateMerge;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarDelete;
import com.dravizo.controller.service.schedule.sync.SyncProcedureSchoolCourseCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventDelete;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ScheduleSyncManager extends AbstractOLLServiceManager{

	/**
	 * Guards mustSyncDown and mustSyncUp, and is the object the loop waits on, both while idle and
	 * during the network retry.
	 */
	private final Object waitMutex = new Object();
	
	private final ScheduleManager scheduleManager;
	private final ScheduleDatabase dataBase;
	
	ScheduleSyncManager(OLLService service){
		super(service);
		// Read once at construction, so service.scheduleManager and its dataBase must already be
		// set when this manager is built.
		this.scheduleManager = this.service.scheduleManager;
		this.dataBase = this.scheduleManager.dataBase;
	}
	
	
	
	
	
	
	/**
	 * Both flags start true, so the first pass after onCreate does a full down and up sync without
	 * any caller asking for it.
	 */
	private boolean mustSyncDown = true;
	private boolean mustSyncUp = true;
	

	@Override
	void onCreate(){
		(new RunnableQueue("OLLService - Schedule - sync")).postRunnable(new Runnable(){
			@Override
			public void run(){
				while(true){
					ScheduleSyncManager.this.loopRun();
				}
			}
		});
	}

	@Override
	void onUserLogout(){
		// Only the down flag is set, so the next pass pulls remote data and pushes nothing unless
		// an up sync was already pending.
		synchronized(this.waitMutex){
			this.mustSyncDown = true;
			this.waitMutex.notifyAll();
		}
	}

	
	void startFullSync(){
		this.startSync(true);
	}
	
	void startUpSync(){
		this.startSync(false);
	}
	
	/**
	 * Flags are only raised here and cleared by loopRun, so several calls before the loop wakes
	 * merge into one pass, and a call made during a pass triggers one more pass.
	 */
	private void startSync(boolean fullSync){
		synchronized(this.waitMutex){
			
			if(fullSync){
				this.mustSyncDown = true;
			}
			
			this.mustSyncUp = true;
			
			this.waitMutex.notifyAll();
		}
	}
	
	
	/**
	 * Holds the value loopRun last set: 1 while waiting for a session, 2 during down sync, 3
	 * during up sync, 0 when idle.
	 */
	private int syncingStatus = 0;
	int getSyncingStatus() {
		return this.syncingStatus;
	}
	
	private void setSyncingStatus(int syncingStatus) {
		this.syncingStatus = syncingStatus;
		// Notifies on every call, including when the value is unchanged.
		this.service.scheduleManager.notifySyncingStatusChanged();
	}

	private void waitForWSSessionAvailable(){
		// Rechecks every NETWORK_DOWN_RETRY_COOLDOWN milliseconds (5000) until both the network
		// and session state 2 hold.
		while(!this.isWSSessionAvailable()){
			Utils.waitOnObject(this.waitMutex, ScheduleSyncManager.NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}
	
	private boolean isWSSessionAvailable(){
		return AndroidUtils.isNetworkAvailable(this.service)
				&&  this.service.sessionManager.getConnectionState() == 2;
	}
	
	private void loopRun(){

		boolean syncUp;
		boolean syncDown;
		
		synchronized(this.waitMutex){

			// Looping rather than waiting once means a wake-up with neither flag set just goes
			// back to waiting.
			while(!this.mustSyncDown && !this.mustSyncUp){
				Utils.waitOnObject(this.waitMutex);
			}
			
			// Status 1 is set only when the session is missing; if it is already there, the status
			// stays as it was until a phase starts.
			if(!this.isWSSessionAvailable()){
				this.setSyncingStatus(1);
				this.waitForWSSessionAvailable();
			}
			
			// Flags are copied and cleared inside the lock, so a request made while the sync below
			// runs sets them again and is handled by the next pass instead of being lost.
			syncDown = this.mustSyncDown;
			syncUp = this.mustSyncUp;
			this.mustSyncDown = false;
			this.mustSyncUp = false;
			
		}
		
		// Down sync always runs before up sync in the same pass.
		if(syncDown){
			this.setSyncingStatus(2);
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Starting schedule sync down...");
			this.syncDownAll();
			// syncDownAll returns nothing, so the cache is invalidated even when a down step
			// failed part way.
			this.dataBase.invalidateCache();
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Schedule sync down over");
		}
		
		if(syncUp){
			this.setSyncingStatus(3);
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Starting schedule sync up...");
			this.syncUpAll();
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Schedule sync up over");
		}
		
		// If a new request arrived during this pass, the status is left at 2 or 3 and the next
		// pass sets it again; only an empty queue of work brings it back to 0.
		if(!this.mustSyncDown && !this.mustSyncUp){
			this.setSyncingStatus(0);
		}
		
	}
	
	
	
	
	
	
	
	/*
	 * Down sync logic (calendars / course times / user events)
	 * 
	 */
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 5000; //5 seconds
	
	
	/**
	 * Runs the whole down sync on the database operation queue and blocks the loop thread until it
	 * ends, so the methods ending in Run below execute on that queue.
	 */
	private void syncDownAll(){
		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable(){
			@Override
			public void run(){
				ScheduleSyncManager.this.syncDownAllRun();
			}
		});
	}
	
	/**
	 * Calendars are listed first but are stored only after their events are fetched, and the
	 * removal of calendars gone remotely runs last, so any earlier failure leaves local calendars
	 * untouched.
	 */
	private void syncDownAllRun(){
		
		final Map<Integer, UserCalendar> _calendarLocalLastChangedDateMap = this.dataBase.getAllUserCalendarWithWSIDFromDBRun();
		
		final List<UserCalendar> _updatedCalendarsList = new ArrayList<>();
		final Set<Integer> _remotelyRemovedCalendarsIdSet = new TreeSet<>();
		if(!this.getUpdatableDBUserCalendarsFromWSRun(_calendarLocalLastChangedDateMap, _updatedCalendarsList, _remotelyRemovedCalendarsIdSet)){
			return;
		}
		
		if(!this.updateDBSchoolCoursesFromWSRun()){
			return;
		}
		
		if(!this.updateDBUserEventsFromWSRun(_updatedCalendarsList)){
			return;
		}
		
		if(!this.updateRemoveRemotelyRemovedUserCalendarsRun(_remotelyRemovedCalendarsIdSet)){
			return;
		}
		
		// Reached only when every earlier down step succeeded.
		if(!this.scheduleManager.isCustomCourseTimesEnabled()){
			this.scheduleManager.removeAllCustomSchoolCourseTimes();
		}
		
		this.scheduleManager.removeTimelessSchoolCourseReminders();
	}

	/*
	 * Down Syncing calendars
	 * 
	 */
	/*
	 * Gets all the remote calendars and collects the ones
	 * not found in local db or modified remotely,
	 * and the ids of local calendars no longer found remotely
	 * 
	 */
	private boolean getUpdatableDBUserCalendarsFromWSRun(final Map<Integer, UserCalendar> _calendarLocalLastChangedDateMap, final List<UserCalendar> _updatedCalendarsList, final Set<Integer> _remotelyRemovedCalendarsIdSet){
		// A one-element array lets the anonymous callback report back; it stays true unless the
		// callback receives null.
		final boolean[] success = new boolean[]{true};
		
		//list of all calendars is what we start with and then remove each as we find them
		for(UserCalendar calendar : _calendarLocalLastChangedDateMap.values()){
			// Every local id starts as removed and each remote calendar clears its own id; for
			// local {3,5,8} and remote {3,8,9} the set ends as {5}, and 9 goes to the updated list
			// as new.
			_remotelyRemovedCalendarsIdSet.add(calendar.id);
		}
		
		GetRequestCallBack<ResourcesListResource<UserCalendar>> callBack = new GetRequestCallBack<ResourcesListResource<UserCalendar>>(){

			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> calendarsResource){
				if(calendarsResource == null){
					success[0] = false;
				}
				else{
					// Equal edit times still count as changed when name, active_from or
					// active_until differ; for local time 100 and remote 100 with different names,
					// the remote calendar is added.
					for(UserCalendar remoteCalendar : calendarsResource.resourcesList){
												
						//calendar still exists on WS
						_remotelyRemovedCalendarsIdSet.remove(remoteCalendar.id);
						
						// get the local copy of the calendar
						UserCalendar localCalendar = _calendarLocalLastChangedDateMap.get(remoteCalendar.id);
						// if it's a new calendar
						if(localCalendar == null
								// or if it was changed remotely after local copy changes
								|| localCalendar.last_content_edit_time < remoteCalendar.last_content_edit_time
								// content changed
								|| !Utils.isObjectsEqual(localCalendar.name, remoteCalendar.name)
								|| !Utils.isObjectsEqual(localCalendar.active_from, remoteCalendar.active_from)
								|| !Utils.isObjectsEqual(localCalendar.active_until, remoteCalendar.active_until)
								){
							_updatedCalendarsList.add(remoteCalendar);
						}
					}
				}

				//notify
				synchronized(_updatedCalendarsList){
					_updatedCalendarsList.notifyAll();
				}

			}
		};
		
		
		// The request is started while holding the list lock, so a callback on another thread
		// cannot notify before this thread begins waiting.
		synchronized(_updatedCalendarsList){
			this.service.scheduleManager.getAllCalendarsListFromWS(callBack);
			Utils.waitOnObject(_updatedCalendarsList); //wait for updated calendars list
		}
		
		return success[0];
	}
	
	/*
	 * Removes local calendars not returned from the WS
	 * 
	 */
	private boolean updateRemoveRemotelyRemovedUserCalendarsRun(Set<Integer> _remotelyRemovedCalendarsIdSet){
		// Each remaining id is looked up, removed, and its sync status removed under both its
		// service id and its local id; a null lookup throws, which is caught and stops the
		// remaining removals with false.
		for(Integer remoteCalendarID : _remotelyRemovedCalendarsIdSet){
			try {
				UserCalendar localCalendar = this.dataBase.getUserCalendarByWSIDRun(remoteCalendarID);
				this.dataBase.removeUserCalendarRun(localCalendar.local_id);
				this.dataBase.removeUserCalendarSyncStatusRun(localCalendar.id);
				this.dataBase.removeUserCalendarSyncStatusRun(localCalendar.local_id);
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/*
	 * Down syncing school courses
	 * 
	 */
	private boolean updateDBSchoolCoursesFromWSRun(){
		// Same one-element array pattern as the calendar fetch: false only if the callback gets a
		// null list.
		final boolean[] success = new boolean[]{true};
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> callBack = new GetRequestCallBack<ResourcesListResource<SchoolCourse>>(){

			@Override
			protected void requestResult(ResourcesListResource<SchoolCourse> schoolCourseResourcesListResource){
				if(schoolCourseResourcesListResource == null){
					success[0] = false;
				}
				else{
					// Courses are added or updated before local ones missing from the list are
					// removed; courses waiting for up sync keep their local data.
					ScheduleSyncManager.this.dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(schoolCourseResourcesListResource.resourcesList);
					ScheduleSyncManager.this.scheduleManager.removeRemotelyRemovedSchoolCourses(schoolCourseResourcesListResource.resourcesList);
				}
			}

		};
		this.service.wsAPIBridge.getCurrentUserSchoolCourses(callBack);
		// Blocks the database queue thread until the callback has run, so success holds the final
		// result.
		callBack.waitForRequestCompletion();
		return success[0];
	}
	
	/*
	 * Down syncing user events ( / todos)
	 * 
	 */
	/*
	 * calendarsList should be from getUpdatableDBUserCalendarsFromWSRun
	 * 
	 */
	private boolean updateDBUserEventsFromWSRun(final List<UserCalendar> calendarsList){
		
		//update events for calendar id 0
		if(!this.updateDBUserEventsFromWSRun(0)){
			// A failure for calendar id 0 stops here, before any changed calendar is fetched or
			// stored.
			return false;
		}
		// Failures for changed calendars do not stop the loop; every calendar is tried and only
		// the overall result records the failure.
		boolean wsUpdateSuccess = true;
		

		//update events for changed calendars
		for(UserCalendar calendar : calendarsList){
			boolean success = this.updateDBUserEventsFromWSRun(calendar.id);
			if(!success){
				wsUpdateSuccess = false;
			}
		}
		// Calendars are stored only if every event fetch succeeded; for list {A,B} where B fails,
		// neither record is written, so both keep older edit times and are picked again next pass.
		if(wsUpdateSuccess){
			//update calendars
			for(UserCalendar calendar : calendarsList){
				this.dataBase.addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(calendar);
			}
		}
		
		return wsUpdateSuccess;
	}
	
	/*
	 * Fetches all the user events of the given calendar from WS and updates the local ones
	 * 
	 */
	boolean updateDBUserEventsFromWSRun(final int _calendarId){
		// The fetcher asks for one page per offset and limit for this calendar, with the time
		// range 0 to Long.MAX_VALUE applying no time filter; the callback then applies the
		// returned list through the schedule manager.
		final boolean[] success = new boolean[]{true};
		GetRequestCallBack<ResourcesListResource<UserEvent>> callBack = new GetRequestCallBack<ResourcesListResource<UserEvent>>(){

			@Override
			protected void requestResult(ResourcesListResource<UserEvent> userEventsResourcesListResource){
				if(userEventsResourcesListResource == null){
					success[0] = false;
				}
				else{
					//remote data overwrites local data unless waiting for up sync
					ScheduleSyncManager.this.service.getScheduleManager().addOrUpdateUserEventsIfNotWaitingForUpSync(_calendarId, userEventsResourcesListResource.resourcesList);
				}
			}

		};
		this.service.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>() {
			
			@Override
			public void getResourceList(int offset, int limit, GetRequestCallBack<ResourcesListResource<UserEvent>> callBack) {
		        ScheduleSyncManager.this.service.wsAPIBridge.getCurrentUserEvents(_calendarId , 0L, Long.MAX_VALUE, offset, limit, callBack);
			}
		}, callBack);
		callBack.waitForRequestCompletion();
		return success[0];
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/*
	 * Up sync logic (calendars / course times / user events)
	 * 
	 */
	private void syncUpAll(){
		// Runs on the loop thread, not the database queue; steps go calendar merges, modifies,
		// deletes, then courses, event modifies, event deletes, then system calendars, and the
		// first failure leaves all later steps for a later pass.
		if(!this.syncMergeCalendars(this.dataBase.getToSyncMergeCalendars())){
			return;
		}

		if(!this.syncModifyCalendars(this.dataBase.getToSyncModifyCalendars())){
			return;
		}

		if(!this.syncDeleteCalendars(this.dataBase.getToSyncDeleteCalendars())){
			return;
		}

		if(!this.syncModifySchoolCourses(this.dataBase.getToSyncModifySchoolCourses())){
			return;
		}

		if(!this.syncModifyUserEvents(this.dataBase.getToSyncModifyUserEvents())){
			return;
		}

		if(!this.syncDeleteUserEvents(this.dataBase.getToSyncDeleteUserEvents())){
			return;
		}
		
		if(!this.syncSystemCalendars()){
			return;
		}
	}


	/*
	 * System calendars / events sync
	 */
	private boolean syncSystemCalendars(){
		if(!OLLPermissionManager.hasPermission(this.service, 4)){
			return true; //no permission is not treated as a failure
		}
		// Any throwable from the mirror, such as a non-numeric destination id, turns into a failed
		// up sync.
		try{
			this.syncSystemCalendarsRun();
		}catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void syncSystemCalendarsRun() {
		// Destination ids are either one of the three fixed keys or the local id of a user
		// calendar written as a decimal string.
		Set<String> destinationSystemCalendarIds = this.service.getSettingsManager().getDestinationSystemCalendarIds();

		// Fixed keys get localized names here; user calendar ids get their calendar name in the
		// loop below.
		Map<String, String> calendarNamesById = new HashMap<>();
		calendarNamesById.put("MY_EVENTS", this.service.getString(com.dravizo.R.string.my_events));
		calendarNamesById.put("MY_TODOS", this.service.getString(com.dravizo.R.string.my_due_dates));
		calendarNamesById.put("MY_EXAMS", this.service.getString(com.dravizo.R.string.my_exams));

		Iterator<String> destinationIdsIterator = destinationSystemCalendarIds.iterator();
		while(destinationIdsIterator.hasNext()) {
			String destinationSystemCalendarId = destinationIdsIterator.next();
			if("MY_EVENTS".equals(destinationSystemCalendarId)){
				//already added
				continue;
			}
			if("MY_TODOS".equals(destinationSystemCalendarId)){
				//already added
				continue;
			}
			if("MY_EXAMS".equals(destinationSystemCalendarId)){
				//already added
				continue;
			}
			// Integer.valueOf throws NumberFormatException on a non-numeric id, which ends the
			// whole mirror as a failure in syncSystemCalendars.
			int userCalendarLocalId = Integer.valueOf(destinationSystemCalendarId);
			UserCalendar userCalendar =  this.dataBase.getUserCalendarRun(userCalendarLocalId);
			if(userCalendar == null){
				//calendar was deleted => delete
				destinationIdsIterator.remove();
				// The id is dropped both from the set used below and from the stored settings, so
				// a deleted calendar stops being a destination.
				this.service.getSettingsManager().removeDestinationSystemCalendarId(destinationSystemCalendarId);
				continue;
			}
			calendarNamesById.put(destinationSystemCalendarId, userCalendar.name);
		}

		String appPackageName = OLLAppConstants.getAppPackageName(this.service);
		String appName = OLLAppConstants.getAppName(this.service);
		int brandingColor = AppBranding.getBrandingColorForUIControl(this.service);

		//deletes the system calendars not in the list...
		this.deleteAllUnlinkedLocalSystemCalendar(appPackageName, appName, destinationSystemCalendarIds);

		//skip if no work to do
		if(destinationSystemCalendarIds.isEmpty()){
			// Cleanup above runs before this check, so with no destinations every system calendar
			// this app named is still deleted.
			return;
		}

		Map<String, List<SystemEventInfo>> allContentToSyncedSystemEventInfo = this.dataBase.getAllContentToSystemEventInfoListFormat();
		for(String destinationSystemCalendarId : destinationSystemCalendarIds) {
			// A destination with no content gets an empty list, so its system calendar is still
			// created and cleared of old events.
			List<SystemEventInfo> systemEventsInfoList = allContentToSyncedSystemEventInfo.get(destinationSystemCalendarId);
			if(systemEventsInfoList == null){
				systemEventsInfoList = new ArrayList<>();
			}
			String calendarName = calendarNamesById.get(destinationSystemCalendarId);
			if(calendarName == null){
				//no known name for this destination, skip
				continue;
			}
			this.syncSystemCalendarsRun(
					systemEventsInfoList,
					appPackageName, appName, destinationSystemCalendarId, calendarName, brandingColor
			);
		}
	}
	/**
	 * Makes the events of one system calendar match the input by customAppUri: for existing {a,b}
	 * and input {b,c}, c is inserted, a deleted and b updated. With duplicate URIs in a list, the
	 * later entry wins in the map.
	 */
	private void syncSystemCalendarsRun(
			@NonNull List<SystemEventInfo> systemEventInfoListInput,
			String appPackageName, String appName,
			String destinationSystemCalendarId, @NonNull String calendarName,
			int brandingColor
	) {
		//get or create matching calendar
		SystemCalendarInfo systemLocalCalendar = AndroidUtils.getOrCreateSystemLocalCalendar(
				this.service, appName, appPackageName + "." + destinationSystemCalendarId, calendarName, brandingColor);
		// Failure is only logged; the caller moves on to the next destination and the up sync
		// still counts as successful.
		if(systemLocalCalendar == null){
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Failed to create local system calendar", true);
			return;
		}
		
		//update color if necessary
		if(systemLocalCalendar.color != brandingColor){
			// Colour is checked every pass, so a branding change recolours existing calendars.
			AndroidUtils.setSystemCalendarColor(this.service, systemLocalCalendar.calendarId, brandingColor);
		}
		
		long systemCalendarId = systemLocalCalendar.calendarId;

		// Only events carrying this app's package name in this calendar are read, so events added
		// by others are neither updated nor deleted.
		List<SystemEventInfo> systemEventInfoListExisting = AndroidUtils.getAllSystemCalendarEventsWithAppPackageName(this.service, appPackageName, systemCalendarId);


		//detection/calculation of differences
		Map<String, SystemEventInfo> systemEventInfoMapExisting = new HashMap<>();
		Set<String> systemEventInfoCustomUriSetExisting = new TreeSet<>();
		{
			for(SystemEventInfo systemEventInfo : systemEventInfoListExisting){
				systemEventInfoCustomUriSetExisting.add(systemEventInfo.customAppUri);
				systemEventInfoMapExisting.put(systemEventInfo.customAppUri, systemEventInfo);
			}
		}
		

		
		Map<String, SystemEventInfo> systemEventInfoMapInput = new HashMap<>();
		Set<String> systemEventInfoCustomUriSetInput = new TreeSet<>();
		{
			for(SystemEventInfo systemEventInfo : systemEventInfoListInput){
				systemEventInfoCustomUriSetInput.add(systemEventInfo.customAppUri);
				systemEventInfoMapInput.put(systemEventInfo.customAppUri, systemEventInfo);
			}
		}
		
		Set<String> customAppUriToInsertSet = new TreeSet<>(systemEventInfoCustomUriSetInput);
		customAppUriToInsertSet.removeAll(systemEventInfoCustomUriSetExisting);
		
		Set<String> customAppUriToDeleteSet = new TreeSet<>(systemEventInfoCustomUriSetExisting);
		customAppUriToDeleteSet.removeAll(systemEventInfoCustomUriSetInput);
		
		Set<String> customAppUriToUpdateSet = new TreeSet<>();
		customAppUriToUpdateSet.addAll(systemEventInfoCustomUriSetInput);
		customAppUriToUpdateSet.addAll(systemEventInfoCustomUriSetExisting);
		// Union minus inserts minus deletes leaves the URIs present on both sides; each of them is
		// rewritten whether or not its content changed.
		customAppUriToUpdateSet.removeAll(customAppUriToInsertSet);
		customAppUriToUpdateSet.removeAll(customAppUriToDeleteSet);
		
		
		for(String customAppUri : customAppUriToInsertSet){
			SystemEventInfo systemEventInfo = systemEventInfoMapInput.get(customAppUri);
			SystemEventInfo.insertSystemEventInfo(this.service, systemCalendarId, systemEventInfo);
		}
		for(String customAppUri : customAppUriToDeleteSet){
			// Deletion is keyed by package name and URI, not by this calendar's id.
			AndroidUtils.deleteSystemCalendarEventWithCustomAppURI(this.service, appPackageName, customAppUri);
		}
		for(String customAppUri : customAppUriToUpdateSet){
			SystemEventInfo systemEventInfo = systemEventInfoMapInput.get(customAppUri);
			SystemEventInfo systemEventInfoExisting = systemEventInfoMapExisting.get(customAppUri);
			// systemEventInfoExisting cannot be null here, as every update URI is in the existing
			// set.
			SystemEventInfo.updateSystemEventInfo(this.service, systemCalendarId, systemEventInfoExisting.id, systemEventInfo);
		}
		
	}
	
	
	/**
	 * Finds system calendars named package plus "." plus destination id, the name used when
	 * creating them above; for a package pkg, name pkg.MY_EXAMS gives id MY_EXAMS. Such a calendar
	 * is deleted when that id is no longer a destination or its account name differs from the app
	 * name.
	 */
	private void deleteAllUnlinkedLocalSystemCalendar(
			final @NonNull String appPackageName, final @NonNull String appName, final @NonNull Set<String> destinationSystemCalendarIds){
		
		List<SystemCalendarInfo> systemCalendars = AndroidUtils.getSystemCalendarsList(this.service, true);
		for(SystemCalendarInfo systemCalendar : systemCalendars){
			String systemCalendarName = systemCalendar.name;
			
			String prefix = appPackageName + ".";
			
			// A null or empty name, or one without the prefix, belongs to another source and is
			// left alone.
			if(Utils.isStringNullOrEmpty(systemCalendarName) || !systemCalendarName.startsWith(prefix)){
				//not ours, skip
				continue;
			}
			
			String systemCalendarDestinationSystemCalendarId = systemCalendarName.substring(prefix.length());
			
			
			if(!destinationSystemCalendarIds.contains(systemCalendarDestinationSystemCalendarId) //corresponding destination calendar not found
					|| !appName.equals(systemCalendar.accountName) //or originating account changed
			){
				//delete
				AndroidUtils.deleteSystemCalendar(this.service, systemCalendar.calendarId);
			}
		}
	}
	
	
	
	/*
	 * Up syncing calendars
	 * 
	 */
	private boolean syncMergeCalendars(final List<Integer> calendarsIds){   
		// Merges run one calendar at a time in list order; the first false stops the rest, which
		// stay pending for a later pass.
		for(Integer calendarId : calendarsIds){
			boolean success = this.syncMergeCalendars(calendarId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * The Integer overload runs one merge procedure and blocks until it reports success or
	 * failure.
	 */
	private boolean syncMergeCalendars(final Integer calendarId){   
		return (new SyncProcedureCalendarCreateMerge(this.service.wsAPIBridge, this.dataBase, calendarId)).execAndWait();
	}



	/**
	 * Same stop-on-first-failure loop as the merges, for pending calendar modifications.
	 */
	private boolean syncModifyCalendars(final List<Integer> calendarsIds){   
		for(Integer calendarId : calendarsIds){
			boolean success = this.syncModifyCalendars(calendarId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * One blocking modify procedure per calendar id.
	 */
	private boolean syncModifyCalendars(final Integer calendarId){   
		return (new SyncProcedureCalendarCreateModify(this.service.wsAPIBridge, this.dataBase, calendarId)).execAndWait();
	}



	/**
	 * Deletes are pushed one at a time; a failure leaves the remaining ids for a later pass.
	 */
	private boolean syncDeleteCalendars(final List<Integer> calendarsIds){   
		for(Integer calendarId : calendarsIds){
			boolean success = this.syncDeleteCalendar(calendarId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * One blocking delete procedure per calendar id.
	 */
	private boolean syncDeleteCalendar(final Integer calendarId){   
		return (new SyncProcedureCalendarDelete(this.service.wsAPIBridge, this.dataBase, calendarId)).execAndWait();
	}


	/*
	 * Up syncing user events /todos
	 * 
	 */
	private boolean syncModifyUserEvents(final List<Integer> userEventsIds){   
		// Each pending event change is pushed in order and the first failure skips the rest and
		// the event deletes after it.
		for(Integer userEventId : userEventsIds){
			boolean success = this.syncModifyUserEvent(userEventId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * One blocking create-or-modify procedure per user event id.
	 */
	private boolean syncModifyUserEvent(final Integer userEventId){   
		return (new SyncProcedureUserEventCreateModify(this.service.wsAPIBridge, this.dataBase, userEventId)).execAndWait();
	}

	/**
	 * Runs after the event modifications; the first false stops the loop and the system calendar
	 * mirror.
	 */
	private boolean syncDeleteUserEvents(final List<Integer> userEventsIds){   
		for(Integer userEventId : userEventsIds){
			boolean success = this.syncDeleteUserEvent(userEventId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * One blocking delete procedure per user event id.
	 */
	private boolean syncDeleteUserEvent(final Integer userEventId){   
		return (new SyncProcedureUserEventDelete(this.service.wsAPIBridge, this.dataBase, userEventId)).execAndWait();
	}


	/*
	 * Up syncing school courses
	 * 
	 */
	private boolean syncModifySchoolCourses(final List<Integer> scheduleCoursesIds){   
		// Pushed after all calendar steps succeed and before any event step; the first failure
		// stops the rest.
		for(Integer scheduleCourseId : scheduleCoursesIds){
			boolean success = this.syncModifySchoolCourse(scheduleCourseId);
			if(!success){
				return false;
			}
		}
		return true;
	}

	/**
	 * One blocking create-or-modify procedure per school course id.
	 */
	private boolean syncModifySchoolCourse(final Integer schoolCourseId){   
		return (new SyncProcedureSchoolCourseCreateModify(this.service.wsAPIBridge, this.dataBase, schoolCourseId)).execAndWait();
	}
	
	
}
