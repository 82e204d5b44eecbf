/*
 * Defines the parameters for reading forms: a form id in the path and, in the query string, a form
 * seed and a completion condition, both integers. The two hooks register these fields with the
 * base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.jalladex.studentlifemobileapi.resource.Form;

import java.util.List;

/**
 * Forms: one by id, or the forms the user completed
 */
public class FormGetRequestParamSet extends AbstractGetRequestParamSet<Form> {

	/**
	 * Unlike the integer ids in the other sets, the form id is a string path param, so a value
	 * that is not a number can be placed in the path.
	 */
	public final HTTPRequestPathStringParam form_id = new HTTPRequestPathStringParam();
	public final HTTPRequestQueryStringIntegerParam form_seed = new HTTPRequestQueryStringIntegerParam("form_seed");
	public final HTTPRequestQueryStringIntegerParam completion_condition = new HTTPRequestQueryStringIntegerParam("completion_condition");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.form_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.form_seed);
		paramsList.add(this.completion_condition);
	}
}
