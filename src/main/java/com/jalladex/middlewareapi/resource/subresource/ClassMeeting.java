package com.jalladex.middlewareapi.resource.subresource;

import com.jalladex.middlewareapi.resource.AbstractMWResource;

import org.json.JSONObject;

/** Enrollment middleware resource: a weekly meeting of a class; days are "Y" or "N". */
public class ClassMeeting extends AbstractMWResource {

	public String monday;
	public String tuesday;
	public String wednesday;
	public String thursday;
	public String friday;
	public String saturday;
	public String sunday;
	public String startTime;
	public String endTime;
	public String room;
	public String buildingName;

	public ClassMeeting(JSONObject json) {
		super(json);
	}
}
