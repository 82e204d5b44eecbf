package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.Comparator;

/**
 * Helper class containing a school "course" and its corresponding "user calendar".
 * Both of these objects can be null.
 * The static COMPARATOR field can be used to sort school course infos
 */
public class SchoolCourseInfo {
	
	/**
	 * Compare two SchoolCourseInfo by using their associated user calendar
	 */
	public static final Comparator<SchoolCourseInfo> COMPARATOR = new Comparator<SchoolCourseInfo>() {
		
		@Override
		public int compare(SchoolCourseInfo o1, SchoolCourseInfo o2) {
			// Null items sort after non-null ones, and so do items without a calendar.
			if (o1 == null && o2 == null){
				return 0;
			}
			if (o1 == null){
				return 1;
			}
			if (o2 == null){
				return -1;
			}

			if (o1.calendar == null && o2.calendar == null){
				return 0;
			}
			if (o1.calendar == null){
				return 1;
			}
			if (o2.calendar == null){
				return -1;
			}
			
			// Descending by calendar local_id, so a higher id comes first.
			if (o1.calendar.local_id > o2.calendar.local_id){
				return -1;
			}else if(o1.calendar.local_id < o2.calendar.local_id){
				return 1;
			}else{
				return 0;
			}
		}
	};
	
	@Nullable
	public final SchoolCourse course;
	@Nullable
	public final UserCalendar calendar;

	public SchoolCourseInfo(@Nullable SchoolCourse course, @Nullable UserCalendar calendar) {
		this.course = course;
		this.calendar = calendar;
	}
	
}
