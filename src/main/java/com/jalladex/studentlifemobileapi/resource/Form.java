/*
 * Reads a form's header. Only the id is required, and the name, starting block and confirmation
 * flag have fallbacks.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form the user fills in block by block, starting at init_form_block_id
 */
public final class Form extends AbstractResource {

	public final int id;
	@NonNull
	public final String name;
	public final int init_form_block_id;
	public final boolean is_confirmation_required;

	public Form(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = Utils.getJSONOptionalString(json, "name", "");
		// Falls back to 0 when "init_form_block_id" is absent, so callers must treat 0 as no
		// starting block.
		this.init_form_block_id = Utils.getJSONOptionalInteger(json, "init_form_block_id", 0);
		this.is_confirmation_required = Utils.getJSONOptionalBoolean(json, "is_confirmation_required", false);
	}
}
