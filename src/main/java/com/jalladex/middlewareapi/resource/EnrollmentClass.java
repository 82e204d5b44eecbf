package com.jalladex.middlewareapi.resource;

import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.middlewareapi.resource.subresource.ClassRequirement;

import org.json.JSONObject;

import java.util.List;

/**
 * Enrollment middleware resource: a class (section of a course) in a term, with its seats and wait
 * list counts (numbers as text), the student's enrollmentStatus in it ("E" enrolled, "W" wait listed)
 * and the related (co-requisite) classes it must be taken with.
 */
public class EnrollmentClass extends AbstractMWResource {

	public String institution;
	public String termNo;
	public String acadCareer;
	public String campus;
	public String subject;
	public String classNo;
	public String classTitle;
	public String classSection;
	public String classStartDate;
	public String classEndDate;
	public String enrollmentStatus;
	public String enrollmentCap;
	public String enrollmentTotal;
	public String enrollmentAvail;
	public String waitListCap;
	public String waitListTotal;
	public String waitListAvail;
	public String isParent;
	public String relatedClassNo;
	public String relatedCount;
	public String autoEnrollEnabled;
	public String hasRelatedEnrollClasses;
	public List<ClassAutoEnrollList> classAutoEnrollList;
	public List<ClassMeeting> classMeetings;
	public List<ClassInstructor> classInstructors;
	public List<ClassRequirement> classRequirements;

	public EnrollmentClass(JSONObject json) {
		super(json);
	}
}
