/*
 * Holds the params of a GET request for user events: an event id or a start-end range in the path,
 * and a calendar id, two integer flags and start and end bounds in the query string. One
 * constructor leaves nsRequest at the base class default; the other sets it from a boolean, unlike
 * the classes that derive it from a school id.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringLongParam;

import java.util.List;

/**
 * User events: one by id or a range, filtered by calendar, time range and attendance
 */
public class UserEventGetRequestParamSet extends AbstractGetRequestParamSet<UserEvent> {

	public final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	/**
	 * This list range in the path is separate from the start and end query params below.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
	public final HTTPRequestQueryStringIntegerParam no_feedback_only = new HTTPRequestQueryStringIntegerParam("no_feedback_only");
	/**
	 * Long valued, so numbers past the Integer range such as 1500000000000 fit and are sent as
	 * &start=1500000000000.
	 */
	public final HTTPRequestQueryStringLongParam start = new HTTPRequestQueryStringLongParam("start");
	public final HTTPRequestQueryStringLongParam end = new HTTPRequestQueryStringLongParam("end");

	public UserEventGetRequestParamSet() {
	}

	public UserEventGetRequestParamSet(boolean nsRequest) {
		// No school id is involved; the caller chooses nsRequest directly.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.event_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.calendar_id);
		paramsList.add(this.verified_attended_only);
		paramsList.add(this.no_feedback_only);
		paramsList.add(this.start);
		paramsList.add(this.end);
	}
}
