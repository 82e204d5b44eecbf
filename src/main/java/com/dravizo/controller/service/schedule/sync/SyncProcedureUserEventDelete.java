/*
 * Deletes a user event on the web service as one sync step run by the SyncProcedure base class. No
 * local resource is loaded; the local id given to the constructor is returned as the web-service
 * id, and the event counts as existing whenever that id is nonzero. If it exists, a delete request
 * is sent; if not, the event is treated as already deleted. On success, the pending sync status
 * for the event is cleared.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureUserEventDelete extends SyncProcedure<UserEvent, Boolean> {
	
	
	/**
	 * Constructor
	 * 
	 * @param apiBridge
	 * @param db
	 * @param localId
	 */
	public SyncProcedureUserEventDelete(SLMAPIBridge apiBridge, ScheduleDatabase db, int localId) {
		super(apiBridge, db, 1, localId);
	}
	
	
	
	
	@Override
	protected UserEvent getResourceFromDBRun(int localId) { return null; }
	
	@Override
	protected int getResourceWSID(UserEvent evt) { return this.localResourceId; }
	
	@Override
	protected void performCheckWSForExistingResource(UserEvent input, Callback<Boolean> callback) {
		callback.result(this.wsResourceId != 0);
	}
	
	@Override
	protected void performSyncOnWS(UserEvent input, boolean exists, final Callback<Boolean> callback) {
		// Delete 
		if (exists)
		{
			//perform actual request
			this.wsApiBridge.deleteUserEvent(this.wsResourceId, new DeleteRequestCallBack<UserEvent>() {
				@Override
				public void requestResult(boolean success) {
					// A failed delete is reported as null rather than false.
					callback.result(success ? true : null);
				}
			});
		}
		else
		{
			// Can consider this already deleted
			callback.result(true);
		}
	}
	
	@Override
	protected void syncSuccessRun(Boolean input, boolean existsOnWS) {
		// The cache is invalidated after the sync status row is removed, so later reads do not
		// return the stale pending delete.
		this.dataBase.removeUserEventSyncStatusRun(this.localResourceId);
		this.dataBase.invalidateCache();
	}
	
	@Override
	protected void syncFailedRun() {}
}
