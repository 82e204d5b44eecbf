/*
 * Describes a GET for articles that can name one article by id or a start-end range in the path,
 * narrowed by school, store, calendar or a search string in the query. Every param is public and
 * set by callers as a query needs, and the fill methods list all of them each time.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;

import java.util.List;

/**
 * Articles: one by id, or a range of a store's or a calendar's articles
 */
public class ArticleResourceGetRequestParamSet extends AbstractGetRequestParamSet<ArticleResource> {

	public final HTTPRequestPathIntegerParam article_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");

	/**
	 * article_id is added before start_end, so if both are given they reach the path list in that
	 * order.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.article_id);
		paramsList.add(this.start_end);
	}

	/**
	 * All four query params are added; this class does not check that only one filter is used.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.store_id);
		paramsList.add(this.calendar_id);
		paramsList.add(this.search_str);
	}
}
