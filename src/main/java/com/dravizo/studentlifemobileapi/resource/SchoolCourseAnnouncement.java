/*
 * Parses one course announcement from a JSON object. Every field is required, so the constructor
 * throws JSONException if any key is missing or has the wrong type.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseAnnouncement extends AbstractResource {
    
    public final int id;
    public final int school_course_id;
    public final String subject;
    public final String message;
    public final String message_html;
    public final long publish_time;
    
    public SchoolCourseAnnouncement(JSONObject json_object) throws JSONException {
        super(json_object);
        this.id = json_object.getInt("id");
        this.school_course_id = json_object.getInt("school_course_id");
        this.subject = json_object.getString("subject");
        this.message = json_object.getString("message");
        this.message_html = json_object.getString("message_html");
        // publish_time is read with getLong into a long field, so its full range is kept.
        this.publish_time = json_object.getLong("publish_time");
    }
    
}
