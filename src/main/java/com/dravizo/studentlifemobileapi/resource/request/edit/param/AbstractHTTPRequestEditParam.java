package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * A named value written in the json body of a POST or PUT request
 *
 * @param <T> the value type
 */
public abstract class AbstractHTTPRequestEditParam<T> {

	@NonNull
	private final String paramName;

	@Nullable
	private T value = null;

	public AbstractHTTPRequestEditParam(@NonNull String paramName) {
		this.paramName = paramName;
	}

	@NonNull
	public String getParamName() {
		return this.paramName;
	}

	public void setValue(@Nullable T value) {
		this.value = value;
	}

	@Nullable
	public T getValue() {
		return this.value;
	}

	/**
	 * @return the value as a string, null if no value is set (the param is then left out of the body)
	 */
	@Nullable
	public String paramToString() {
		return this.value == null ? null : String.valueOf(this.value);
	}

	/**
	 * @return the value as put in the json body
	 */
	@NonNull
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		return new PrimitiveObject(this.value);
	}
}
