/*
 * Reads a saved form response together with the block answers it holds. Each answer is built
 * through FormBlockResponse's JSON constructor.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A completed (or started) response to a form, with the responses given to its blocks
 */
public final class FormResponse extends AbstractResource {

	public final int id;
	public final int form_id;
	@NonNull
	public final String form_name;
	@NonNull
	public final List<FormBlockResponse> form_block_response_list;
	public final long response_completed_epoch;
	@Nullable
	public final Integer terminal_form_block_id;
	public final int collection_method;

	public FormResponse(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.form_id = Utils.getJSONOptionalInteger(json, "form_id", 0);
		this.form_name = Utils.getJSONOptionalString(json, "form_name", "");
		this.form_block_response_list = new ArrayList<>();
		// optJSONArray returns null when the key is absent or is not an array. The loop condition
		// then skips the loop and leaves the list empty instead of null.
		JSONArray form_block_response_listJson = json.optJSONArray("form_block_response_list");
		for (int i = 0; form_block_response_listJson != null && i < form_block_response_listJson.length(); i++) {
			// getJSONObject throws JSONException if an element is not an object, and that aborts
			// the whole response.
			this.form_block_response_list.add(new FormBlockResponse(form_block_response_listJson.getJSONObject(i)));
		}
		// 0 means no completion time was sent, for example for a response that has only been
		// started.
		this.response_completed_epoch = Utils.getJSONOptionalLong(json, "response_completed_epoch", 0L);
		// There is no fallback here, so the field may be null when the response did not end on a
		// terminal block.
		this.terminal_form_block_id = Utils.getJSONOptionalInteger(json, "terminal_form_block_id");
		this.collection_method = Utils.getJSONOptionalInteger(json, "collection_method", 0);
	}
}
