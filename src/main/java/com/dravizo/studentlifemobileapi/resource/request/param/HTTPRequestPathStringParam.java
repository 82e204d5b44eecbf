/*
 * Renders a string path value as URL encoded UTF-8 text.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A string id in the path, url encoded: "/resource/some%20id"
 */
public class HTTPRequestPathStringParam extends AbstractHTTPRequestPathParam<String> {

	@Override
	protected String valueToString(String value) {
		try {
			// URLEncoder turns spaces into + and a literal + into %2B, so this replace only
			// rewrites spaces: "a b" becomes "a+b", then "a%20b".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
