/*
 * Body param whose value is a Double, printed with String.valueOf when set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

public class HTTPRequestEditDoubleParam extends AbstractHTTPRequestEditParam<Double> {

	public HTTPRequestEditDoubleParam(String paramName) {
		super(paramName);
	}
}
