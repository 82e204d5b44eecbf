/*
 * Builds one notification setting, and recursively its whole subtree, from a server JSON object.
 * The scalar fields are read first; then each element of sub_items goes through this same
 * constructor, so a tree of any depth is parsed in one call.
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
 * A notification setting; a setting without is_enabled is a row that opens its sub_items
 */
public final class UserNotificationSetting extends AbstractResource {

	public final int id;
	@NonNull
	public final String name;
	@NonNull
	public final String description;
	@NonNull
	public final String img_url;
	@Nullable
	public final Boolean is_enabled;
	@NonNull
	public final List<UserNotificationSetting> sub_items;

	public UserNotificationSetting(JSONObject json) throws JSONException {
		super(json);
		// getInt throws JSONException when id is absent or not numeric, so a setting with no id
		// fails its own parse and, through the recursion, the parse of every parent above it.
		this.id = json.getInt("id");
		this.name = Utils.getJSONOptionalString(json, "name", "");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.img_url = Utils.getJSONOptionalString(json, "img_url", "");
		this.is_enabled = Utils.getJSONOptionalBoolean(json, "is_enabled");
		this.sub_items = new ArrayList<>();
		JSONArray sub_itemsJson = json.optJSONArray("sub_items");
		// A missing or non-array sub_items leaves the list empty, because optJSONArray gives null;
		// an element that is not an object throws and aborts this setting.
		for (int i = 0; sub_itemsJson != null && i < sub_itemsJson.length(); i++) {
			this.sub_items.add(new UserNotificationSetting(sub_itemsJson.getJSONObject(i)));
		}
	}
}
