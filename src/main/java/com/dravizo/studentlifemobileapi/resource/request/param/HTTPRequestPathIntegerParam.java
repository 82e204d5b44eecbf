package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * An id in the path: "/resource/12"
 */
public class HTTPRequestPathIntegerParam extends AbstractHTTPRequestPathParam<Integer> {

	@Override
	protected String valueToString(Integer value) {
		return String.valueOf(value);
	}
}
