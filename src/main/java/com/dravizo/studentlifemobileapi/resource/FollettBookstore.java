/*
 * Parses a bookstore target from JSON: a required url and a required post_data string, each
 * throwing JSONException when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class FollettBookstore extends AbstractResource {

	public final String url;

	public final String post_data;

	public FollettBookstore(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.url = jsonObject.getString("url");
		this.post_data = jsonObject.getString("post_data");
	}

}
