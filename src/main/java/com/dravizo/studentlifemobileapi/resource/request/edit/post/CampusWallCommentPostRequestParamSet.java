/*
 * Builds the POST that adds a CampusWallComment to a thread. The json body carries the thread id,
 * the text and a list of image urls, all set by the caller on the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Comments a campus wall thread
 */
public class CampusWallCommentPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallComment> {

	public final HTTPRequestEditIntegerParam thread_id = new HTTPRequestEditIntegerParam("thread_id");
	public final HTTPRequestEditStringParam comment = new HTTPRequestEditStringParam("comment");
	/**
	 * Filled as a PrimitiveObjectsArray, for example from a List of url strings through its list
	 * constructor.
	 */
	public final HTTPRequestEditArrayParam comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");

	/**
	 * Body order is thread id, comment, then image urls.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.thread_id);
		paramsList.add(this.comment);
		paramsList.add(this.comment_image_url_list);
	}
}
