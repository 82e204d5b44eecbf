/*
 * Parses a store category from a JSON string or object; id, name, description and image_url are
 * all required, so a missing key makes the constructor throw JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreCategory extends AbstractResource {
	
	public final int id;
	public final String name;
	public final String description;
	public final String image_url;
	
	public StoreCategory(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public StoreCategory(JSONObject obj) throws JSONException {
		super(obj);
		
		this.id = obj.getInt("id");
		this.name = obj.getString("name");
		this.description = obj.getString("description");
		this.image_url = obj.getString("image_url");
	}
}
