/*
 * Gathers the parameters for reading form responses. A response id and a range go in the path, and
 * three integer query params carry the completion condition, the form status and
 * insert_if_appropriate_form_id. The base class takes them through the two hooks.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.jalladex.studentlifemobileapi.resource.FormResponse;

import java.util.List;

/**
 * Form responses: one by id, or a range of the user's completed responses
 */
public class FormResponseGetRequestParamSet extends AbstractGetRequestParamSet<FormResponse> {

	/**
	 * The id form and the range form share the path list, with the id first; the class does not
	 * check that only one is set.
	 */
	public final HTTPRequestPathIntegerParam response_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam completion_condition = new HTTPRequestQueryStringIntegerParam("completion_condition");
	public final HTTPRequestQueryStringIntegerParam form_status = new HTTPRequestQueryStringIntegerParam("form_status");
	/**
	 * The only query param here that names another object; its effect is not decided in this
	 * class.
	 */
	public final HTTPRequestQueryStringIntegerParam insert_if_appropriate_form_id = new HTTPRequestQueryStringIntegerParam("insert_if_appropriate_form_id");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.response_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.completion_condition);
		paramsList.add(this.form_status);
		paramsList.add(this.insert_if_appropriate_form_id);
	}
}
