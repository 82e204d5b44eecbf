/*
 * Builds a json array for a request body: each constructor starts from an empty JSONArray, and
 * each add method appends one item to it, in call order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A json array value, filled item by item
 */
public class PrimitiveObjectsArray extends PrimitiveObject {

	/**
	 * The value is always a JSONArray from here on, which is what makes the cast in getValue hold.
	 */
	public PrimitiveObjectsArray() {
		super(new JSONArray());
	}

	/**
	 * For example, the list ["a", "b"] gives the json array ["a","b"].
	 */
	public PrimitiveObjectsArray(@NonNull List<String> strings) {
		this();
		for (String string : strings) {
			this.addString(string);
		}
	}

	@NonNull
	@Override
	public JSONArray getValue() {
		return (JSONArray) super.getValue();
	}

	public void addInteger(int value) {
		this.getValue().put(value);
	}

	public void addLong(long value) {
		this.getValue().put(value);
	}

	/**
	 * Boxing selects put(Object), which, unlike put(double), declares no checked JSONException.
	 */
	public void addDouble(double value) {
		this.getValue().put(Double.valueOf(value));
	}

	public void addString(String value) {
		this.getValue().put(value);
	}

	/**
	 * Appends the inner JSONArray, so the item becomes a nested json array rather than a wrapper
	 * object.
	 */
	public void addArray(@NonNull PrimitiveObjectsArray value) {
		this.getValue().put(value.getValue());
	}

	public void addJSONObject(JSONObject value) {
		this.getValue().put(value);
	}
}
