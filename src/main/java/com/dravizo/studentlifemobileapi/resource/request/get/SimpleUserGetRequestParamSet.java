/*
 * Provides the parameters for listing users who liked something: a range in the path, and an
 * object type and id in the query string. The constructor only passes the integration dev
 * environment setting on to the base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Users who liked a content, by range
 */
public class SimpleUserGetRequestParamSet extends AbstractGetRequestParamSet<SimpleUser> {

	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * Type and id together name the liked object. They are separate integer params that the class
	 * does not check.
	 */
	public final HTTPRequestQueryStringIntegerParam liked_content_obj_type = new HTTPRequestQueryStringIntegerParam("liked_content_obj_type");
	public final HTTPRequestQueryStringIntegerParam liked_content_obj_id = new HTTPRequestQueryStringIntegerParam("liked_content_obj_id");

	/**
	 * The Boolean may be null by its type and is passed to setIntegrationDevEnv unchanged.
	 */
	public SimpleUserGetRequestParamSet(Boolean integrationDevEnv) {
		this.setIntegrationDevEnv(integrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.liked_content_obj_type);
		paramsList.add(this.liked_content_obj_id);
	}
}
