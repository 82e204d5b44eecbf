/*
 * Builds the attendance summary list for one school calendar from two chained webservice requests.
 * The calendar is fetched by id first, only to get its name, then the user's attended events for
 * that calendar are fetched. wsResponseToListContent sorts the events so the latest check-in comes
 * first and puts a day header String before each run of events from the same day. It also places a
 * Long total of attended time at the front when any event has a duration. The callback gets the
 * (name, list) pair, or null if either request returned null.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolCalendarAttendanceSummarySubPage extends AbstractAttendanceSummarySubPage {
	
	private final int schoolCalendarId;
	
	
	public SchoolCalendarAttendanceSummarySubPage(@NonNull MainView mainView, int schoolCalendarId) {
		super(mainView);
		this.schoolCalendarId = schoolCalendarId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDAR_ATTENDANCE_SUMMARY;
	}
	
	@Override
	protected void getContentImpl(final Callback<Tuple2NN<String, List<Object>>> callback) {
		//get calendar name
		this.controller.getWebserviceAPISubController().getUserCalendarFromId(this.schoolCalendarId,
				new GetRequestCallBack<UserCalendar>(){
			
			@Override
			protected void requestResult(@Nullable final UserCalendar userCalendar) {
				
				// A null calendar ends the chain here, so the events request is never sent.
				if(userCalendar == null){
					callback.result(null); //error
				} else{
					//get attended events from webservice
					SchoolCalendarAttendanceSummarySubPage.this.controller.getWebserviceAPISubController().getAllAttendedUserEventsForCalendar(SchoolCalendarAttendanceSummarySubPage.this.schoolCalendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>(){
						@Override
						protected void requestResult(ResourcesListResource<UserEvent> resourcesListResource) {
							// userCalendar is captured from the enclosing callback; if the events
							// request returned null, wsResponseToListContent returns null and that
							// error is passed straight through.
							callback.result(wsResponseToListContent(userCalendar.name, resourcesListResource));
						}
					});
				}
				
			}
		});
	}
	
	
	@Nullable
	private Tuple2NN<String, List<Object>> wsResponseToListContent(@NonNull String schoolCalendarName, @Nullable ResourcesListResource<UserEvent> resource) {
		if(resource == null){
			return null; //error
		}
		
		//sort events by check in time
		//most recent event appears first
		Collections.sort(resource.resourcesList, EVENTS_MOST_RECENT_CHECKIN_COMPARATOR);
		
		//add day headers to list
		final List<Object> listContent = new ArrayList<>();
		// Null until the first event, which forces a header before the first row.
		Day previousItemDay = null;
		long totalAttendedTimeMS = 0;
		// Stays false when no event has a duration, so no total entry is added, not even a zero.
		boolean totalAttendedTimeMSDisplayed = false;
		for(UserEvent ue : resource.resourcesList){
			
			// check_in_time_epoch is scaled by 1000 here and on the next header line, because
			// fromEpochMillis takes milliseconds.
			Day itemDay = new Day(ue.check_in_time_epoch * 1000);
			
			//add day header if never added or day changed
			if(previousItemDay == null || !(previousItemDay.equals(itemDay))){
				listContent.add(RETimeFormatter.calendarDayHeaderToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(ue.check_in_time_epoch * 1000)));
			}
			if(UIBAttendanceTimeSpent.hasAttendanceDuration(ue)){
				totalAttendedTimeMS = totalAttendedTimeMS + UIBAttendanceTimeSpent.calculateEntryAttendedTime(ue);
				totalAttendedTimeMSDisplayed = true;
			}
			
			previousItemDay = itemDay;
			listContent.add(ue);
		}
		
		if(totalAttendedTimeMSDisplayed){
			// The total is inserted at index 0, so it sits above the first day header.
			listContent.add(0, Long.valueOf(totalAttendedTimeMS));
		}
		
		return new Tuple2NN<>(schoolCalendarName, listContent);
	}
	
	/**
	 * Orders by check_in_time_epoch descending by subtracting s1 from s2. The long difference is
	 * narrowed to int.
	 */
	private static final Comparator<UserEvent> EVENTS_MOST_RECENT_CHECKIN_COMPARATOR = new Comparator<UserEvent>(){
		
		@Override
		public int compare(UserEvent s1, UserEvent s2) {
			return (int)(s2.check_in_time_epoch - s1.check_in_time_epoch);
		}
	};
	
}
