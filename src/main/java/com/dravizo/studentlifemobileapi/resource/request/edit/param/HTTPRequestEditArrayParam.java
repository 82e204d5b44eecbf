/*
 * Body param holding a json array, built by the caller as a PrimitiveObjectsArray.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;

/**
 * A json array in the body
 */
public class HTTPRequestEditArrayParam extends AbstractHTTPRequestEditParam<PrimitiveObjectsArray> {

	public HTTPRequestEditArrayParam(String paramName) {
		super(paramName);
	}

	/**
	 * Returns the held array itself; the base method would wrap it in a second PrimitiveObject
	 * instead of exposing its JSONArray.
	 */
	@NonNull
	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		return this.getValue();
	}
}
