package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quiz of a school course, with its open, close and due times (epoch seconds, -1 when not set)
 */
public final class CourseQuiz extends AbstractResource {

	public final int id;
	public final long open_epoch_time;
	public final long close_epoch_time;
	public final long due_epoch_time;

	public CourseQuiz(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.open_epoch_time = Utils.getJSONOptionalLong(json, "open_epoch_time", -1L);
		this.close_epoch_time = Utils.getJSONOptionalLong(json, "close_epoch_time", -1L);
		this.due_epoch_time = Utils.getJSONOptionalLong(json, "due_epoch_time", -1L);
	}
}
