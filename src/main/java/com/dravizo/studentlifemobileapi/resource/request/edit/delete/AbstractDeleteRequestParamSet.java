/*
 * Base for the DELETE param sets. It fixes the success code and supplies empty path and query
 * param hooks, so each subclass overrides only the hooks it needs.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * Param set of a DELETE request: path and query string params only (no body); succeeds with 200 (OK)
 */
public abstract class AbstractDeleteRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// Shared by every delete param set in this package; none of them overrides it.
		return 200;
	}

	/**
	 * Empty hooks leave the given list untouched, so a subclass that overrides neither contributes
	 * no params.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
	}
}
