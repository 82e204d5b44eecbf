/*
 * Parses one post on a group wall from JSON into its fields. is_hidden defaults to false when
 * absent, and has_image goes through Utils.getJSONBoolean. The other keys are read with plain
 * getters, which throw JSONException when missing. comment_count, likes, dislikes and user_like
 * stay mutable so they can be changed after parsing, while every other field is final.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.WallPost;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThread extends AbstractResource implements WallPost {

	public final int id;
	public final int user_id;
	public final int group_id;
	public final int school_id;
	public final String display_name;
	public final boolean is_hidden;
	public final int post_type;
	public final String subject;
	public final String message;
	public final String message_html;
	public final boolean has_image;
	@NonNull
	public final List<WallImage> image_list;
	public final int added_time;
	public int comment_count;
	public int likes;
	public int dislikes;
	public int user_like;
	public final String avatar_thumb;

	/**
	 * Parses the string first, so malformed text throws JSONException before any field is set.
	 */
	public SocialGroupThread(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public SocialGroupThread(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.user_id = json_object.getInt("user_id");
		this.group_id = json_object.getInt("group_id");
		this.school_id = json_object.getInt("school_id");
		this.display_name = json_object.getString("display_name");
		this.is_hidden = Utils.getJSONOptionalBoolean(json_object, "is_hidden", false);
		this.post_type = json_object.getInt("post_type");
		this.subject = json_object.getString("subject");
		this.message = json_object.getString("message");
		this.message_html = json_object.getString("message_html");
		this.has_image = Utils.getJSONBoolean(json_object, "has_image");
		// image_list must be present as a JSON array, or getJSONArray throws before
		// WallImage.createListFromJSON runs.
		this.image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));
		// added_time is an int field here, read with getInt, while the comment classes keep it as
		// long.
		this.added_time = json_object.getInt("added_time");
		this.comment_count = json_object.getInt("comment_count");
		this.likes = json_object.getInt("likes");
		this.dislikes = json_object.getInt("dislikes");
		this.user_like = json_object.getInt("user_like");
		this.avatar_thumb = json_object.getString("avatar_thumb");
	}

}
