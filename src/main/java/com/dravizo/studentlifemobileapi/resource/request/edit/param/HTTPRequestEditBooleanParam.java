/*
 * Body param whose value is a Boolean, printed with String.valueOf when set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

public class HTTPRequestEditBooleanParam extends AbstractHTTPRequestEditParam<Boolean> {

	public HTTPRequestEditBooleanParam(String paramName) {
		super(paramName);
	}
}
