package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: a subject classes can be searched by. */
public class ClassSubjects extends AbstractMWResource {

	public String Subject;
	public String SubjectDescr;

	public ClassSubjects(JSONObject json) {
		super(json);
	}
}
