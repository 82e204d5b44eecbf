package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A choice of a form block (for a text block, its hint)
 */
public final class FormBlockContent extends AbstractResource.AbstractSubResource {

	public final int id;
	@NonNull
	public final String text;

	public FormBlockContent(JSONObject json) throws JSONException {
		this.id = json.getInt("id");
		this.text = Utils.getJSONOptionalString(json, "text", "");
	}
}
