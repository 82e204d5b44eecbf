/*
 * Parses the JSON fields that channel posts and channel comments share, called from each subclass
 * constructor. Only "id" is required; each other field falls back to a default, so a sparse object
 * still parses.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What channel posts and channel comments share: author member, rich text message, images
 */
public abstract class AbstractChannelPost extends AbstractResource {

	public final int id;
	public final int channel_id;
	public final int member_type;
	@NonNull
	public final ReadyRichText message_json;
	@NonNull
	public final List<WallImage> image_list;
	/** when it was posted (epoch seconds), 0 when unknown */
	public final long added_time;

	protected AbstractChannelPost(JSONObject json) throws JSONException {
		super(json);
		// getInt throws JSONException when "id" is missing or not a number, so the whole post
		// fails to parse.
		this.id = json.getInt("id");
		this.channel_id = Utils.getJSONOptionalInteger(json, "channel_id", 0);
		this.member_type = Utils.getJSONOptionalInteger(json, "member_type", 0);
		this.message_json = new ReadyRichText(Utils.getJSONOptionalJSONObject(json, "message_json", new JSONObject()));
		// A missing "image_list" is read as an empty JSON array, so the list is never built from
		// null; a key whose value is not an array still throws.
		this.image_list = WallImage.createListFromJSON(json.has("image_list") ? json.getJSONArray("image_list") : new JSONArray());
		this.added_time = Utils.getJSONOptionalLong(json, "added_time", 0L);
	}
}
