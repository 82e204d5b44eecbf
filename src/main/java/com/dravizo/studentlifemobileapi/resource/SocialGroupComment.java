/*
 * Holds one comment on a group thread, either parsed from JSON or created locally before the
 * server has assigned an id. It implements WallComment by returning its own fields. The counters
 * and like state stay mutable so callers can update them in place.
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

public final class SocialGroupComment extends AbstractResource implements WallComment {

	public final int id;
	public final int user_id;
	public final int group_thread_id;
	public final String display_name;
	public final boolean is_hidden;
	public final String comment;
	public final String comment_html;
	public final boolean has_image;
	@NonNull
	public final List<WallImage> image_list;
	public final long added_time;
	public int sub_comment_count;
	public int likes;
	public int dislikes;
	public int user_like;
	public final String avatar_thumb;

	/**
	 * Local comment: id 0, no images, empty HTML and avatar, and counters at zero. added_time is
	 * the current time in whole seconds, so 12345678 ms becomes 12345.
	 */
	public SocialGroupComment(int userId, int groupThreadId, @NonNull String displayName, @NonNull String comment) {
		this.id = 0;
		this.user_id = userId;
		this.group_thread_id = groupThreadId;
		this.display_name = displayName;
		this.is_hidden = false;
		this.comment = comment;
		this.comment_html = "";
		this.has_image = false;
		this.image_list = new ArrayList<>();
		this.added_time = System.currentTimeMillis() / 1000;
		this.sub_comment_count = 0;
		this.likes = 0;
		this.dislikes = 0;
		this.user_like = 0;
		this.avatar_thumb = "";
	}

	public SocialGroupComment(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public SocialGroupComment(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.user_id = json_object.getInt("user_id");
		this.group_thread_id = json_object.getInt("group_thread_id");
		this.display_name = json_object.getString("display_name");
		// is_hidden is optional and defaults to false. has_image uses Utils.getJSONBoolean, while
		// the remaining keys are required plain lookups.
		this.is_hidden = Utils.getJSONOptionalBoolean(json_object, "is_hidden", false);
		this.comment = json_object.getString("comment");
		this.comment_html = json_object.getString("comment_html");
		this.has_image = Utils.getJSONBoolean(json_object, "has_image");
		// image_list must be present as an array, or getJSONArray throws before
		// WallImage.createListFromJSON builds the list.
		this.image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));
		// added_time is read with getInt and then widened into the long field that
		// getAddedTimeEpochSeconds returns.
		this.added_time = json_object.getInt("added_time");
		this.sub_comment_count = json_object.getInt("sub_comment_count");
		this.likes = json_object.getInt("likes");
		this.dislikes = json_object.getInt("dislikes");
		this.user_like = json_object.getInt("user_like");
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

	/**
	 * Returns the mutable sub_comment_count, so changes made after parsing are reflected.
	 */
	@Override
	public int getSubCommentsCount() {
		return this.sub_comment_count;
	}
}
