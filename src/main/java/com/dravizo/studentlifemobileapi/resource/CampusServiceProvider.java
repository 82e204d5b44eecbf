/*
 * Holds one provider within a campus service, decoded from JSON, together with the current user's
 * verified check-ins. Two lookups scan that list. One compares check-in times to find the latest.
 * The other walks from the end, on the assumption stated in the code that the last entries are the
 * oldest, to find the oldest check-in without a rating.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusServiceProvider resource
 */
public class CampusServiceProvider extends AbstractResource {
    
    public final int id;
    public final String campus_service_name;
    public final String campus_service_logo_url;
    public final String provider_name;
    public final String email;
    public final String phone;
    public final String custom_basic_feedback_label;
    public final String img_url;
    public final int rating_scale_maximum;
    @NonNull
    public final List<UserVerifiedCheckin> user_verified_checkins;
    public final boolean has_checkout;
    
    public CampusServiceProvider(JSONObject o) throws JSONException {
        super(o);
        this.id = o.getInt("id");
        this.campus_service_name = o.getString("campus_service_name");
        this.campus_service_logo_url = o.getString("campus_service_logo_url");
        this.provider_name = o.getString("provider_name");
        this.email = o.getString("email");
        this.phone = o.getString("phone");
        this.custom_basic_feedback_label = o.getString("custom_basic_feedback_label");
        this.img_url = o.getString("img_url");
        this.rating_scale_maximum = o.getInt("rating_scale_maximum");
        // The check-ins list is built by the factory from the "user_verified_checkins" key and is
        // marked NonNull.
        this.user_verified_checkins = ResourceFactory.createResourcesListFromJSON(UserVerifiedCheckin.class, o, "user_verified_checkins");
        // Optional; defaults to false when the key is absent.
        this.has_checkout = Utils.getJSONOptionalBoolean(o, "has_checkout", false);
    }

    @Nullable
    public UserVerifiedCheckin getMostRecentCheckin() {
        UserVerifiedCheckin uv = null;
        for(UserVerifiedCheckin current : user_verified_checkins) {
            // The strict less-than keeps the earlier entry when times are equal, so times 100,
            // 200, 200 give the first 200. An empty list gives null.
            if (uv == null || uv.check_in_time_epoch < current.check_in_time_epoch) {
                uv = current;
            }
        }
        return uv;
    }

    @Nullable
    public UserVerifiedCheckin getOldestUnratedUserVerifiedCheckin() {
        // A scale maximum of -1 makes the method return null without looking at any check-in.
        if (rating_scale_maximum == -1) {
            return null;
        }
        // The last items in the list are the oldest
        for (int i = user_verified_checkins.size() - 1; i >= 0 ; i--) {
            // With ratings [80, -1, -1] in list order, the loop starts at index 2 and returns that
            // entry.
            UserVerifiedCheckin checkin = user_verified_checkins.get(i);
            if (checkin.user_rating_percent == -1) { // -1 means no rating
                return checkin;
            }
        }
        return null;
    }

}
