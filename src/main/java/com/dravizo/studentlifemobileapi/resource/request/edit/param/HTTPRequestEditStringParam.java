/*
 * Body param whose value is a String, passed through String.valueOf when set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

public class HTTPRequestEditStringParam extends AbstractHTTPRequestEditParam<String> {

	public HTTPRequestEditStringParam(String paramName) {
		super(paramName);
	}
}
