package com.jalladex.middlewareapi.resource.subresource;

import com.jalladex.middlewareapi.resource.AbstractMWResource;

import org.json.JSONObject;

/** Enrollment middleware resource: an instructor of a class. */
public class ClassInstructor extends AbstractMWResource {

	public String instructorName;

	public ClassInstructor(JSONObject json) {
		super(json);
	}
}
