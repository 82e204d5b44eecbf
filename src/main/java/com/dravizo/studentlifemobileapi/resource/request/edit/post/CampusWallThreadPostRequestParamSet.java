/*
 * Builds the POST that creates a CampusWallThread. The caller sets a post type, a message and
 * image urls on the public fields, and the body carries them in that order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Posts a campus wall thread
 */
public class CampusWallThreadPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallThread> {

	public final HTTPRequestEditIntegerParam post_type = new HTTPRequestEditIntegerParam("post_type");
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	/**
	 * An array param: the caller supplies a PrimitiveObjectsArray, which can be built directly
	 * from a List of url strings.
	 */
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");

	/**
	 * No path or query params are added, so the whole request content is these three body values.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.post_type);
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
	}
}
