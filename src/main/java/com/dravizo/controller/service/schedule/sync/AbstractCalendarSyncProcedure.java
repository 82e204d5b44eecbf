/*
 * Fetches the current user's calendars from the WS in pages of CALENDAR_QUERY_SIZE and gives
 * subclasses a list of the ones a filter accepts. A page shorter than the page size ends the scan.
 * A full page triggers a request for the next page. A null page ends the scan with a null result
 * and drops any matches already gathered. The create and merge calendar procedures use this lookup
 * to search the WS.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractCalendarSyncProcedure<T extends AbstractResource, R> extends SyncProcedure<T, R> {
	
	private static final int CALENDAR_QUERY_SIZE = 100;
	
	AbstractCalendarSyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase scheduleDatabase, int localResourceId) {
		super(wsApiBridge, scheduleDatabase, 0, localResourceId);
	}
	
	/**
	 * Predicate applied to each calendar on every fetched page; subclasses supply it as an
	 * anonymous class that captures the local calendar to compare against.
	 */
	abstract static class UserCalendarWSFilter {
		/**
		 * @return <tt>true</tt> if the user calendar on the WS matches the filter
		 */
		protected abstract boolean isMatching(UserCalendar userCalendarOnWS);
		
	}
	
	final void getUserCalendarsFromWSMatchingFilters(UserCalendarWSFilter _filter, Callback<List<UserCalendar>> _callback) {
		final List<UserCalendar> res = new ArrayList<>();
		// Kept in a one-element array because the anonymous callback below must update it, and it
		// can only capture effectively final locals.
		final int[] queryStartIndex = new int[] {1}; // Used to handle queries with more than CALENDAR_QUERY_SIZE resources
		
		GetRequestCallBack<ResourcesListResource<UserCalendar>> o = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> _result) {
				// A failed page request ends the whole scan with null, even when earlier pages
				// already matched.
				if (_result == null) {
					_callback.result(null);
					return;
				}
				
				for (UserCalendar userCalendarOnWS : _result.resourcesList) {
					if (_filter.isMatching(userCalendarOnWS)) {
						res.add(userCalendarOnWS);
					}
				}
				
				
				// If 100 or more calendars are returned by the query, we'll need to call the query again
				if (_result.resourcesList.size() < CALENDAR_QUERY_SIZE) {
					_callback.result(res);
				} else {
					// Example: the first request asks for 1 to 101. A full page of 100 moves the
					// start to 101 and asks for 101 to 201. If that page holds 37 calendars, the
					// scan ends. Exactly 100 calendars in total cost one extra request that
					// returns an empty page.
					queryStartIndex[0] += CALENDAR_QUERY_SIZE;
					// Passes this same callback again, so matches from every page collect in res,
					// and the chain ends only on a short page or a failure.
					wsApiBridge.getCurrentUserCalendars(queryStartIndex[0], queryStartIndex[0] + CALENDAR_QUERY_SIZE, this);
				}
			}
		};
		wsApiBridge.getCurrentUserCalendars(queryStartIndex[0], queryStartIndex[0] + CALENDAR_QUERY_SIZE, o);
	}
}
