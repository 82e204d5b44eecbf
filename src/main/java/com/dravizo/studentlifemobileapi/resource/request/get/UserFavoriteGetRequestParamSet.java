/*
 * Describes a fetch of UserFavorite resources with no path parameters and a single query
 * parameter, all, which callers set on the public field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserFavoriteGetRequestParamSet extends AbstractGetRequestParamSet<UserFavorite> {


	public final HTTPRequestQueryStringIntegerParam all;

	public UserFavoriteGetRequestParamSet(){
		super();

		this.all = new HTTPRequestQueryStringIntegerParam("all");
	}

	/**
	 * Left empty, so no path parameters are added.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
		// Keeps any query parameters the base version adds and places all after them.
		super.fillListWithRequestQueryStringParams(requestQueryStringParams);

		requestQueryStringParams.add(this.all);
	}

}
