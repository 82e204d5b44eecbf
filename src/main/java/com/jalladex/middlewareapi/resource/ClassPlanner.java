package com.jalladex.middlewareapi.resource;

import org.json.JSONObject;

/** Enrollment middleware resource: a course on the student's planner. */
public class ClassPlanner extends AbstractMWResource {

	public String catalogNo;
	public String courseTitle;
	public String courseId;
	public String subject;
	public String subjectDescr;
	public String termNo;
	public String termShortDesc;

	public ClassPlanner(JSONObject json) {
		super(json);
	}
}
