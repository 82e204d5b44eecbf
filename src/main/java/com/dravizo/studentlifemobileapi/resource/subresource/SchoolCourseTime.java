package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly time of a school course: a day of week, start and end times of day (seconds) and a place.
 * active_from / active_until (epoch seconds) bound it; -1 means it follows its calendar (semester).
 */
public class SchoolCourseTime extends AbstractResource.AbstractSubResource {

	public static enum SectionType {
		LECTURE(1),
		LABORATORY(2),
		TUTORIAL(3);

		public final int sectionTypeCode;

		private SectionType(int sectionTypeCode) {
			this.sectionTypeCode = sectionTypeCode;
		}
	}

	public int id;
	/** id in the local schedule database, 0 if not stored yet */
	public int local_id;
	/** null if the time is in no calendar */
	public Integer calendar_id;
	public int school_course_id;
	/** 0 for a time of the course itself, else the user who added it */
	public final int added_user_id;
	public final long active_from;
	public final long active_until;
	/** seconds since the start of the day */
	public final int start_time;
	public final int end_time;
	/** day code, -1 if the time has no weekday */
	public final int day_of_week;
	public final String location;
	public final double latitude;
	public final double longitude;
	public final String section_name;
	public final int section_type;
	public final String instructor_name;
	public final String course_time_code;
	public final String external_course_id;

	public SchoolCourseTime(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.local_id = o.optInt("local_id", 0);
		this.calendar_id = o.isNull("calendar_id") ? null : o.getInt("calendar_id");
		this.school_course_id = o.optInt("school_course_id", 0);
		this.added_user_id = o.optInt("added_user_id", 0);
		this.active_from = o.optLong("active_from", -1);
		this.active_until = o.optLong("active_until", -1);
		this.start_time = o.getInt("start_time");
		this.end_time = o.getInt("end_time");
		this.day_of_week = o.getInt("day_of_week");
		this.location = Utils.getJSONOptionalString(o, "location", "");
		this.latitude = o.optDouble("latitude", 0);
		this.longitude = o.optDouble("longitude", 0);
		this.section_name = Utils.getJSONOptionalString(o, "section_name", "");
		this.section_type = o.optInt("section_type", 0);
		this.instructor_name = Utils.getJSONOptionalString(o, "instructor_name", "");
		this.course_time_code = Utils.getJSONOptionalString(o, "course_time_code", "");
		this.external_course_id = Utils.getJSONOptionalString(o, "external_course_id", "");
	}

	/**
	 * Reads a time stored in the local schedule database (as written by {@link #toJSONString()}).
	 * The rows are kept per user, so the user id only selects the row and is not part of the time.
	 */
	public SchoolCourseTime(String jsonString, int userId) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/**
	 * A time created in the app, not yet sent
	 */
	public SchoolCourseTime(int id, int calendar_id, int school_course_id, int added_user_id, long active_from, long active_until,
			int start_time, int end_time, int day_of_week, String location, double latitude, double longitude) {
		this.id = id;
		this.local_id = 0;
		this.calendar_id = calendar_id;
		this.school_course_id = school_course_id;
		this.added_user_id = added_user_id;
		this.active_from = active_from;
		this.active_until = active_until;
		this.start_time = start_time;
		this.end_time = end_time;
		this.day_of_week = day_of_week;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.section_name = "";
		this.section_type = 0;
		this.instructor_name = "";
		this.course_time_code = "";
		this.external_course_id = "";
	}

	/**
	 * @return true if the time has no dates of its own and follows its calendar
	 */
	public boolean isOnGoing() {
		return this.active_from == -1 || this.active_until == -1;
	}

	/**
	 * @param calendarStartMillis the start of the calendar of this time
	 * @return the time from which this time applies, epoch millis
	 */
	public long getActiveFromEpochTimeMillis(long calendarStartMillis) {
		return this.isOnGoing() ? calendarStartMillis : this.active_from * 1000L;
	}

	/**
	 * @param calendarEndMillis the end of the calendar of this time
	 * @return the time until which this time applies, epoch millis
	 */
	public long getActiveUntilEpochTimeMillis(long calendarEndMillis) {
		return this.isOnGoing() ? calendarEndMillis : this.active_until * 1000L;
	}

	/**
	 * @return true if both times are the same apart from their ids (server, local, calendar and course ids)
	 */
	public static boolean sctEqualsExceptIds(@NonNull SchoolCourseTime a, @NonNull SchoolCourseTime b) {
		return a.day_of_week == b.day_of_week
				&& a.start_time == b.start_time
				&& a.end_time == b.end_time
				&& a.active_from == b.active_from
				&& a.active_until == b.active_until
				&& a.latitude == b.latitude
				&& a.longitude == b.longitude
				&& Utils.isObjectsEqual(a.location, b.location);
	}

	/**
	 * @param semesterList the semesters of the course, bounding its times that follow their calendar
	 * @param timeList the course times
	 * @param reminderBeforeSeconds how long before a time starts its reminder goes off
	 * @return the quadruplets (day code, from epoch seconds, until epoch seconds, reminder time of day seconds) of the reminders
	 */
	@NonNull
	public static List<Tuple4NN<Integer, Long, Long, Long>> schoolCourseTimeInformationListToQuadrupletList(
			@NonNull List<UserCalendar> semesterList, @NonNull List<SchoolCourseTime> timeList, long reminderBeforeSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> quadList = new ArrayList<>();
		for (SchoolCourseTime time : timeList) {
			if (time.day_of_week == -1) {
				continue;
			}
			long reminderTime = time.start_time - reminderBeforeSeconds;
			if (!time.isOnGoing()) {
				quadList.add(new Tuple4NN<>(time.day_of_week, time.active_from, time.active_until, reminderTime));
				continue;
			}
			for (UserCalendar semester : semesterList) {
				if (time.calendar_id != null && time.calendar_id.intValue() != semester.local_id) {
					continue;
				}
				long from = semester.isOnGoing() ? 0L : semester.active_from;
				long until = semester.isOnGoing() ? Long.MAX_VALUE / 1000L : semester.active_until;
				quadList.add(new Tuple4NN<>(time.day_of_week, from, until, reminderTime));
			}
		}
		return quadList;
	}
}
