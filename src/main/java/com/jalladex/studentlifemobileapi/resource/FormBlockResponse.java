/*
 * Holds one answer to a form block, created either by the app or from a web service record. At
 * most one of response_data and response_form_block_content_ids is set. A block passed without an
 * answer has both null.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response given to a form block: a text (response_data), chosen contents, or nothing (a block
 * passed without answer)
 */
public final class FormBlockResponse extends AbstractResource {

	public final int form_block_id;
	@Nullable
	public final String response_data;
	@Nullable
	public final List<Integer> response_form_block_content_ids;

	/**
	 * A skipped block, so both the text and the content ids are null.
	 */
	public FormBlockResponse(int formBlockId) {
		this(formBlockId, null, null);
	}

	/**
	 * The ids are copied into a new ArrayList, so later changes to the caller's collection, such
	 * as a set of selected choices, do not alter this response.
	 */
	public FormBlockResponse(int formBlockId, @NonNull Collection<Integer> contentIds) {
		this(formBlockId, null, new ArrayList<>(contentIds));
	}

	/**
	 * A text answer. It takes the id from the block itself, and the content id list stays null.
	 */
	public FormBlockResponse(@NonNull FormBlock formBlock, @Nullable String responseData) {
		this(formBlock.id, responseData, null);
	}

	private FormBlockResponse(int formBlockId, @Nullable String responseData, @Nullable List<Integer> contentIds) {
		this.form_block_id = formBlockId;
		this.response_data = responseData;
		this.response_form_block_content_ids = contentIds;
	}

	public FormBlockResponse(JSONObject json) throws JSONException {
		super(json);
		this.form_block_id = json.getInt("form_block_id");
		this.response_data = Utils.getJSONOptionalString(json, "response_data");
		// The list stays null only when the key is absent. This keeps "no choices given" apart
		// from an empty list of choices.
		this.response_form_block_content_ids = json.has("response_form_block_content_ids") ? Utils.getJSONIntegerArray(json, "response_form_block_content_ids") : null;
	}
}
