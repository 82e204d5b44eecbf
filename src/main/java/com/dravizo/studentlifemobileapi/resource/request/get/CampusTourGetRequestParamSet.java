/*
 * Prepares a GET for campus tours, naming one tour id or a start-end range in the path, with
 * school_id as the only query param. The constructor sets just the inherited nsRequest flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Campus tours: one by id or a range of a school's tours
 */
public class CampusTourGetRequestParamSet extends AbstractGetRequestParamSet<CampusTour> {

	/**
	 * Both path params are public and always added, campus_tour_id before start_end; there is no
	 * check that only one of them is set.
	 */
	public final HTTPRequestPathIntegerParam campus_tour_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");

	public CampusTourGetRequestParamSet(boolean nsRequest) {
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.campus_tour_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
	}
}
