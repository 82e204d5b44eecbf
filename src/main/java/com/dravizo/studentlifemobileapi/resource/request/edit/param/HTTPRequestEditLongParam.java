/*
 * Body param whose value is a Long, printed with String.valueOf when set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

public class HTTPRequestEditLongParam extends AbstractHTTPRequestEditParam<Long> {

	public HTTPRequestEditLongParam(String paramName) {
		super(paramName);
	}
}
