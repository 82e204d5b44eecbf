/*
 * Holds the params of a GET request for the user's notifications: a school id and a page size in
 * the query string, and no path params of its own, since only the query string hook is overridden.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Notifications of the user, one page of the given size (the next page is given in the Link header)
 */
public class UserNotificationGetRequestParamSet extends AbstractGetRequestParamSet<UserNotification> {

	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringIntegerParam pagination = new HTTPRequestQueryStringIntegerParam("pagination");

	public UserNotificationGetRequestParamSet(@Nullable Integer schoolIdForNSRequest) {
		this.school_id.setValue(schoolIdForNSRequest);
		// A null school id leaves school_id unset and nsRequest false; a value such as 4 gives
		// &school_id=4 and nsRequest true.
		this.nsRequest = (schoolIdForNSRequest != null);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.pagination);
	}
}
