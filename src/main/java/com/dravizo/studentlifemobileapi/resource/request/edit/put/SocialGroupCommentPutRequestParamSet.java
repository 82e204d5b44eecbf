/*
 * Builds the PUT for one social group comment. The constructor's id fills the single path param,
 * and like, comment and comment_image_url_list make up the body. The inherited base class supplies
 * the printer that calls fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Likes (1), unlikes (-1) or resets (0) a social group comment
 */
public class SocialGroupCommentPutRequestParamSet extends AbstractPutRequestParamSet<SocialGroupComment> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditIntegerParam like = new HTTPRequestEditIntegerParam("like");
	public final HTTPRequestEditStringParam comment = new HTTPRequestEditStringParam("comment");
	public final HTTPRequestEditArrayParam comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");

	/**
	 * For example, new SocialGroupCommentPutRequestParamSet(42) puts 42 into the path param.
	 */
	public SocialGroupCommentPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	/**
	 * The comment id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: like, then comment, then the image url
	 * list.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.like);
		paramsList.add(this.comment);
		paramsList.add(this.comment_image_url_list);
	}
}
