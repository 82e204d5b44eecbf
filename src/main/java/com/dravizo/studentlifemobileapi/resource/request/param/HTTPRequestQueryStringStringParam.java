/*
 * A query string param carrying a String, URL encoded as UTF-8 form data.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringStringParam extends AbstractHTTPRequestQueryStringParam<String> {

	public HTTPRequestQueryStringStringParam(String paramName) {
		super(paramName);
	}
}
