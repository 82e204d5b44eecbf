/*
 * Holds a user's favorite reference, built either locally from just an object id or from server
 * JSON, and resolves its payload to a CampusLink on demand. getObjAsCampusLink accepts a ready
 * CampusLink, a CampusGuideTile (using its single link), or raw JSON parsed according to obj_type;
 * anything else gives null.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavorite extends AbstractResource {
	
	public static final int TYPE_CAMPUS_GUIDE_TILE = 1;
	public static final int TYPE_CAMPUS_LINK = 2;
	
	@Nullable
	public final Integer id;
	public final int obj_id;
	public final int obj_type;
	public final int rank;
	
	
	@Deprecated
	@Nullable
	public final Object obj_data;

	//local favorite constructor
	public UserFavorite(int obj_id) {
		this.id = null;
		this.obj_id = obj_id;
		this.obj_type = 0;
		this.rank = 0;
		this.obj_data = null;
	}
	
	//json constructor
	public UserFavorite(JSONObject json_object) throws JSONException {
		super(json_object);

		// isNull is true for a missing key as well as for a JSON null, so either case leaves id
		// null.
		this.id = json_object.isNull("id") ? null : json_object.getInt("id");
		this.obj_id = json_object.getInt("obj_id");
		this.obj_type = json_object.getInt("obj_type");
		// A JSON null arrives as JSONObject.NULL, not Java null, and falls through every branch of
		// getObjAsCampusLink to null.
		this.obj_data = json_object.get("obj_data");
		this.rank = json_object.getInt("rank");
	}
	
	@Nullable
	public CampusLink getObjAsCampusLink() {
		if (obj_data == null) {
			return null;
		}
		
		if (obj_data instanceof CampusLink) {
			return (CampusLink)obj_data;
		}
		if (obj_data instanceof CampusGuideTile) {
			return ((CampusGuideTile)obj_data).getSingleCampusLinkFromExtraInfo();
		}
		
		if (obj_data instanceof JSONObject) {
			try {
				switch (obj_type) {
				case TYPE_CAMPUS_LINK: return new CampusLink((JSONObject)obj_data);
				case TYPE_CAMPUS_GUIDE_TILE: return new CampusGuideTile((JSONObject)obj_data).getSingleCampusLinkFromExtraInfo();
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		return null;
	}
}
