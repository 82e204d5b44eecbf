package com.dravizo.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id of a form response just created
 */
public final class FormResponseId extends AbstractResource {

	public final int id;

	public FormResponseId(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
	}
}
