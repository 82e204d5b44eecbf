package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import android.support.annotation.Nullable;

/**
 * A value as written in a json body: a number, a string, a boolean, a json object or a json array
 */
public class PrimitiveObject {

	@Nullable
	private final Object value;

	public PrimitiveObject(@Nullable Object value) {
		this.value = value;
	}

	@Nullable
	public Object getValue() {
		return this.value;
	}
}
