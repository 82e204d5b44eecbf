/*
 * Describes the query-string parameters of a GET request for an AppConfiguration: a service status
 * flag, a client id, a school id and a school persona id, all integers. None of them gets a value
 * in the constructor, so callers set them through the public fields. The only state fixed at
 * construction is the nsRequest flag passed in.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class AppConfigurationGetRequestParamSet extends AbstractGetRequestParamSet<AppConfiguration> {
	
	// query strings parameters (or URL parameters)
	public final HTTPRequestQueryStringIntegerParam with_service_status;
	public final HTTPRequestQueryStringIntegerParam client_id;
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringIntegerParam school_persona_id;
	

	/**
	 * AppConfigurationGetRequestParamSet constructor
	 * @param isNSRequest
	 */
	public AppConfigurationGetRequestParamSet(boolean isNSRequest) {
		this.with_service_status = new HTTPRequestQueryStringIntegerParam("with_service_status");
		this.client_id = new HTTPRequestQueryStringIntegerParam("client_id");
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.school_persona_id = new HTTPRequestQueryStringIntegerParam("school_persona_id");
		
		// Copies the caller's choice straight into nsRequest. Unlike the school-based param sets,
		// it is not derived from any parameter value.
		this.nsRequest = isNSRequest;
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no path parameters for this param set
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Adds all four query parameters in declaration order without calling the superclass
		// version.
		list.add(this.with_service_status);
		list.add(this.client_id);
		list.add(this.school_id);
		list.add(this.school_persona_id);
	}
}
