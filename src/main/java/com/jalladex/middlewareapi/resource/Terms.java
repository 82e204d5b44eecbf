package com.jalladex.middlewareapi.resource;

import com.jalladex.middlewareapi.resource.subresource.Appointment;

import org.json.JSONObject;

/** Enrollment middleware resource: an enrollment term; begin and end dates in epoch millis, and the student's enrollment appointment if any. */
public class Terms extends AbstractMWResource {

	public String TermNo;
	public String TermDescr;
	public String AcadCareer;
	public long TermBeginDate;
	public long TermEndDate;
	public Appointment appointment;

	public Terms(JSONObject json) {
		super(json);
	}
}
