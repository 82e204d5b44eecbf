package com.dravizo.studentlifemobileapi.resource.request.param;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A "name=value" query string param, appended after the version and language params
 *
 * @param <T> the value type
 */
public abstract class AbstractHTTPRequestQueryStringParam<T> {

	@NonNull
	private final String paramName;

	@Nullable
	private T value = null;

	public AbstractHTTPRequestQueryStringParam(@NonNull String paramName) {
		this.paramName = paramName;
	}

	public void setValue(@Nullable T value) {
		this.value = value;
	}

	/**
	 * @return "&name=value" with the value url encoded, null if no value is set
	 */
	@Nullable
	public String paramToString() {
		if (this.value == null) {
			return null;
		}
		try {
			return "&" + this.paramName + "=" + URLEncoder.encode(String.valueOf(this.value), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
