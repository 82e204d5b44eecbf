/*
 * Builds an immutable notification from JSON; the string constructor only parses the text first
 * and then delegates. Most keys are required and read with throwing getters. display_text_data,
 * image_list and metadata are built through helper factories. data_obj is the one field that may
 * be absent, and it is parsed into a CampusLink when present.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserNotification extends AbstractResource {

    public final int id;
    public final int notification_type;
    public final int related_obj_id;
    public final int extra_obj_id;
    @NonNull
    public final String display_text;
    @NonNull
    public final Map<String, String> display_text_data;
    @NonNull
    public final List<WallImage> image_list;
    public final long content_updated_time_epoch;
    public final long read_at_epoch;
    /**
     * The link the notification opens, or null
     */
    @Nullable
    public final CampusLink data_obj;
    @NonNull
    public final List<MetadataInformation> metadata;


    /**
     * Instantiates a new UserNotification from data in json string
     *
     * @param jsonString represents resource json
     * @throws JSONException if the json string has issues, cannot construct UserNotification
     */
    public UserNotification(String jsonString) throws JSONException {

        // new JSONObject throws JSONException on malformed text, before any field is set.
        this(new JSONObject(jsonString));
    }

    public UserNotification(JSONObject json_object) throws JSONException {
        super(json_object);

        id = json_object.getInt("id");
        notification_type = json_object.getInt("notification_type");

        related_obj_id = json_object.getInt("related_obj_id");
        extra_obj_id = json_object.getInt("extra_obj_id");

        display_text = json_object.getString("display_text");
        display_text_data = Utils.getJSONObjectsMap(json_object, "display_text_data");

        // getJSONArray makes image_list mandatory: a missing or non-array value throws instead of
        // yielding an empty list.
        image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));

        content_updated_time_epoch = json_object.getLong("content_updated_time_epoch");
        read_at_epoch = json_object.getLong("read_at_epoch");
        // optJSONObject returns null for a missing key, a JSON null or a non-object value, so each
        // of those leaves data_obj null; otherwise the same object is fetched again and parsed.
        data_obj = json_object.optJSONObject("data_obj") == null ? null : new CampusLink(json_object.getJSONObject("data_obj"));
        metadata = MetadataInformation.createListFromJSON(json_object, "metadata");

    }

}
