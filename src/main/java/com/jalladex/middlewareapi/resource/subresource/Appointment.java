package com.jalladex.middlewareapi.resource.subresource;

import com.jalladex.middlewareapi.resource.AbstractMWResource;

import org.json.JSONObject;

/** Enrollment middleware resource: the student's enrollment appointment for a term; start in epoch millis. */
public class Appointment extends AbstractMWResource {

	public long start;

	public Appointment(JSONObject json) {
		super(json);
	}
}
