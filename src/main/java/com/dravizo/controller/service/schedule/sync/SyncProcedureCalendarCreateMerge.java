/*
 * Adds a local user calendar to the WS, reusing an existing one when it can. A calendar already
 * known on the WS is updated with a PUT. Otherwise every page of WS calendars is scanned for one
 * with the same name and type, and a new calendar is posted only when none matches. Every outcome
 * reaches the callback, and null means a failed request.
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

/**
 * 
 * works like {@link SyncProcedureCalendarCreateModify} but when adding, if a matching user calendar is found on the WS (same name and same
 * type), instead of creating a new user calendar, merges with the one found from the WS.
 * 
 *
 */
public class SyncProcedureCalendarCreateMerge extends SyncProcedureCalendarCreateModify {
	
	
	public SyncProcedureCalendarCreateMerge(SLMAPIBridge wsApiBridge, ScheduleDatabase scheduleDatabase, int localResourceId) {
		super(wsApiBridge, scheduleDatabase, localResourceId);
	}
	
	@Override
	protected void performSyncOnWS(final UserCalendar _resource, boolean _existsOnWS, Callback<UserCalendar> _callback) {
		if (_existsOnWS) {
			// Targets the stored wsResourceId. The type is not sent, so only name, dates and color
			// are updated.
			wsApiBridge.putUserCalendar(this.wsResourceId, _resource.name, _resource.active_from, _resource.active_until, _resource.color,
					new PutRequestCallBack<UserCalendar>() {
						
						@Override
						public void requestResult(UserCalendar _result, int _errorCode, String _errorDescription) {
							_callback.result(_result);
						}
					});
		} else {
			getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter() {
				
				@Override
				protected boolean isMatching(UserCalendar _userCalendarOnWS) {
					// Compares name and type only; dates and color are ignored, so a WS calendar
					// with different dates still counts as the same one.
					return _resource.name.equals(_userCalendarOnWS.name) && _resource.type == _userCalendarOnWS.type;
				}
			}, new Callback<List<UserCalendar>>() {
				
				@Override
				public void result(@Nullable List<UserCalendar> _result) {
					if (_result == null) {
						// The scan failed, so null is passed on and no calendar is posted.
						_callback.result(null);
					} else if (_result.isEmpty()) {
						wsApiBridge.postUserCalendar(_resource.type, _resource.name, _resource.active_from, _resource.active_until,
								_resource.color, new PostRequestCallBack<UserCalendar>() {
									
									@Override
									public void requestResult(UserCalendar _result, int _errorCode, String _errorDescription) {
										_callback.result(_result);
									}
								});
					} else {
						// With several matches, the first one found is used. It is returned
						// unchanged, so local dates and color are not pushed to it, though
						// syncSuccessRun still keeps the local color in the database.
						_callback.result(_result.get(0));
					}
				}
			});
		}
	}
}
