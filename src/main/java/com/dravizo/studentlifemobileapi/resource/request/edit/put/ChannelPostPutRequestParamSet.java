/*
 * Builds the PUT for one channel post. The constructor's id fills the single path param. The
 * message, its image url list and the two use_as_member params make up the body. The inherited
 * base class supplies the printer that calls fillListWithRequestEditParams and treats 200 as
 * success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;

import java.util.List;

/**
 * Edits a channel post
 */
public class ChannelPostPutRequestParamSet extends AbstractPutRequestParamSet<ChannelPost> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	/**
	 * use_as_member_type and use_as_member_id are separate integer params, and each is set on its
	 * own.
	 */
	public final HTTPRequestEditIntegerParam use_as_member_type = new HTTPRequestEditIntegerParam("use_as_member_type");
	public final HTTPRequestEditIntegerParam use_as_member_id = new HTTPRequestEditIntegerParam("use_as_member_id");

	/**
	 * For example, new ChannelPostPutRequestParamSet(9) puts 9 into the path param.
	 */
	public ChannelPostPutRequestParamSet(int id) {
		this.id.setValue(id);
	}

	/**
	 * The post id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: message, the image url list, then the
	 * two member params.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
		paramsList.add(this.use_as_member_type);
		paramsList.add(this.use_as_member_id);
	}
}
