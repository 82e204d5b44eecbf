package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: the outcome of an enroll, drop, swap or shopping cart request; responseCode "0" is success. */
public class EnrollStatus extends AbstractMWResource {

	public String responseCode;
	public String responseMessage;

	public EnrollStatus(JSONObject json) {
		super(json);
	}
}
