package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block (page) of a form: its type (0 overview, 1 single choice, 2 multiple choice, 4 and 6
 * text ...), body, contents (choices) and whether it ends the form
 */
public final class FormBlock extends AbstractResource {

	public final int id;
	public final int block_type;
	public final boolean is_terminal;
	public final boolean is_required;
	@NonNull
	public final ReadyRichText body_json;
	@NonNull
	public final List<FormBlockContent> form_block_content_list;
	@Nullable
	public final String hint_text;
	/**
	 * The link opened when the form closes on this block, or null
	 */
	@Nullable
	public final CampusLink custom_action;

	public FormBlock(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.block_type = Utils.getJSONOptionalInteger(json, "block_type", 0);
		this.is_terminal = Utils.getJSONOptionalBoolean(json, "is_terminal", false);
		this.is_required = Utils.getJSONOptionalBoolean(json, "is_required", false);
		this.body_json = new ReadyRichText(Utils.getJSONOptionalJSONObject(json, "body_json", new JSONObject()));
		this.form_block_content_list = new ArrayList<>();
		JSONArray contents = json.optJSONArray("form_block_content_list");
		for (int i = 0; contents != null && i < contents.length(); i++) {
			this.form_block_content_list.add(new FormBlockContent(contents.getJSONObject(i)));
		}
		this.hint_text = Utils.getJSONOptionalString(json, "hint_text");
		this.custom_action = json.optJSONObject("custom_action") == null ? null : new CampusLink(json.getJSONObject("custom_action"));
	}

	/**
	 * The text of the first content (the hint of a text block), or null when there is none
	 */
	@Nullable
	public String getFirstFormBlockContentHintText() {
		return this.form_block_content_list.isEmpty() ? null : this.form_block_content_list.get(0).text;
	}
}
