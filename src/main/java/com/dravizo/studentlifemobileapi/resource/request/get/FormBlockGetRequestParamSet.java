/*
 * Keeps one query param, the integer form_id, for reading the blocks of a form. It has no path
 * param of its own, so only the query string hook is overridden.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.jalladex.studentlifemobileapi.resource.FormBlock;

import java.util.List;

/**
 * The blocks of a form
 */
public class FormBlockGetRequestParamSet extends AbstractGetRequestParamSet<FormBlock> {

	public final HTTPRequestQueryStringIntegerParam form_id = new HTTPRequestQueryStringIntegerParam("form_id");

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.form_id);
	}
}
