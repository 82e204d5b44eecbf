package com.dravizo.studentlifemobileapi.resource.request.param;

import android.support.annotation.Nullable;

/**
 * A value written in the URL path after the resource path (e.g. "/user/12")
 *
 * @param <T> the value type
 */
public abstract class AbstractHTTPRequestPathParam<T> {

	@Nullable
	private T value = null;

	public void setValue(@Nullable T value) {
		this.value = value;
	}

	/**
	 * @return the path segment of the value, null if no value is set
	 */
	@Nullable
	public String paramToString() {
		return this.value == null ? null : this.valueToString(this.value);
	}

	protected abstract String valueToString(T value);
}
