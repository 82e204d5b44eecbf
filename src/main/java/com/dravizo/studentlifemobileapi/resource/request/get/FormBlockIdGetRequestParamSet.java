/*
 * Carries the query params for asking which block follows another. They are the form id, the id of
 * the previous block, and two strings describing the response to it. No path params are declared,
 * so the whole request is described by the query string hook.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.FormBlockId;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * The next block of a form after a block, from the response given to it
 */
public class FormBlockIdGetRequestParamSet extends AbstractGetRequestParamSet<FormBlockId> {

	public final HTTPRequestQueryStringIntegerParam form_id = new HTTPRequestQueryStringIntegerParam("form_id");
	public final HTTPRequestQueryStringIntegerParam previous_form_block_id = new HTTPRequestQueryStringIntegerParam("previous_form_block_id");
	/**
	 * Both response fields are plain strings, so any encoding of the answer or of the content ids
	 * is the caller's job.
	 */
	public final HTTPRequestQueryStringStringParam response_data = new HTTPRequestQueryStringStringParam("response_data");
	public final HTTPRequestQueryStringStringParam response_form_block_content_ids = new HTTPRequestQueryStringStringParam("response_form_block_content_ids");

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.form_id);
		paramsList.add(this.previous_form_block_id);
		paramsList.add(this.response_data);
		paramsList.add(this.response_form_block_content_ids);
	}
}
