package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: a mode of instruction (in person, online ...). */
public class InstructionModes extends AbstractMWResource {

	public String Mode;
	public String Descr;

	public InstructionModes(JSONObject json) {
		super(json);
	}
}
