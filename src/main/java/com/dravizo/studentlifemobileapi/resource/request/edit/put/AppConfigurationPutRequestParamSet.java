/*
 * Describes the parameters of a PUT request for an AppConfiguration: a lang query-string parameter
 * plus six edit parameters covering school, school group, two password reset flags, a verification
 * email request and an email. The constructor creates each parameter with only its name, so
 * callers set values on the public fields before the request is built. The request declares TOKEN
 * authentication and supplies no path parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class AppConfigurationPutRequestParamSet extends AbstractPutRequestParamSet<AppConfiguration> {


	// query strings parameters (or URL parameters)
	public final HTTPRequestQueryStringStringParam lang;
	

	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditIntegerParam school_group_id;
	public final HTTPRequestEditIntegerParam reset_password;
	public final HTTPRequestEditIntegerParam force_reset_password;
	public final HTTPRequestEditIntegerParam request_verification_email;
	public final HTTPRequestEditStringParam email;
	
	/**
	 * AppConfigurationPutRequestParamSet constructor
	 */
	public AppConfigurationPutRequestParamSet(){
		// Lang is sent in the query string rather than among the edit parameters, so it goes into
		// the query list through its own fill override.
		this.lang = new HTTPRequestQueryStringStringParam("lang");
		
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.school_group_id = new HTTPRequestEditIntegerParam("school_group_id");
		this.reset_password = new HTTPRequestEditIntegerParam("reset_password");
		this.force_reset_password = new HTTPRequestEditIntegerParam("force_reset_password");
		this.request_verification_email = new HTTPRequestEditIntegerParam("request_verification_email");
		this.email = new HTTPRequestEditStringParam("email");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
		// Adds the six edit parameters in declaration order. The reset and verification flags are
		// integer parameters, not booleans.
		list.add(this.school_id);
		list.add(this.school_group_id);
        list.add(this.reset_password);
		list.add(this.force_reset_password);
		list.add(this.request_verification_email);
		list.add(this.email);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no URL parameters for this param set
	}
	
	/**
	 * Adds only lang and does not call the superclass version.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		list.add(this.lang);
	}

	/**
	 * Returns TOKEN whatever values the parameters hold.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
}
