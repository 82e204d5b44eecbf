/*
 * Base for the GET parameter sets. It reports 200 as the response code that counts as success and
 * gives empty defaults for path and query string params, so a subclass overrides only the lists it
 * uses.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * Param set of a GET request: path and query string params only; succeeds with 200 (OK)
 */
public abstract class AbstractGetRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return 200;
	}

	/**
	 * Adds nothing; subclasses with path params override it.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
	}
}
