/*
 * A query string param carrying a Long, whose value can exceed the Integer range.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringLongParam extends AbstractHTTPRequestQueryStringParam<Long> {

	public HTTPRequestQueryStringLongParam(String paramName) {
		super(paramName);
	}
}
