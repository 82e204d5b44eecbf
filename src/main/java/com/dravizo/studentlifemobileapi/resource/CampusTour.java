/*
 * Holds a campus tour decoded from JSON, whose stops are built as CampusPOI objects through
 * ResourceFactory; stops default to an empty list.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusTour resource
 */
public final class CampusTour extends AbstractResource {

    
    public final int id;
    public final String name;
    public final String description;
    public final String img_url;
    public final int store_id;
    public final List<CampusPOI> school_locations;
    
    public CampusTour(JSONObject o) throws JSONException {
        super(o);
        
        this.id = o.getInt("id");
        this.name = o.getString("name");
        this.description = o.getString("description");
        this.img_url = o.getString("img_url");
        this.store_id = o.getInt("store_id");

        if (o.has("school_locations")) {
            // The value is passed as text to the factory overload that takes a string, not as a
            // JSONArray.
            this.school_locations = ResourceFactory.createResourcesListFromJSON(CampusPOI.class, o.getString("school_locations"));
        }
        else {
            this.school_locations = new ArrayList<>();
        }
    }
    
}
