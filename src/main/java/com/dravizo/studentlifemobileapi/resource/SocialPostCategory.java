/*
 * Parses a social post category from JSON. id, name, description, type and is_postable are
 * required. icon_url, is_integrated and receive_notification fall back to an empty string, false
 * and true.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostCategory extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final String icon_url;
	public final int type;
	public final boolean is_postable;
	public final boolean is_integrated;
	/**
	 * Not final, unlike the other fields, so the notification setting can be changed after
	 * parsing.
	 */
	public boolean receive_notification;

	public SocialPostCategory(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public SocialPostCategory(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.description = json_object.getString("description");
		this.icon_url = Utils.getJSONOptionalString(json_object, "icon_url", "");
		this.type = json_object.getInt("type");
		// is_postable uses the plain getBoolean, so it throws when absent.
		this.is_postable = json_object.getBoolean("is_postable");
		this.is_integrated = Utils.getJSONOptionalBoolean(json_object, "is_integrated", false);
		this.receive_notification = Utils.getJSONOptionalBoolean(json_object, "receive_notification", true);
	}

}
