package com.dravizo.studentlifemobileapi.resource.subresource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus guide tile the server adds on its own (not part of a category)
 */
public class SpecialCampusGuideTile extends CampusGuideTile {

	public SpecialCampusGuideTile(JSONObject o) throws JSONException {
		super(o);
	}
}
