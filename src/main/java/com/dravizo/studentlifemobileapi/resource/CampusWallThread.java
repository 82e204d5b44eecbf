/*
 * Holds one top-level campus wall post decoded from JSON and marked as a WallPost. It reads the
 * same user, visibility, image, time and vote keys as CampusWallComment, plus school_id and
 * comment_count instead of a thread id. likes and user_like can be changed after construction,
 * while dislikes is final.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.WallPost;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusWallThread resource
 */
public final class CampusWallThread extends AbstractResource implements WallPost {

    public final int id;
    public final int user_id;
    public final int school_id;
    public final String display_name;
    public final boolean is_hidden;
    public final int post_type;
    public final String message;
    public final boolean has_image;
    @NonNull
    public final List<WallImage> image_list;
    public final int added_time;
    public final int comment_count;
    public int likes;
    public final int dislikes;
    public int user_like;
    public final String avatar_thumb;
    
    public CampusWallThread(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }
    
    public CampusWallThread(JSONObject o) throws JSONException {
        super(o);
        this.id = o.getInt("id");
        this.user_id = o.getInt("user_id");
        this.school_id = o.getInt("school_id");
        this.display_name = o.getString("display_name");
        // Optional, defaulting to false; every other key, including "image_list", is required and
        // throws JSONException when absent.
        this.is_hidden = Utils.getJSONOptionalBoolean(o, "is_hidden", false);
        this.post_type = o.getInt("post_type");
        this.message = o.getString("message");
        this.has_image = Utils.getJSONBoolean(o, "has_image");
        this.image_list = WallImage.createListFromJSON(o.getJSONArray("image_list"));
        this.added_time = o.getInt("added_time");
        // Read as sent in the JSON; it is not tied to any list of comments held here.
        this.comment_count = o.getInt("comment_count");
        this.likes = o.getInt("likes");
        this.dislikes = o.getInt("dislikes");
        this.user_like = o.getInt("user_like");
        this.avatar_thumb = o.getString("avatar_thumb");
    }
}
