package com.dravizo.studentlifemobileapi.resource.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Developer tool (staging only): rewrites fields of the resources read from the web service before
 * they are parsed, to try the app on data the server does not have yet.
 *
 * <p>Written as a JSON object: resource path to the fields to set, e.g.
 * {@code {"/user/": {"has_accepted_latest_tos": false}}}
 */
public final class DataMutator {

	@NonNull
	private final JSONObject fieldsByResourcePath;

	private DataMutator(@NonNull JSONObject fieldsByResourcePath) {
		this.fieldsByResourcePath = fieldsByResourcePath;
	}

	/**
	 * @throws JSONException when the text is no JSON object of JSON objects (its message says where)
	 */
	@NonNull
	public static DataMutator fromString(@NonNull String text) throws JSONException {
		JSONObject fieldsByResourcePath = new JSONObject(text);
		for (Iterator<String> paths = fieldsByResourcePath.keys(); paths.hasNext(); ) {
			fieldsByResourcePath.getJSONObject(paths.next());
		}
		return new DataMutator(fieldsByResourcePath);
	}

	boolean hasFieldsFor(@Nullable String resourcePath) {
		return resourcePath != null && this.fieldsByResourcePath.has(resourcePath);
	}

	/**
	 * Sets the fields given for the resource path on the resource's JSON
	 */
	void mutate(@Nullable String resourcePath, @NonNull JSONObject resourceJson) throws JSONException {
		JSONObject fields = resourcePath == null ? null : this.fieldsByResourcePath.optJSONObject(resourcePath);
		if (fields == null) {
			return;
		}
		for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
			String name = names.next();
			resourceJson.put(name, fields.get(name));
		}
	}

	@Override
	public String toString() {
		return this.fieldsByResourcePath.toString();
	}
}
