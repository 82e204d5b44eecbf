/*
 * Holds one comment in a campus wall thread decoded from JSON and exposes it through WallComment.
 * likes, dislikes and user_like are not final, so a caller can change vote counts on the object
 * after a vote; every other field is fixed at construction. Through the interface, the HTML text
 * is always empty, the raw text is the comment field and the sub-comment count is always 0.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.WallComment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusWallComment resource
 */
public final class CampusWallComment extends AbstractResource implements WallComment {

    public final int id;
    public final int user_id;
    public final int campus_thread_id;
    public final String display_name;
    public final boolean is_hidden;
    public final int post_type;
    public final String comment;
    public final boolean has_image;
    @NonNull
    public final List<WallImage> image_list;
    public final int added_time;
    public int likes;
    public int dislikes;
    public int user_like;
    public final String avatar_thumb;
    
    public CampusWallComment(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }
    
    public CampusWallComment(JSONObject o) throws JSONException {
        super(o);
        this.id = o.getInt("id");
        this.user_id = o.getInt("user_id");
        this.campus_thread_id = o.getInt("campus_thread_id");
        this.display_name = o.getString("display_name");
        // Optional, defaulting to false; the remaining keys are required.
        this.is_hidden = Utils.getJSONOptionalBoolean(o, "is_hidden", false);
        this.post_type = o.getInt("post_type");
        this.comment = o.getString("comment");
        this.has_image = Utils.getJSONBoolean(o, "has_image");
        // "image_list" is read with getJSONArray, so a comment without that key fails to parse
        // even when has_image is false.
        this.image_list = WallImage.createListFromJSON(o.getJSONArray("image_list"));
        this.added_time = o.getInt("added_time");
        this.likes = o.getInt("likes");
        this.dislikes = o.getInt("dislikes");
        this.user_like = o.getInt("user_like");
        this.avatar_thumb = o.getString("avatar_thumb");
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return display_name;
    }

    @Override
    public long getAddedTimeEpochSeconds() {
        // The stored int seconds value is widened to long for the interface.
        return added_time;
    }

    @Override
    public String getCommentHtmlText() {
        // Callers that prefer HTML get an empty string and have to fall back to getCommentRawText.
        return "";
    }

    @Override
    public String getCommentRawText() {
        return this.comment;
    }

    @Override
    public int getSubCommentsCount() {
        // Sub-comments are not counted; 0 is always returned.
        return 0;
    }
}
