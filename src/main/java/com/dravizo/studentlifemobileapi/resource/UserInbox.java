package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user's inbox with another user.
 */
public final class UserInbox extends AbstractResource {
    
    public final int id;
    public final int user_id;
    public final int other_user_id;
    public final long last_message_time;
    public final String last_message;
    public final boolean last_message_is_image;
    public final int num_unread;
    public final User other_user;
    
    /**
     * Instantiates a new UserInbox from a json representing a UserInbox.
     * @param json_object json object representing a UserInbox.
     * @throws JSONException if the object has issues and cannot be parsed into a UserInbox
     */
    public UserInbox(JSONObject json_object) throws JSONException {
        super(json_object);
        
        id = json_object.getInt("id");
        user_id = json_object.getInt("user_id");
        other_user_id = json_object.getInt("other_user_id");
        // Read with getInt, so the value must fit in an int before widening to long; a larger
        // epoch throws JSONException.
        last_message_time = json_object.getInt("last_message_time");
        last_message = json_object.getString("last_message");
        // Parsed through the Utils boolean helper rather than getBoolean.
        last_message_is_image = Utils.getJSONBoolean(json_object, "last_message_is_image");
        num_unread = json_object.getInt("num_unread");
        // other_user is null when the key is absent, so callers must check before use.
        if (json_object.has("other_user")) {
            other_user = new User(json_object.getJSONObject("other_user"));
        }
        else {
            other_user = null;
        }
    }
}
