package com.jalladex.middlewareapi.resource.subresource;

import com.jalladex.middlewareapi.resource.AbstractMWResource;

import org.json.JSONObject;

/** Enrollment middleware resource: a requisite record of a class (recordType AUTO, COURSE, CLASS or RELATED) naming the classes to enroll with it. */
public class ClassAutoEnrollList extends AbstractMWResource {

	public String recordType;
	public String catalogNo;
	public String classNo;
	public String courseId;

	public ClassAutoEnrollList(JSONObject json) {
		super(json);
	}
}
