/*
 * Describes a GET request for CampusServiceProvider resources, filtered only through three integer
 * query-string parameters: a campus service id and two flags for providers that need feedback or
 * are verified as attended. The constructor sets no values and does not touch nsRequest.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CampusServiceProviderGetRequestParamSet extends AbstractGetRequestParamSet<CampusServiceProvider> {
	
	//query string parameters
	public final HTTPRequestQueryStringIntegerParam campus_service_id;
	/**
	 * These are integer flags, not booleans. The constructor gives them only their query keys.
	 */
	public final HTTPRequestQueryStringIntegerParam need_feedback_only;
	public final HTTPRequestQueryStringIntegerParam verified_attended_only; //get CampusServiceProviders by campus service_id, need feedback, have attended
	
	/**
	 * CampusServiceProviderGetRequestParamSet constructor
	 */
	public CampusServiceProviderGetRequestParamSet(){
		// None of the three values is set here, so every filter stays optional for the caller.
		this.campus_service_id = new HTTPRequestQueryStringIntegerParam("campus_service_id");
		this.need_feedback_only = new HTTPRequestQueryStringIntegerParam("need_feedback_only");
		this.verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no path parameters
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// The superclass entries are added first, then the three filters in declaration order.
		super.fillListWithRequestQueryStringParams(list);
		list.add(this.campus_service_id);
		list.add(this.need_feedback_only);
		list.add(this.verified_attended_only);
	}
}
