/*
 * Holds one reply to a group comment, either parsed from JSON or created locally, and implements
 * WallComment from its fields. Unlike a top-level comment, all its counters are final. It reports
 * -1 sub-comments because replies cannot nest.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.WallComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupSubComment extends AbstractResource implements WallComment {

	public final int id;
	public final int user_id;
	public final int group_thread_id;
	public final int comment_id;
	public final String display_name;
	public final String comment;
	public final String comment_html;
	public final boolean has_image;
	public final List<WallImage> image_list;
	public final long added_time;
	public final int likes;
	public final int dislikes;
	public final int user_like;
	public final String avatar_thumb;

	/**
	 * Local reply: it links only to the parent comment, so group_thread_id is left at 0 along with
	 * id. added_time is the current time in seconds, taken from System.currentTimeMillis() / 1000.
	 */
	public SocialGroupSubComment(int userId, int commentId, @NonNull String displayName, @NonNull String comment) {
		this.id = 0;
		this.user_id = userId;
		this.group_thread_id = 0;
		this.comment_id = commentId;
		this.display_name = displayName;
		this.comment = comment;
		this.comment_html = "";
		this.has_image = false;
		this.image_list = new ArrayList<>();
		this.added_time = System.currentTimeMillis() / 1000;
		this.likes = 0;
		this.dislikes = 0;
		this.user_like = 0;
		this.avatar_thumb = "";
	}

	public SocialGroupSubComment(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.user_id = json_object.getInt("user_id");
		this.group_thread_id = json_object.getInt("group_thread_id");
		this.comment_id = json_object.getInt("comment_id");
		this.display_name = json_object.getString("display_name");
		this.comment = json_object.getString("comment");
		this.comment_html = json_object.getString("comment_html");
		// has_image is read with the plain getBoolean here, not Utils.getJSONBoolean as in the
		// other wall resources, and throws when the key is missing.
		this.has_image = json_object.getBoolean("has_image");
		this.image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));
		// added_time is read with getLong here, keeping its full range.
		this.added_time = json_object.getLong("added_time");
		this.likes = json_object.getInt("likes");
		this.dislikes = json_object.getInt("dislikes");
		// user_like is optional and falls back to 0 when absent, while the like and dislike counts
		// are required.
		this.user_like = Utils.getJSONOptionalInteger(json_object, "user_like", 0);
		this.avatar_thumb = json_object.getString("avatar_thumb");
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getDisplayName() {
		return this.display_name;
	}

	@Override
	public long getAddedTimeEpochSeconds() {
		return this.added_time;
	}

	@Override
	public String getCommentRawText() {
		return this.comment;
	}

	@Override
	public String getCommentHtmlText() {
		return this.comment_html;
	}

	@Override
	public int getSubCommentsCount() {
		return -1; // sub comments have no sub comments, set to -1
	}
}
