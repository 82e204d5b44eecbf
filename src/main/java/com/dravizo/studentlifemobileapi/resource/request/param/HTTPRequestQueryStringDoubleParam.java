/*
 * A query string param whose Double value is written with String.valueOf and URL encoded.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringDoubleParam extends AbstractHTTPRequestQueryStringParam<Double> {

	public HTTPRequestQueryStringDoubleParam(String paramName) {
		super(paramName);
	}
}
