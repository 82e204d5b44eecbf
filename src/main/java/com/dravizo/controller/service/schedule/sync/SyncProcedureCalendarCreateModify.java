/*
 * Creates or updates one local user calendar on the WS and stores the WS copy back in the local
 * database. The calendar is loaded by its local ID, and its WS ID is checked against every page of
 * WS calendars. That check decides between a PUT to the stored WS ID and a POST of a new calendar.
 * On success, the returned calendar gets the local ID and the local color before it is saved. A
 * failure leaves the database untouched.
 */
package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.List;

public class SyncProcedureCalendarCreateModify extends AbstractCalendarSyncProcedure<UserCalendar, UserCalendar> {
	
	public SyncProcedureCalendarCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase scheduleDatabase, int localResourceId) {
		super(wsApiBridge, scheduleDatabase, localResourceId);
	}
	
	@Override
	protected UserCalendar getResourceFromDBRun(int _localResourceId) {
		return this.dataBase.getUserCalendarRun(_localResourceId);
	}
	
	@Override
	protected int getResourceWSID(UserCalendar _resource) {
		// A missing calendar reports WS ID 0, which the delete procedure also treats as not on the
		// WS.
		if (_resource == null) {
			return 0;
		}
		return _resource.id;
	}
	
	/**
	 * Reports true if any WS calendar has the same WS ID, null if the lookup failed; only
	 * the answer is used, the matching calendar's ID is not kept.
	 */
	@Override
	protected void performCheckWSForExistingResource(final UserCalendar _calendarToCheck, final Callback<Boolean> _callback) {
		getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter() {
			@Override
			protected boolean isMatching(UserCalendar _userCalendarOnWS) {
				// Compares WS IDs, so a description that is missing or edited locally does not matter.
				return getResourceWSID(_userCalendarOnWS) == getResourceWSID(_calendarToCheck);
			}
		}, new Callback<List<UserCalendar>>() {
			
			@Override
			public void result(@Nullable List<UserCalendar> _result) {
				if (_result == null) {
					_callback.result(null);
				} else {
					// An empty match list means no WS calendar carries this ID, so the calendar
					// will be posted as new.
					_callback.result(! _result.isEmpty());
				}
			}
		});
	}
	
	@Override
	protected void performSyncOnWS(final UserCalendar _resource, boolean _existsOnWS, Callback<UserCalendar> _callback) {
		if (_existsOnWS) {
			// Updates the calendar at wsResourceId. Type is not part of the PUT, so a changed type
			// stays as it is on the WS.
			this.wsApiBridge.putUserCalendar(this.wsResourceId, _resource.name, _resource.active_from, _resource.active_until, _resource.color,
					new PutRequestCallBack<UserCalendar>() {
						
						@Override
						public void requestResult(UserCalendar _result, int _errorCode, String _errorDescription) {
							_callback.result(_result);
						}
					});
		} else {
			// The WS result, or null on failure, is passed on as it is; the error code and
			// description are not inspected.
			this.wsApiBridge.postUserCalendar(_resource.type, _resource.name, _resource.active_from, _resource.active_until, _resource.color,
					new PostRequestCallBack<UserCalendar>() {
						
						@Override
						public void requestResult(UserCalendar _result, int _errorCode, String _errorDescription) {
							_callback.result(_result);
						}
					});
		}
	}
	
	@Override
	protected void syncSuccessRun(final UserCalendar _result, boolean _existsOnWS) {
		// Copied into a local final so the null check and the use below read the same reference.
		final UserCalendar initialResource = this.initialResource;
		// The WS reply carries the WS ID; setting the local ID lets the saved row be matched to
		// the local calendar.
		_result.local_id = this.localResourceId;
		if (initialResource != null) {
			// Keeps the color chosen locally rather than the one echoed by the WS. With no initial
			// calendar, the WS color is stored.
			_result.color = initialResource.color;
		}
		this.dataBase.addOrUpdateUserCalendarRun(_result);
	}
	
	/**
	 * Nothing was changed locally before the WS requests, so there is nothing to restore.
	 */
	@Override
	protected void syncFailedRun() {
	
	}
	
}
