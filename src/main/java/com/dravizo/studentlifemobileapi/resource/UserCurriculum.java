/*
 * Turns one JSON object into an immutable curriculum record. Every scalar field is required and
 * read with the throwing getters, so a missing or mistyped key stops construction with
 * JSONException. Only extra_info is optional, becoming a nested UserCurriculumExtraInfo or null.
 * The status letters and type numbers below are public codes for callers; the constructor stores
 * the raw values without checking them against these codes.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.UserCurriculumExtraInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCurriculum extends AbstractResource {

	public static final String CURRICULUM_STATUS_GRADUATE = "G";
	public static final String CURRICULUM_STATUS_POSTGRADUATE = "P";
	public static final String CURRICULUM_STATUS_UNDERGRADUATE = "U";

	public static final int CURRICULUM_TYPE_PRIMARY = 1;
	public static final int CURRICULUM_TYPE_SECONDARY = 2;

    public final int calendar_id;
    public final String name;
    public final String program_id;
    public final String faculty_name;
    public final String program_name;
    public final String degree_name;
    
    public final String academic_status;
    public final int year_of_study;

    public final int curriculum_type;
    
    @Nullable
    public final UserCurriculumExtraInfo extra_info;
    
    public UserCurriculum(JSONObject json_object) throws JSONException {
    	super();
    	
    	this.calendar_id = json_object.getInt("calendar_id");
        this.name = json_object.getString("name");
        this.program_id = json_object.getString("program_id");
        this.faculty_name = json_object.getString("faculty_name");
        this.program_name = json_object.getString("program_name");
        this.degree_name = json_object.getString("degree_name");
        
        this.academic_status = json_object.getString("academic_status");
        this.year_of_study = json_object.getInt("year_of_study");
        
        this.curriculum_type = json_object.getInt("curriculum_type");
        
        // has() is also true for an explicit JSON null, and getJSONObject then throws, so only an
        // absent key gives a null extra_info.
        if (json_object.has("extra_info")) {
        	this.extra_info = new UserCurriculumExtraInfo(json_object.getJSONObject("extra_info"));
        }
        else {
        	this.extra_info = null;
        }
    	
    }
    
}
