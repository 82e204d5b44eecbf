package com.dravizo.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id of the form block that comes next, as the server works it out from the responses
 */
public final class FormBlockId extends AbstractResource {

	public final int id;

	public FormBlockId(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
	}
}
