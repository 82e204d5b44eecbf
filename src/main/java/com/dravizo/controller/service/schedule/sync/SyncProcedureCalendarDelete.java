/*
 * Deletes one user calendar from the WS and then clears its local sync status. No calendar is read
 * from the database; the ID passed to the constructor is used as the WS ID. A non-zero WS ID
 * counts as present on the WS. A calendar with no WS ID is treated as already deleted, so the sync
 * succeeds without a request.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureCalendarDelete extends AbstractCalendarSyncProcedure<UserCalendar, Boolean> {
	
	public SyncProcedureCalendarDelete(SLMAPIBridge wsApiBridge, ScheduleDatabase scheduleDatabase, int localResourceId) {
		super(wsApiBridge, scheduleDatabase, localResourceId);
	}
	
	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceId) {
		// We don't need the resource information when deleting a resource. The WS ID was specified in the task requirements and is set as the
		// resource WS ID using the overridden getResourceWSID
		return null;
	}
	
	@Override
	protected int getResourceWSID(UserCalendar _resource) {
		return this.localResourceId;
	}
	
	@Override
	protected void performCheckWSForExistingResource(UserCalendar _resource, Callback<Boolean> _callback) {
		// No WS lookup is made, so a calendar already removed on the WS by other means still leads
		// to a delete request.
		_callback.result(this.wsResourceId != 0);
	}
	
	@Override
	protected void performSyncOnWS(UserCalendar _resource, boolean _existsOnWS, final Callback<Boolean> _callback) {
		if (_existsOnWS) {
			this.wsApiBridge.deleteUserCalendar(this.wsResourceId, new DeleteRequestCallBack<UserCalendar>() {
				
				@Override
				public void requestResult(boolean _success) {
					// A failed delete is reported as null rather than false, the same failure
					// value the other procedures pass to their callbacks.
					_callback.result(_success ? true : null);
				}
			});
		} else {
			_callback.result(true);
		}
	}
	
	@Override
	protected void syncSuccessRun(Boolean _result, boolean _existsOnWS) {
		// Drops the sync status row keyed by the constructor's ID; syncFailedRun leaves that row
		// in place.
		this.dataBase.removeUserCalendarSyncStatusRun(this.localResourceId);
	}
	
	@Override
	protected void syncFailedRun() {
	
	}
}
