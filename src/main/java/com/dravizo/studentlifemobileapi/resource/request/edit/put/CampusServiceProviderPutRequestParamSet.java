/*
 * Describes a PUT on one campus service provider: the provider id goes into the request path, and
 * the rating and check-in fields go into the body. The inherited AbstractPutRequestParamSet wraps
 * fillListWithRequestEditParams in a SimpleBodyContentPrinter and counts status 200 as success. No
 * constructor is declared, so the caller fills service_provider_id as well as whichever body
 * fields it needs.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Rates or checks in a campus service provider
 */
public class CampusServiceProviderPutRequestParamSet extends AbstractPutRequestParamSet<CampusServiceProvider> {

	/**
	 * Public and filled only by the caller. The other PUT sets here set their path id in the
	 * constructor instead.
	 */
	public final HTTPRequestPathIntegerParam service_provider_id = new HTTPRequestPathIntegerParam();
	/**
	 * Integer body params. Their keys are the strings passed in, independent of the field names.
	 */
	public final HTTPRequestEditIntegerParam verified_checkin_id = new HTTPRequestEditIntegerParam("verified_checkin_id");
	public final HTTPRequestEditIntegerParam user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
	public final HTTPRequestEditIntegerParam checkin_verification_method = new HTTPRequestEditIntegerParam("checkin_verification_method");
	public final HTTPRequestEditStringParam user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
	public final HTTPRequestEditStringParam checkin_verification_data = new HTTPRequestEditStringParam("checkin_verification_data");

	/**
	 * The provider id is the only path param, added in place of the base version, which adds none.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.service_provider_id);
	}

	/**
	 * Body params in the order the printer receives them: the three integers first, then the two
	 * strings.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.verified_checkin_id);
		paramsList.add(this.user_rating_percent);
		paramsList.add(this.checkin_verification_method);
		paramsList.add(this.user_feedback_text);
		paramsList.add(this.checkin_verification_data);
	}
}
