package com.jalladex.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.AbstractChannelPost;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of a channel; its comments are ChannelComments. It names its author, and counts its likes
 * (user_like: 1 when the asking user likes it) and comments, as the walls' posts do.
 */
public final class ChannelPost extends AbstractChannelPost implements WallPost {

	public final int user_id;
	public final String display_name;
	public final String avatar_thumb;
	public int likes;
	public int user_like;
	public final int comment_count;

	public ChannelPost(JSONObject json) throws JSONException {
		super(json);
		this.user_id = Utils.getJSONOptionalInteger(json, "user_id", 0);
		this.display_name = Utils.getJSONOptionalString(json, "display_name");
		this.avatar_thumb = Utils.getJSONOptionalString(json, "avatar_thumb");
		this.likes = Utils.getJSONOptionalInteger(json, "likes", 0);
		this.user_like = Utils.getJSONOptionalInteger(json, "user_like", 0);
		this.comment_count = Utils.getJSONOptionalInteger(json, "comment_count", 0);
	}
}
