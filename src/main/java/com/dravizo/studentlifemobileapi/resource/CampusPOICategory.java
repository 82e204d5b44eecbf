/*
 * Holds a point-of-interest category decoded from JSON, where every key is required; CategoryType
 * names the category_type_id values 1 to 3.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CampusPOICategory resource
 */
public class CampusPOICategory extends AbstractResource {

    public final int id;
    public final int category_type_id;
    public final String name;
    /**
     * CampusPOI.getImageUrl falls back to this image when a POI has none of its own.
     */
    public final String img_url;
    public final String color;
    
    public CampusPOICategory(JSONObject o) throws JSONException {
        this.id = o.getInt("id");
        this.category_type_id = o.getInt("category_type_id");
        this.name = o.getString("name");
        this.img_url = o.getString("img_url");
        this.color = o.getString("color");
    }
    
    public static enum CategoryType {
        
        BUILDING(1),
        DINING(2),
        LOCATION(3);
        
        public final int categoryType;
        
        private CategoryType(int categoryType) {
            this.categoryType = categoryType;
        }
        
        
    }
   
}
