/*
 * Holds a campus service decoded from JSON, with contact, coordinate, store and rating details. It
 * supplies address, location text and room to AbstractResourceWithLocation through its three
 * overrides. Most keys are required and make the constructor throw JSONException when missing.
 * rating_scale_maximum and the two attendance-log flags are optional and default to 0 and false.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusService resource
 */
public class CampusService extends AbstractResourceWithLocation {
    
    public final int id;
    public final String name;
    public final String description;
    public final String logo_url;
    public final String address;
    public final double latitude;
    public final double longitude;
    /**
     * A text field kept apart from latitude and longitude; getLocation returns it.
     */
    public final String location;
    public final String room_info;
    public final int category_id;
    public final String phone;
    public final String email;
    public final String website;
    public final int store_id;
    public final int rating_scale_maximum;
    public final boolean has_event_attendance_log;
    public final boolean has_service_provider_attendance_log;
    
    public CampusService(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public CampusService(JSONObject o) throws JSONException {
        this.id = o.getInt("id");
        this.store_id = o.getInt("store_id");
        this.name = o.getString("name");
        this.description = o.getString("description");
        this.category_id = o.getInt("category_id");
        this.email = o.getString("email");
        this.website = o.getString("website");
        this.phone = o.getString("phone");
        this.logo_url = o.getString("logo_url");
        this.address = o.getString("address");
        this.latitude = o.getDouble("latitude");
        this.longitude = o.getDouble("longitude");
        this.location = o.getString("location");
        this.room_info = o.getString("room_info");
        // Absent in some responses, so 0 stands in when the key is missing, and both attendance
        // flags default to false.
        this.rating_scale_maximum = Utils.getJSONOptionalInteger(o, "rating_scale_maximum", 0);
        this.has_event_attendance_log = Utils.getJSONOptionalBoolean(o, "has_event_attendance_log", false);
        this.has_service_provider_attendance_log = Utils.getJSONOptionalBoolean(o, "has_service_provider_attendance_log", false);
    }

    @Nullable
    @Override
    public String getAddress() {
        return address;
    }

    @Nullable
    @Override
    public String getLocation() {
        return location;
    }

    @Nullable
    @Override
    public String getRoom() {
        // The room comes from the "room_info" key, not a key named room.
        return room_info;
    }
}
