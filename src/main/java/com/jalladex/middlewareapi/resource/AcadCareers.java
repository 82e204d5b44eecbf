package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: an academic career (undergraduate, graduate ...) offered in a term. */
public class AcadCareers extends AbstractMWResource {

	public String Code;
	public String Descr;

	public AcadCareers(JSONObject json) {
		super(json);
	}
}
