/*
 * Reads one notification category that the user can switch on or off. It has a required id, a name
 * and the icon URLs for the active and inactive states, each with an empty fallback, plus its list
 * of notification types.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of notifications the user can turn on or off
 */
public final class UserNotificationCategory extends AbstractResource {

	public final int id;
	@NonNull
	public final String name;
	@NonNull
	public final String active_icon_url;
	@NonNull
	public final String inactive_icon_url;
	/**
	 * The notification types of the category
	 */
	@NonNull
	public final List<Integer> notification_types;

	public UserNotificationCategory(JSONObject json) throws JSONException {
		super(json);
		// getInt throws JSONException when "id" is missing, so a category without an id is
		// rejected.
		this.id = json.getInt("id");
		this.name = Utils.getJSONOptionalString(json, "name", "");
		this.active_icon_url = Utils.getJSONOptionalString(json, "active_icon_url", "");
		this.inactive_icon_url = Utils.getJSONOptionalString(json, "inactive_icon_url", "");
		// Unlike the strings above, this read gives no fallback argument.
		this.notification_types = Utils.getJSONIntegerArray(json, "notification_types");
	}
}
