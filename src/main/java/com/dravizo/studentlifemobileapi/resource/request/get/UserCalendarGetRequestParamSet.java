/*
 * Holds the params of a GET request for user calendars: a calendar id or a start-end range in the
 * path, and a browse flag, a school id and a types list in the query string. The no-argument
 * constructor leaves school_id unset and nsRequest at the base class default; the other derives
 * nsRequest from the given school id.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * User calendars: one by id or a range, filtered by calendar types (comma separated)
 */
public class UserCalendarGetRequestParamSet extends AbstractGetRequestParamSet<UserCalendar> {

	public final HTTPRequestPathIntegerParam calendar_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam browse_calendars = new HTTPRequestQueryStringIntegerParam("browse_calendars");
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	/**
	 * A string so that it can carry a comma separated list; the encoder escapes the comma, so 1,3
	 * is sent as &types=1%2C3.
	 */
	public final HTTPRequestQueryStringStringParam types = new HTTPRequestQueryStringStringParam("types");

	public UserCalendarGetRequestParamSet() {
	}

	public UserCalendarGetRequestParamSet(@Nullable Integer schoolIdForNSRequest) {
		this.school_id.setValue(schoolIdForNSRequest);
		// A null id leaves school_id unset and sets nsRequest to false; a non-null id sets it to
		// true.
		this.nsRequest = (schoolIdForNSRequest != null);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.calendar_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.browse_calendars);
		paramsList.add(this.school_id);
		paramsList.add(this.types);
	}
}
