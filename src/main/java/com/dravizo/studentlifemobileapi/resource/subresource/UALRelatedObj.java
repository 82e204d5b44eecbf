/*
 * Maps a flat JSON object onto eight final fields describing a related item and its parent: ids,
 * names, image URLs, a rating scale maximum and a checkout flag.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class UALRelatedObj extends AbstractResource.AbstractSubResource {

	public final int id;
	public final int parent_id;
	public final String title;
	public final String parent_name;
	public final String img_url;
	public final String img_thumb_url;
	public final int rating_scale_maximum;
	public final boolean has_checkout;

	public UALRelatedObj(JSONObject json) throws JSONException {
		// Each getter throws JSONException on a missing key, so all eight keys must be present for
		// construction to succeed.
		this.id = json.getInt("id");
		this.parent_id = json.getInt("parent_id");
		this.title = json.getString("title");
		this.parent_name = json.getString("parent_name");
		this.img_url = json.getString("img_url");
		this.img_thumb_url = json.getString("img_thumb_url");
		this.rating_scale_maximum = json.getInt("rating_scale_maximum");
		this.has_checkout = json.getBoolean("has_checkout");
	}
}
