/*
 * Holds one campus point of interest decoded from a JSON object and exposes its id, names,
 * coordinates and tour data through ICampusPOI. It also carries contact details, nested
 * sub-points, schedules, links and metadata. Missing optional arrays become empty lists and
 * missing tour data becomes null. Most scalar keys are required, so the constructor throws
 * JSONException when one is absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOILinks;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISchedule;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusPOI resource
 */
public final class CampusPOI extends AbstractResource implements ICampusPOI {

    public static final int CAMPUS_POI_TYPE_BUILDING = 0;
    public static final int CAMPUS_POI_TYPE_TOUR_POI = 2;
    public static final int CAMPUS_POI_TYPE_BUS_ROUTE = 3;

    public final int id;

    public final String name;
    public final String short_name;
    public final String description;
    public final double latitude;
    public final double longitude;
    public final int location_type;
    public final String address;
    /**
     * Read directly from JSON, independently of sub_pois. It can therefore be nonzero while
     * sub_pois is empty, for example when the "sub_pois" array is not sent.
     */
    public final int num_sub_pois;
    public final List<CampusPOISubPOI> sub_pois;
    public final CampusTourData tour_data;
    public final int category_id;
    
    @NonNull
    public final String notes;
    @NonNull
    public final String phone;
    @NonNull
    public final String email;
    @NonNull
    public final String image_url;
    public final List<CampusPOISchedule> schedule;
    public final List<CampusPOILinks> links;
    @NonNull
    public final List<MetadataInformation> metadata;
    
    public CampusPOI(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }
    
    public CampusPOI(JSONObject o) throws JSONException {
        // The superclass receives the same JSON object before any field here is read.
        super(o);

        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.short_name = o.getString("short_name");
        // Optional, with "" as the default; "notes", "phone", "email" and "image_url" below are
        // required.
        this.description = Utils.getJSONOptionalString(o, "description", "");
        this.latitude = o.getDouble("latitude");
        this.longitude = o.getDouble("longitude");
        this.location_type = o.getInt("location_type");
        this.address = o.getString("address");
        this.num_sub_pois = o.getInt("num_sub_pois");
        // The has() checks keep absent arrays from throwing and leave an empty list instead.
        this.sub_pois = o.has("sub_pois") ? CampusPOISubPOI.createListFromJSON(o.getJSONArray("sub_pois")) : new ArrayList<CampusPOISubPOI>();
        this.tour_data = o.has("tour_data") ? new CampusTourData(o.getJSONObject("tour_data")) : null;
        this.category_id = o.getInt("category_id");
        this.notes = o.getString("notes");
        this.phone = o.getString("phone");
        this.email = o.getString("email");
        this.image_url = o.getString("image_url");

        this.schedule = o.has("schedule") ? ResourceFactory.createResourcesListFromJSON(CampusPOISchedule.class, o.getJSONArray("schedule")) : new ArrayList<>();
        this.links = o.has("links") ? ResourceFactory.createResourcesListFromJSON(CampusPOILinks.class, o.getJSONArray("links")) : new ArrayList<>();
        // Marked NonNull; the metadata list is read from o by the "metadata" key.
        this.metadata = MetadataInformation.createListFromJSON(o, "metadata");
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return short_name;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Nullable
    public String getImageUrl(@Nullable CampusPOICategory category) {
        // An empty or null own image falls back to the category image. A POI with image_url "" and
        // a category whose img_url is "a.png" gives "a.png", and with no category it gives null.
        if(Utils.isStringNullOrEmpty(this.image_url)) {
            return category == null ? null : category.img_url;
        }
        else {
            return image_url;
        }
    }

    @Nullable
    @Override
    public CampusTourData getTourData() {
        return tour_data;
    }
    
}
