/*
 * Builds the POST that creates a FormResponse; its body holds a single field, the form id.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.jalladex.studentlifemobileapi.resource.FormResponse;

import java.util.List;

/**
 * Starts a response to a form
 */
public class FormResponsePostRequestParamSet extends AbstractPostRequestParamSet<FormResponse> {

	/**
	 * Public and null until the caller sets it.
	 */
	public final HTTPRequestEditIntegerParam form_id = new HTTPRequestEditIntegerParam("form_id");

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.form_id);
	}
}
