/*
 * Defines the parameters for reading a school's personas: a range in the path and a school id in
 * the query string. Among these sets, it alone also overrides the authentication type the base
 * class reports.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Personas of a school, by range (asked before login, so token authenticated)
 */
public class SchoolPersonaGetRequestParamSet extends AbstractGetRequestParamSet<SchoolPersona> {

	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
	}

	/**
	 * Always returns TOKEN, whatever the fields hold, so any code that asks this set how to
	 * authenticate gets token authentication.
	 */
	@Override
	public RequiredAuthenticationType getAuthenticationType() {
		return RequiredAuthenticationType.TOKEN;
	}
}
