package com.jalladex.middlewareapi.resource.subresource;

import com.jalladex.middlewareapi.resource.AbstractMWResource;

import org.json.JSONObject;

/** Enrollment middleware resource: an enrollment requirement of a class. */
public class ClassRequirement extends AbstractMWResource {

	public String requirementDescr;

	public ClassRequirement(JSONObject json) {
		super(json);
	}
}
