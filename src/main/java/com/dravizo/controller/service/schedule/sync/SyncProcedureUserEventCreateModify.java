package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

/**
 * Syncs one local user event to the web service, creating it when it has no service id yet and
 * updating it otherwise.
 */
public class SyncProcedureUserEventCreateModify extends SyncProcedure<UserEvent, UserEvent> {
	
	
	/**
	 * Constructor.
	 * 
	 * @param apiBridge
	 * @param db
	 * @param localId
	 */
	public SyncProcedureUserEventCreateModify(SLMAPIBridge apiBridge, ScheduleDatabase db, int localId) {
		super(apiBridge, db, 1, localId);
	}
	
	
	
	
	@Override
	protected UserEvent getResourceFromDBRun(int localId) {
		// Ids here are rewritten from local to service ids before sending, and syncSuccessRun maps
		// them back the other way.
		UserEvent evt = this.dataBase.getUserEventByIdRun(localId);
		
		if (evt != null)
		{
			// Let's take fix potentially ids to match ws ids
			if (evt.calendar_id != 0)
			{
				UserCalendar cal = this.dataBase.getUserCalendarRun(evt.calendar_id);
				if (cal != null)
				{
					evt.calendar_id = cal.id;
				}
			}
			
			// if linked course is negative, this may mean that it's linked to a local course
			if (evt.extra_id < 0 && (UserEvent.UserEventType.isTodo(evt.type) || evt.type == 12))
			{
				// course id would reference a course
				SchoolCourse c = this.dataBase.getSchoolCourseRun(evt.extra_id);
				// A course id that is still not positive means the course itself has not been
				// synced yet, so its service id cannot be used.
				if (c != null && c.id > 0)
				{
					// We are positive, this means that we finished the course sync, we can use its id
					evt.extra_id = c.id;
				}
				else
				{
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: " + evt + " / " + c, true);
					
					// We won't be able to create/modify this event
					// course might have been deleted
					evt.extra_id = 0;
				}
			}
			
			// For type 36 the course link is carried in ref_id rather than extra_id.
			if (evt.ref_id < 0 && (evt.type == 36))
			{
				// ref id would reference a course
				SchoolCourse c = this.dataBase.getSchoolCourseRun(evt.ref_id);
				if (c != null && c.id > 0)
				{
					// We are positive, this means that we finished the course sync, we can use its id
					evt.ref_id = c.id;
				}
				else
				{
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: " + evt + " / " + c, true);
					
					// We won't be able to create/modify this event
					// course might have been deleted
					evt.ref_id = 0;
				}
			}
		}
		
		return evt;
	}
	
	@Override
	protected int getResourceWSID(UserEvent evt) {
		// We will modify or create
		return (evt == null ? 0 : evt.id);
	}
	
	@Override
	protected void performCheckWSForExistingResource(UserEvent input, Callback<Boolean> callback) {
		// A service id of zero means the event was never created on the service, so it is posted
		// rather than put.
		callback.result(input != null && input.id != 0);
	}
	
	@Override
	protected void performSyncOnWS(UserEvent input, boolean modify, final Callback<UserEvent> callback) {
		if (input == null)
		{
			callback.result(null);
		}
		else
		{
			long start = input.start;
			// An end earlier than the start is replaced by start plus one hour, e.g. start 1000
			// gives end 4600, taking the values as seconds.
			long end = (input.end < start ? start + 60 * 60 : input.end);
			// Update or create depending on existence
			if (modify)
			{
				// Calendar and type are not sent on update; only the post request carries them.
				this.wsApiBridge.putUserEvent(this.wsResourceId,
			    		input.title,
			    		input.description,
			    		input.image_url,
			    		input.is_all_day,
			    		start,
			    		end,
			    		input.alert_time,
			    		input.recurring_time_info,
			    		input.location,
			    		input.latitude,
			    		input.longitude,
			    		input.extra_id,
			    		input.ref_id,
			    		input.extra_status, new PutRequestCallBack<UserEvent>() {
					@Override
					public void requestResult(UserEvent result, int httpStatusCode, String httpStatusLine) {
						// The HTTP status is ignored, so the callback gets whatever result the
						// request returned, possibly null.
						callback.result(result);
					}
				});				
			}
			else
			{
				this.wsApiBridge.postUserEvent(input.calendar_id,
		    		input.type,
		    		input.title,
		    		input.description,
		    		input.image_url,
		    		input.is_all_day,
		    		start,
		    		end,
		    		input.alert_time,
		    		input.recurring_time_info,
		    		input.location,
		    		input.latitude,
		    		input.longitude,
		    		input.extra_id,
		    		input.ref_id,
		    		input.extra_status, new PostRequestCallBack<UserEvent>() {
					@Override
					public void requestResult(UserEvent result, int httpStatusCode, String httpStatusLine) {
						callback.result(result);
					}
				});
			}
		}
	}
	
	@Override
	protected void syncSuccessRun(UserEvent evt, boolean modified) {
		// need to set the local id back
		evt.local_id = this.localResourceId;
		// fix potentially ids so they match local ids
		if (evt.calendar_id != 0)
		{
			UserCalendar cal = this.dataBase.getUserCalendarRun(evt.calendar_id);
			if (cal != null)
			{
				evt.calendar_id = cal.local_id;
			}
		}
		
		// Unlike the outgoing mapping, any non-zero id is looked up here, since the service
		// returns positive ids.
		if (evt.extra_id != 0 && (UserEvent.UserEventType.isTodo(evt.type) || evt.type == 12))
		{
			SchoolCourse c = this.dataBase.getSchoolCourseRun(evt.extra_id);
			if (c != null)
			{
				evt.extra_id = c.local_id;
			}
		}
		
		if (evt.ref_id != 0 && (evt.type == 36))
		{
			// ref id would reference a course
			SchoolCourse c = this.dataBase.getSchoolCourseRun(evt.ref_id);
			if (c != null)
			{
				evt.ref_id = c.local_id;
			}
		}
		
		this.dataBase.addOrUpdateUserEventRun(evt);
		this.dataBase.removeUserEventSyncStatusRun(this.localResourceId);
		// The cache is invalidated after the write so readers do not keep the pre-sync event.
		this.dataBase.invalidateCache();
	}
	
	@Override
	protected void syncFailedRun() {
		// Nothing to delete, nothing to do
	}
}
