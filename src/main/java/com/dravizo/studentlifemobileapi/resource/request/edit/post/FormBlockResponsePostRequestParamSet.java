/*
 * Builds the POST that creates FormBlockResponse records. It sends one form id and an array of
 * block responses that the caller assembles.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;

import java.util.List;

/**
 * Sends the responses given to blocks of a form
 */
public class FormBlockResponsePostRequestParamSet extends AbstractPostRequestParamSet<FormBlockResponse> {

	public final HTTPRequestEditIntegerParam form_id = new HTTPRequestEditIntegerParam("form_id");
	/**
	 * Each item is appended by the caller, for example as a JSONObject through addJSONObject.
	 */
	public final HTTPRequestEditArrayParam form_block_response_list = new HTTPRequestEditArrayParam("form_block_response_list");

	/**
	 * Body order is the form id, then the response list.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.form_id);
		paramsList.add(this.form_block_response_list);
	}
}
