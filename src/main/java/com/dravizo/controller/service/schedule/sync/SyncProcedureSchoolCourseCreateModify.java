/*
 * Syncs one school course and its pending time slot (SCT) changes with the WS.
 * getResourceFromDBRun loads the course and gathers the pending SCT additions and removals. It
 * rewrites negative calendar IDs to WS IDs and clears those pending rows, which syncFailedRun puts
 * back on failure. performCheckWSForExistingResource decides whether the course is already on the
 * WS, either by its ID or by an exact course-code search. performSyncOnWS then posts the course if
 * needed and sends the SCT changes one calendar at a time, chaining each request from the previous
 * callback. syncSuccessRun maps the WS result back to local IDs, reapplies changes still pending
 * and saves the course.
 */
package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncProcedureSchoolCourseCreateModify extends SyncProcedure<SchoolCourse, SchoolCourse> {
	
	/**
	 * List of SCT to add.
	 */
	private List<SchoolCourseTime> sctToAdd;
	/**
	 * List of SCT to remove
	 */
	private List<SchoolCourseTime> sctToRemove;
	
	/**
	 * Course body from the latest successful POST or PUT. Null means no request returned one, and
	 * the final step then reports the local course instead of fetching it.
	 */
	@Nullable
	private SchoolCourse lastReturnedSchoolCourse = null;
	
	/**
	 * Error code of the latest SCT PUT; -1 stops the request chain. It starts at 200 so that a
	 * sync which sends no request does not read as failed.
	 */
	private int lastReturnedErrorCode = 200;
	
	/**
	 * Set when the course is gone locally and only SCT removals remain, so the course is removed from the time table.
	 */
	private boolean leaveCourseSocialGroup = false;
	
	public SyncProcedureSchoolCourseCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase scheduleDatabase, int localResourceId) {
		super(wsApiBridge, scheduleDatabase, 2, localResourceId);
	}
	
	/**
	 * Builds fresh per-calendar maps from the pending lists. The maps are consumed as requests
	 * succeed, while the lists stay whole for syncSuccessRun and syncFailedRun.
	 */
	private void performSyncOnWSForSchoolCourseTimes(final Callback<SchoolCourse> _callback) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - syncing SCT");
		performSyncOnWSForSchoolCourseTimes(sctListToMap(this.sctToAdd), sctListToMap(this.sctToRemove), _callback);
	}
	
	/**
	 * Sends at most one request per call and recurses from its callback: first each removal group,
	 * then each addition group, then the final result. Example: removals {5: [a, b]} and additions
	 * {5: [c], 7: [d]} give a removal PUT for calendar 5, two addition PUTs and then a fetch of
	 * the full course.
	 */
	private void performSyncOnWSForSchoolCourseTimes(final Map<Integer, List<SchoolCourseTime>> _sctToAddMap, final Map<Integer, List<SchoolCourseTime>> _sctToRemoveMap, final Callback<SchoolCourse> _callback) {
		if (_sctToRemoveMap.isEmpty() == false) {
			// HashMap key order is unspecified, so groups go out in no set order; only removals
			// before additions is fixed.
			Integer calendarId = (Integer) _sctToRemoveMap.keySet().toArray()[0];
			// Removing the entry shrinks the map, and that is what ends the recursion.
			List<SchoolCourseTime> values = _sctToRemoveMap.remove(calendarId);
			
			List<Integer> sctIdsToRemove = new ArrayList<>();
			for (SchoolCourseTime sct : values) {
				sctIdsToRemove.add(sct.id);
			}
			
			final PutRequestCallBack<SchoolCourse> callbackToUse = new PutRequestCallBack<SchoolCourse>() {
				
				@Override
				public void requestResult(SchoolCourse _result, int _errorCode, String _errorDescription) {
					lastReturnedErrorCode = _errorCode;
					// A -1 code ends the chain: the remaining groups are not sent and the sync
					// reports null.
					if (_errorCode == -1) {
						_callback.result(null);
					} else {
						lastReturnedSchoolCourse = _result;
						if (_result != null) {
							// Later requests target the course ID that the WS returned.
							wsResourceId = _result.id;
						}
						performSyncOnWSForSchoolCourseTimes(_sctToAddMap, _sctToRemoveMap, _callback);
					}
				}
			};
			// Uses the remove-from-time-table call only for the last removal group of a course
			// gone locally with no additions; earlier groups remove the listed times. Example:
			// removals for calendars 5 and 7, with 5 taken first, send removeTimes for 5 and
			// removeFromTimeTable for 7.
			if (_sctToRemoveMap.isEmpty() && this.leaveCourseSocialGroup) {
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing all SCT for calendar ID " + calendarId);
				this.wsApiBridge.putSchoolCourseRemoveFromTimeTable(calendarId, this.wsResourceId, callbackToUse);
			} else {
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing some SCTs for calendar ID " + calendarId + " : " + sctIdsToRemove);
				this.wsApiBridge.putSchoolCourseRemoveTimes(calendarId, this.wsResourceId, sctIdsToRemove, callbackToUse);
			}
		} else if (_sctToAddMap.isEmpty() == false) {
			Integer calendarId = (Integer) _sctToAddMap.keySet().toArray()[0];
			List<SchoolCourseTime> values = _sctToAddMap.remove(calendarId);
			
			if (values.isEmpty()) {
				return;
			}
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - adding SCT for calendar ID " + calendarId);
			this.wsApiBridge.putSchoolCourseAddTimes(calendarId, this.wsResourceId, values, new PutRequestCallBack<SchoolCourse>() {
				@Override
				public void requestResult(SchoolCourse _result, int _errorCode, String _errorDescription) {
					lastReturnedErrorCode = _errorCode;
					if (_errorCode == -1) {
						_callback.result(null);
					} else {
						lastReturnedSchoolCourse = _result;
						if (_result != null) {
							wsResourceId = _result.id;
						}
						performSyncOnWSForSchoolCourseTimes(_sctToAddMap, _sctToRemoveMap, _callback);
					}
				}
			});
		} else {
			// All groups have been sent; what follows picks the value to report.
			final SchoolCourse courseToReturn;
			
			if (this.lastReturnedErrorCode == -1) {
				courseToReturn = null;
			} else if (this.lastReturnedSchoolCourse == null) {
				// No request returned a course, as with an existing course that had nothing to
				// send, so the local copy is reported.
				courseToReturn = this.initialResource;
			} else if (this.initialResource != null) {
				// The course still exists locally, so its full object is fetched to get the
				// complete time list after all changes.
				this.wsApiBridge.getSchoolCoursesByIdFullObject(this.lastReturnedSchoolCourse.id, new GetRequestCallBack<SchoolCourse>() {
					
					@Override
					public void requestResult(final SchoolCourse _result, int _errorCode, String _errorDescription) {
						// A 200 with no body is treated as a course with no times, so the local
						// copy is returned with its times cleared. Any other outcome passes the
						// fetch result on, which is null on failure.
						if ((_errorCode == 200) && (_result == null)) {
							initialResource.time_info.clear();
							_callback.result(initialResource);
						} else {
							_callback.result(_result);
						}
					}
				});
				// The callback fires from the fetch, so the shared call below must be skipped.
				return;
			} else {
				courseToReturn = this.lastReturnedSchoolCourse;
			}
			
			
			// We're done with everything
			_callback.result(courseToReturn);
		}
	}
	
	/**
	 * Groups times by calendar ID, keying null calendars under 0 and keeping list order. Example:
	 * [a(5), b(null), c(5)] gives {5: [a, c], 0: [b]}, so no group is ever empty.
	 */
	private static HashMap<Integer, List<SchoolCourseTime>> sctListToMap(List<SchoolCourseTime> _list) {
		HashMap<Integer, List<SchoolCourseTime>> map = new HashMap<>();
		
		for (SchoolCourseTime sct : _list) {
			int calId = (sct.calendar_id == null ? 0 : sct.calendar_id);
			List<SchoolCourseTime> list = map.get(calId);
			if (list == null) {
				list = new ArrayList<>();
				map.put(calId, list);
			}
			list.add(sct);
		}
		return map;
	}
	
	/**
	 * Updates calendar IDs (that were previously set as negative) of SCTs with the corresponding WS IDs
	 */
	private void updateSCTCalendarIds(Map<Integer, UserCalendar> _cache, List<SchoolCourseTime> _sctList) {
		// Rewrites the objects in place, so the pending lists carry WS calendar IDs from here on.
		// A calendar that is not found keeps its negative ID. Its null is cached, but get cannot
		// tell a cached null from an absent key, so the calendar is looked up again each time.
		for (SchoolCourseTime sct : _sctList) {
			if (sct.calendar_id != null && sct.calendar_id < 0) {
				UserCalendar userCalendar = _cache.get(sct.calendar_id);
				if (userCalendar == null) {
					userCalendar = this.dataBase.getUserCalendarRun(sct.calendar_id);
					_cache.put(sct.calendar_id, userCalendar);
				}
				if (userCalendar != null) {
					sct.calendar_id = userCalendar.id;
				}
			}
		}
	}
	
	@Override
	protected SchoolCourse getResourceFromDBRun(int _localResourceId) {
		SchoolCourse sc = this.dataBase.getSchoolCourseRun(_localResourceId);
		
		// Course deleted locally, so pending changes are read under the local ID only.
		if (sc == null) {
			this.sctToAdd = this.dataBase.getSyncAddSCTRun(_localResourceId);
			this.sctToRemove = this.dataBase.getSyncRemoveSCTRun(_localResourceId);
		} else {
			// Initialize using the DB
			this.sctToAdd = new ArrayList<>();
			this.sctToRemove = new ArrayList<>();
			// Pending rows may be filed under either the local ID or the WS ID. When the two
			// differ, both are read: local_id 4 and id 812 give four reads merged into two lists.
			if (sc.local_id == sc.id) {
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(sc.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(sc.local_id));
			} else {
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(sc.local_id));
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(sc.id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(sc.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(sc.id));
			}
		}
		
		HashMap<Integer, UserCalendar> cache = new HashMap<>();
		
		// Replace negative local calendar IDs with WS calendar IDs
		updateSCTCalendarIds(cache, this.sctToAdd);
		updateSCTCalendarIds(cache, this.sctToRemove);
		
		// Logic to determine if we need to leave course social group in some cases -------
		this.leaveCourseSocialGroup = (sc == null) && this.sctToAdd.isEmpty() && (this.sctToRemove.isEmpty() == false);
		// --------------------------------------------------------------------------------
		
		
		this.dataBase.removeSyncSCTsRun(this.sctToAdd, this.sctToRemove);
		// The pending rows read above were already cleared from the database, and syncFailedRun
		// restores them from these fields. Returns null when the course is gone locally.
		return sc;
	}
	
	@Override
	protected int getResourceWSID(SchoolCourse _resource) {
		if (_resource == null) {
			return 0;
		}
		return _resource.id;
	}
	
	@Override
	protected void performCheckWSForExistingResource(final SchoolCourse _resource, final Callback<Boolean> _callback) {
		if (_resource == null) {
			_callback.result(false);
			return;
		}
		
		// A non-zero WS ID is taken as existing without asking the WS.
		if (_resource.id != 0) {
			_callback.result(true);
			return;
		}
		
		this.wsApiBridge.getSchoolCoursesByName(_resource.course_code, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourse> _result) {
				if (_result == null) {
					_callback.result(null);
				} else if (_result.resourcesList.isEmpty()) {
					_callback.result(false);
				} else {
					SchoolCourse schoolCourseOnWS = _result.resourcesList.get(0);
					// Only the first search result is checked, and only an exact code match
					// counts; its ID then becomes the target of the SCT requests.
					if (schoolCourseOnWS.course_code.equals(_resource.course_code)) {
						wsResourceId = schoolCourseOnWS.id;
						_callback.result(true);
					} else {
						_callback.result(false);
					}
				}
			}
		});
	}
	
	@Override
	protected void performSyncOnWS(SchoolCourse _resource, boolean _existsOnWS, final Callback<SchoolCourse> _callback) {
		if (_existsOnWS) {
			performSyncOnWSForSchoolCourseTimes(_callback);
		} else {
			final PostRequestCallBack<SchoolCourse> callbackToUse = new PostRequestCallBack<SchoolCourse>() {
				@Override
				public void requestResult(SchoolCourse _result, int _errorCode, String _errorDescription) {
					// A failed POST ends the sync with null before any SCT request is sent.
					if (_result == null) {
						_callback.result(null);
					} else {
						lastReturnedSchoolCourse = _result;
						
						wsResourceId = _result.id;
						performSyncOnWSForSchoolCourseTimes(_callback);
					}
				}
			};
			
			this.wsApiBridge.postSchoolCourse(_resource.course_code, _resource.course_name, "", callbackToUse);
		}
	}
	
	@Override
	protected void syncSuccessRun(SchoolCourse _result, boolean _existsOnWS) {
		_result.local_id = this.localResourceId;
		
		//get initial sc using same local id
		SchoolCourse originalSC = this.dataBase.getSchoolCourseRun(this.localResourceId);
		
		//update based on sctToAdd and initial sc list
		for (SchoolCourseTime sct : _result.time_info) {
			sct.school_course_id = this.localResourceId;
			for (SchoolCourseTime oldSCT : this.sctToAdd) {
				// Matching ignores IDs, so a returned time adopts the local ID of an equal pending
				// addition. A match in the stored course is checked second and wins.
				if (SchoolCourseTime.sctEqualsExceptIds(sct, oldSCT)) {
					sct.local_id = oldSCT.local_id;
				}
			}
			
			if (originalSC != null) {
				for (SchoolCourseTime oldSCT : originalSC.time_info) {
					if (SchoolCourseTime.sctEqualsExceptIds(sct, oldSCT)) {
						sct.local_id = oldSCT.local_id;
					}
				}
			}
		}
		
		// Replace WS calendar IDs with local calendar IDs
		Map<Integer, UserCalendar> wsIdToUserCalendarCache = new HashMap<>();
		// Returned times whose WS calendar is not found locally keep the WS ID, and null calendar
		// IDs stay null.
		for (SchoolCourseTime sct : _result.time_info) {
			sct.school_course_id = this.localResourceId;
			if (sct.calendar_id == null) {
				continue;
			}
			
			UserCalendar userCal = wsIdToUserCalendarCache.get(sct.calendar_id);
			if (userCal == null) {
				userCal = this.dataBase.getUserCalendarByWSIDRun(sct.calendar_id);
				wsIdToUserCalendarCache.put(sct.calendar_id, userCal);
			}
			if (userCal != null) {
				sct.calendar_id = userCal.local_id;
			}
		}
		
		// Runs only for a course that already existed. The pending rows now in the database are
		// those getResourceFromDBRun did not clear, and the saved course is adjusted to show them.
		if (_existsOnWS) {
			List<SchoolCourseTime> syncAddSCTIds = this.dataBase.getSyncAddSCTRun(this.localResourceId);
			List<SchoolCourseTime> syncRemoveSCTIds = this.dataBase.getSyncRemoveSCTRun(this.localResourceId);
			
			//Remove the SCT that we found in the removed list
			for (SchoolCourseTime sctToRemove : syncRemoveSCTIds) {
				// Walks backwards so that removing by index does not skip the next entry. The
				// removed time's WS ID is copied into the pending removal, which is then stored
				// again so a later sync can send it.
				for (int i = _result.time_info.size() - 1; i >= 0; --i) {
					
					SchoolCourseTime oldSCT = _result.time_info.get(i);
					if (SchoolCourseTime.sctEqualsExceptIds(oldSCT, sctToRemove)) {
						_result.time_info.remove(i);
						sctToRemove.id = oldSCT.id;
					}
				}
			}
			
			//Add pending SCT that are missing from the result
			for (int i = 0; i < syncAddSCTIds.size(); i++) {
				SchoolCourseTime sctToAdd = syncAddSCTIds.get(i);
				boolean found = false;
				for (SchoolCourseTime oldSCT : _result.time_info) {
					if (SchoolCourseTime.sctEqualsExceptIds(oldSCT, sctToAdd)) {
						found = true;
						break;
					}
				}
				// Pending additions appear in the saved course but stay pending in the database.
				if (found == false) {
					_result.time_info.add(sctToAdd);
				}
			}
			
			//store the pending removals back with their updated IDs
			this.dataBase.addSyncSCTsRun(new ArrayList<SchoolCourseTime>(), syncRemoveSCTIds);
		}
		
		//add or update SC
		this.dataBase.addOrUpdateSchoolCourseRun(_result);
		
		this.dataBase.invalidateCache();
	}
	
	/**
	 * Restores every pending row cleared by getResourceFromDBRun. This includes groups already
	 * sent before a failure, and their calendar IDs have already been rewritten to WS IDs.
	 */
	@Override
	protected void syncFailedRun() {
		//add SCT back to list
		this.dataBase.addSyncSCTsRun(this.sctToAdd, this.sctToRemove);
	}
	
}
