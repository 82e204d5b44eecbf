/*
 * A query string param carrying an Integer, written as its decimal text after the name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringIntegerParam extends AbstractHTTPRequestQueryStringParam<Integer> {

	public HTTPRequestQueryStringIntegerParam(String paramName) {
		super(paramName);
	}
}
