/*
 * Groups a course's meeting times so that times differing only by weekday form one entry, and
 * formats those entries as text. addTimes files each time under its calendar_id and then under a
 * CourseTimeKey built from every field except day_of_week, so times that differ only by day land
 * in one list, kept sorted by day_of_week. getSortedGroups returns one calendar's lists ordered by
 * compareGroups. The static helpers turn a list into a section-type label, a time string or an
 * active date range. The map is only ever added to, so addTimes must run before any read.
 */
package com.jalladex.view.edit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTimeHelper {
	
	/**
	 * Outer key is calendar_id and inner key is a group's shared fields. Each inner list is the
	 * group itself, and getSortedGroups hands it out as-is.
	 */
	private final Map<Integer, Map<CourseTimeKey, List<SchoolCourseTime>>> timesByCalendar = new HashMap<>();
	
	private void addTime(SchoolCourseTime time) {
	    // getSortedGroups cannot look up a time without a calendar, so such a time is dropped here
	    // instead of being stored under a null key.
	    if (time.calendar_id == null) {
	        return;
        } 

		Map<CourseTimeKey, List<SchoolCourseTime>> timesGroup = timesByCalendar.get(time.calendar_id);
	    
	    if (timesGroup == null) {
	    		timesGroup = new HashMap<>();
	    		timesByCalendar.put(time.calendar_id, timesGroup);
	    	}
	    
	    // A fresh key is built for each time. Grouping relies on CourseTimeKey.equals and
	    // hashCode, so times with equal fields share one list even though their keys are different
	    // objects.
	    CourseTimeKey key = new CourseTimeKey(time);
	    
	    List<SchoolCourseTime> group = timesGroup.get(key);
	    if (group == null) {
	    		group = new ArrayList<>();
	    		timesGroup.put(key, group);
	    	}
	    
	    // only one time per day of week in a group
	    if (!group.stream().anyMatch(t -> t.day_of_week == time.day_of_week)) {
	    		// A time is added only if the group has no time for its day_of_week; otherwise the
	    		// earlier one is kept. For example, adding Monday, Wednesday, then a second Monday
	    		// leaves two entries.
	    		group.add(time);
	    		// Sorting after each insert keeps the list in ascending day_of_week order, so
	    		// element 0, which formatTimes and activeDateRange read, is the lowest day.
	    		Collections.sort(group, byDayOrder);
	    	}
	}

    /**
     * Orders groups by, in turn, their greatest section name, their greatest section-type label in
     * the current locale, their earliest weekday in Gregorian order, and their earliest
     * start_time. A null group sorts before any non-null one. Each step decides only on a tie in
     * the earlier ones, so groups of the same section and type are ordered by which meets first in
     * the week.
     */
    private int compareGroups(@NonNull Context context, List<SchoolCourseTime> g1,  List<SchoolCourseTime> g2) {
        if (g1 == null && g2 == null) {
            return 0;
        } else if (g1 == null) {
            return -1;
        } else if (g2 == null) {
            return 1;
        }

        int c;

        if ((c = Utils.compareObjects(maxSectionName(g1), maxSectionName(g2))) != 0) {
            return c;
        }

        String n1 = maxSectionTypeName(context, g1);
        String n2 = maxSectionTypeName(context, g2);

        if ((c = Utils.compareObjects(n1, n2)) != 0) {
            return c;
        }

        int firstgregorianDayCode1 = minGregorianDay(g1);
        int  firstgregorianDayCode2 = minGregorianDay(g2);

        if (firstgregorianDayCode1 != firstgregorianDayCode2) {
            return Utils.compareObjects(firstgregorianDayCode1, firstgregorianDayCode2);
        }

        // compare start time
        long time1 = earliestStartTime(g1);
        long time2 = earliestStartTime(g2);

        return Utils.compareObjects(time1, time2);
    }

    private Comparator<List<SchoolCourseTime>> groupComparator(@NonNull Context context) {
        return new Comparator<List<SchoolCourseTime>>() {
            @Override
            public int compare(List<SchoolCourseTime> t1, List<SchoolCourseTime> t2) {
                return compareGroups(context, t1, t2);
            }
        };
	}

    /**
     * Returns the smallest comparable day value in the group, starting from Integer.MAX_VALUE, so
     * an empty group yields Integer.MAX_VALUE.
     */
    private int minGregorianDay(List<SchoolCourseTime> timeGroup) {
        int firstGregorianDay = Integer.MAX_VALUE;
        for (SchoolCourseTime item : timeGroup) {
            // day_of_week is turned into a Gregorian code and then into a comparable value, so the
            // ordering does not depend on the raw day numbering.
            int gregorianCode =  UserEvent.getGregorianCodeFromDayCode(item.day_of_week);
            int dayOrder = Utils.getGregorianDayOfWeekComparableValue(gregorianCode);
            if (dayOrder < firstGregorianDay) {
                firstGregorianDay = dayOrder;
            }
        }
        return firstGregorianDay;
    }

    /**
     * A later name replaces the current one when the current one compares lower,
     * so this keeps the greatest name. It throws if a section_name after the first is null.
     */
    private String maxSectionName(List<SchoolCourseTime> timeGroup) {
        String maxSectionName = null;
        for (SchoolCourseTime item : timeGroup) {
            String name = item.section_name;

            if ( maxSectionName == null || maxSectionName.compareTo(name) < 0) {
                maxSectionName = name;
            }
        }
        return maxSectionName;
    }

    /**
     * Keeps the greatest non-null section-type label, and a null label (unknown type) replaces the
     * result only while it is still null. For types [unknown, lecture] the lecture label wins, and
     * for [lecture, unknown] the lecture label stays.
     */
    private String maxSectionTypeName(@NonNull Context context, List<SchoolCourseTime> timeGroup) {
        String maxSectionTypeName = null;
        for (SchoolCourseTime item : timeGroup) {
            String name = getSectionTypeName(context, item.section_type);

            if ( maxSectionTypeName == null || ((name != null) && (maxSectionTypeName.compareTo(name) < 0))) {
                maxSectionTypeName = name;
            }
        }
        return maxSectionTypeName;
    }

    private long earliestStartTime(List<SchoolCourseTime> timeGroup) {
        long firstStartTime = Long.MAX_VALUE;
        for (SchoolCourseTime time : timeGroup) {
            long start = time.start_time;
            if (start < firstStartTime) {
                firstStartTime = start;
            }
        }
        return firstStartTime;
    }

	@Nullable
    public static String getSectionTypeName(@NonNull Context context, int sectionType) {
        int typeName = R.string.section_type_lecture;
        if (sectionType == SchoolCourseTime.SectionType.LECTURE.sectionTypeCode) {
            typeName = R.string.section_type_lecture;
        } else if (sectionType == SchoolCourseTime.SectionType.LABORATORY.sectionTypeCode) {
            typeName = R.string.section_type_laboratory;
        } else if (sectionType == SchoolCourseTime.SectionType.TUTORIAL.sectionTypeCode) {
            typeName = R.string.section_type_tutorial;
        } else {
            return null;
        }
        return context.getString(typeName);
    }

    public static CharSequence formatTimes(@NonNull Context context, List<SchoolCourseTime> timeGroup) {
        return formatTimesWithDays(context, timeGroup, null);
    }

    /**
     * Reads start and end from the first time only; every time in a group has equal start_time and
     * end_time because both are part of CourseTimeKey. A non-null usedDays puts the day names
     * first, followed by one space, and an empty group gives an empty string.
     */
    public static CharSequence formatTimesWithDays(@NonNull Context context, List<SchoolCourseTime> timeGroup, @Nullable List<Integer> usedDays) {
        if ( timeGroup.isEmpty()) {
            return "";
        }
        SchoolCourseTime firstItem = timeGroup.get(0);

        String weekdays = "";
        if (usedDays != null) {
            weekdays = RETimeFormatter.getDaysListToString(context.getResources(), usedDays) + " ";
        }

        return weekdays + RETimeFormatter.timeWithDurationToString(
                context,
                RETimeFormatter.Timestamp.fromEpochSeconds(firstItem.start_time),
                RETimeFormatter.Timestamp.fromEpochSeconds(firstItem.end_time));
    }

    /**
     * Reads only the first time, since active_from and active_until are part of the group key. It
     * returns an empty string for an empty group or an ongoing one, and -1 in either bound means
     * that bound is absent.
     */
    public static String activeDateRange(@NonNull Context context, List<SchoolCourseTime> timeGroup) {
        if (timeGroup.isEmpty()) {
            return "";
        }

        SchoolCourseTime firstItem = timeGroup.get(0);

        if (firstItem.isOnGoing()) {
            return "";
        }

        String firstDate = firstItem.active_from == -1 ? null : RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromSeconds(firstItem.active_from), true);
        String lastDate = firstItem.active_until == -1 ? null : RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromSeconds(firstItem.active_until), true);

        // With no start date the result uses the until_x_time text around the end date. With no
        // end date it uses from_x_time around the start date.
        if (firstDate == null) {
            return context.getString(R.string.until_x_time, lastDate);
        }

        if (lastDate == null) {
            return context.getString(R.string.from_x_time, firstDate);
        }

        // When both bounds format to the same text, as for a one-day course, the date is shown
        // once instead of as "D - D".
        if (firstDate.equals(lastDate)) {
            return firstDate;
        }

        return firstDate + " - " + lastDate;
    }


    /**
     * Calling this again with the same times adds nothing, because a repeated time has an equal
     * key and an already-present day_of_week.
     */
    public void addTimes(List<SchoolCourseTime> items) {
		for (SchoolCourseTime item : items) {
			addTime(item);
		}
	}
	
	/**
	 * Returns a new outer list each call, or an empty one for an unknown calendar. The inner lists
	 * are the stored groups themselves, so changing one changes later results.
	 */
	public List<List<SchoolCourseTime>> getSortedGroups(@NonNull Context context, int calendarId) {

        Map<CourseTimeKey, List<SchoolCourseTime>> timesGroup = timesByCalendar.get(calendarId);

	    if (timesGroup == null) {
            return new ArrayList<>();
        }

        List<List<SchoolCourseTime>> groups = new ArrayList<>(timesGroup.values());

	    Collections.sort(groups, groupComparator(context));
	    
		return new ArrayList<>(groups);
	}
	
	private static final Comparator<SchoolCourseTime> byDayOrder = new Comparator<SchoolCourseTime>() {
		@Override
		public int compare(SchoolCourseTime t1, SchoolCourseTime t2) {
			if (t1 == null) return -1;
			if (t2 == null) return 1;
			
			return t1.day_of_week - t2.day_of_week;
		}
	};
	
	/**
	 * Identifies a group by all course-time fields except day_of_week. equals and hashCode use all
	 * nine fields, while compareTo looks only at code, section name, active_from and start_time.
	 */
	public final static class CourseTimeKey implements Comparable<CourseTimeKey> {

        public final String courseTimeCode;
        final String sectionName;
        final Long startTime;
        final Long endTime;
        final Long activeFrom;
        final Long activeUntil;

        final String location;
        final Double latitude;
        final Double longitude;

        /**
         * The private constructor takes primitives, so the numeric values of the item are boxed
         * into the Long and Double fields.
         */
        public CourseTimeKey(SchoolCourseTime item) {
            this(item.course_time_code, item.section_name, item.start_time, item.end_time, item.active_from, item.active_until, item.location, item.latitude, item.longitude);
        }

        private CourseTimeKey(String courseTimeCode, String sectionName, long startTime, long endTime, long activeFrom, long activeUntil, String location, double latitude, double longitude) {
            this.courseTimeCode = courseTimeCode;
            this.sectionName = sectionName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.activeFrom = activeFrom;
            this.activeUntil = activeUntil;
            this.location = location;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public int compareTo(@NonNull CourseTimeKey o) {
            int c;

            if ((c = Utils.compareObjects(courseTimeCode, o.courseTimeCode)) != 0)
                return c;

            if ((c = Utils.compareObjects(sectionName, o.sectionName)) != 0)
                return c;

            if ((c = Utils.compareObjects(activeFrom, o.activeFrom)) != 0)
                return c;

            if ((c = Utils.compareObjects(startTime, o.startTime)) != 0)
                return c;


            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof  CourseTimeKey)) {
                return false;
            }

            CourseTimeKey o = (CourseTimeKey)obj;

            return Utils.isObjectsEqual(courseTimeCode, o.courseTimeCode) &&
                Utils.isObjectsEqual(sectionName, o.sectionName) &&
                   Utils.isObjectsEqual(startTime, o.startTime) &&
                   Utils.isObjectsEqual(endTime, o.endTime) &&
                   Utils.isObjectsEqual(activeFrom, o.activeFrom) &&
                   Utils.isObjectsEqual(activeUntil, o.activeUntil) &&
                   Utils.isObjectsEqual(location, o.location) &&
                   Utils.isObjectsEqual(latitude, o.latitude) &&
                   Utils.isObjectsEqual(longitude, o.longitude);
        }

        @Override
        public int hashCode() {
            // Sums the nine field hashes, so keys equal under equals get equal hashes, as HashMap
            // lookup in addTime requires.
            return
                Utils.objHashCode(courseTimeCode) +
                        Utils.objHashCode(sectionName) +
                        Utils.objHashCode(startTime) +
                        Utils.objHashCode(endTime) +
                        Utils.objHashCode(activeFrom) +
                        Utils.objHashCode(activeUntil) +
                        Utils.objHashCode(location) +
                        Utils.objHashCode(latitude) +
                        Utils.objHashCode(longitude);
        }
    }

}
