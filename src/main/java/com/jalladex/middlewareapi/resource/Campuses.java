package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: a campus of the institution and the college it belongs to. */
public class Campuses extends AbstractMWResource {

	public String Campus;
	public String CampusDescr;
	public String CollegeDescr;
	public String DistrictCode;

	public Campuses(JSONObject json) {
		super(json);
	}
}
