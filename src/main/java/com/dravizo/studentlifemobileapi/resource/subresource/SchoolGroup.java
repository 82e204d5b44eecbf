/*
 * Builds a school group from its JSON object. The id is required, so a missing or non-integer "id"
 * makes the constructor throw JSONException. The name and sandbox flag fall back to an empty
 * string and false, and the resource factory builds the schools list from the "schools" entry.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of schools sharing one login (e.g. the campuses of a university)
 */
public class SchoolGroup extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final boolean is_sandbox;
	public final List<SimpleSchool> schools;

	public SchoolGroup(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.name = Utils.getJSONOptionalString(o, "name", "");
		this.is_sandbox = o.optBoolean("is_sandbox", false);
		this.schools = ResourceFactory.createResourcesListFromJSON(SimpleSchool.class, o, "schools");
	}
}
