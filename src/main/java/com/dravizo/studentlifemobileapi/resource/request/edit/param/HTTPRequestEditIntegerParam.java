/*
 * Body param whose value is an Integer, printed with String.valueOf when set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

public class HTTPRequestEditIntegerParam extends AbstractHTTPRequestEditParam<Integer> {

	public HTTPRequestEditIntegerParam(String paramName) {
		super(paramName);
	}
}
