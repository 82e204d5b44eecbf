/*
 * Turns one JSON object into an immutable curriculum entry holding a name and the concentration
 * strings listed under it.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCurriculum extends AbstractResource.AbstractSubResource {

	// a curriculum program/department/major/minor
	@NonNull
	public final String name;

	// all the concentrations for each program/department/major/minor
	@NonNull
	public final List<String> concentrations;

	public SubCurriculum(JSONObject json) throws JSONException {
		// getString throws JSONException when the key is missing, so construction fails rather
		// than leaving the name unset.
		this.name = json.getString("name");
		this.concentrations = Utils.getJSONStringArray(json, "concentrations");
	}

}
