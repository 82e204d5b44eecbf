package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: the institution the student enrolls at. */
public class Institutions extends AbstractMWResource {

	public String Institution;

	public Institutions(JSONObject json) {
		super(json);
	}
}
