/*
 * Builds the PUT for one social group thread. The constructor's id fills the single path param,
 * and the message, its image url list and like make up the body. The inherited base class supplies
 * the printer that calls fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Edits or likes a social group thread
 */
public class SocialGroupThreadPutRequestParamSet extends AbstractPutRequestParamSet<SocialGroupThread> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	public final HTTPRequestEditIntegerParam like = new HTTPRequestEditIntegerParam("like");

	/**
	 * For example, an id of 7 becomes the value of the path param.
	 */
	public SocialGroupThreadPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	/**
	 * The thread id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: message, then the image url list, then
	 * like.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
		paramsList.add(this.like);
	}
}
