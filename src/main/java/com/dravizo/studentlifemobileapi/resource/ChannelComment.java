package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.WallPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of a channel post, or a reply to another comment. It names its writer, as channel posts do.
 */
public final class ChannelComment extends AbstractChannelPost implements WallPost {

	public final int user_id;
	public final String display_name;
	public final String avatar_thumb;

	public ChannelComment(JSONObject json) throws JSONException {
		super(json);
		this.user_id = Utils.getJSONOptionalInteger(json, "user_id", 0);
		this.display_name = Utils.getJSONOptionalString(json, "display_name");
		this.avatar_thumb = Utils.getJSONOptionalString(json, "avatar_thumb");
	}
}
