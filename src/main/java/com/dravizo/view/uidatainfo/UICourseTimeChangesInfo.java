/*
 * Collects course meeting times per calendar id and turns them into groups ready for display.
 * addSchoolCourseTimeList passes each entry to addSchoolCourseTime, which files it under its
 * calendar and under a SchoolCourseTimeGroup key built from the code, section, times, active range
 * and location. It skips an entry whose day_of_week matches one already in that group, and keeps
 * each group sorted by day. getListOfList then returns one calendar's groups ordered for display.
 * The static helpers format a list's section type, weekly time and active date range as text,
 * reading the first entry of the list.
 */
package com.dravizo.view.uidatainfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UICourseTimeChangesInfo {

	/**
	 * The outer key is the calendar id. Inner keys are value-equal groups, using equals and
	 * hashCode over all nine group fields, and each holds that group's entries ordered by
	 * day_of_week. The map is filled only through addSchoolCourseTime and never cleared.
	 */
	private final Map<Integer, Map<SchoolCourseTimeGroup, List<SchoolCourseTime>>> courseTimeChangesMap;
	
	public UICourseTimeChangesInfo() {
		this.courseTimeChangesMap = new HashMap<>();
	}
	
	
	/**
	 * Entries without a calendar id are dropped silently. Both map levels are created on first use
	 * of their key.
	 */
	private void addSchoolCourseTime(SchoolCourseTime ct) {
		if (ct.calendar_id == null) {
			return;
		}
		int calendar_id = ct.calendar_id;
		
		Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> map = this.courseTimeChangesMap.get(calendar_id);
		if (map == null ) {
			map = new HashMap<>();
			this.courseTimeChangesMap.put(calendar_id, map);
		}
		
		
		// A new key object is built on each call. Lookup still finds the existing list because
		// SchoolCourseTimeGroup overrides equals and hashCode, so entries with identical code,
		// section, times, active range, location and coordinates share one list.
		SchoolCourseTimeGroup key = new SchoolCourseTimeGroup(ct);
		List<SchoolCourseTime> l = map.get(key);
		if (l == null) {
			l = new ArrayList<>();
			map.put(key, l);
		}
		
		// A later entry for a day already in the group is ignored, so the first one added wins.
		// For example, adding a Monday 9:00-10:00 entry twice leaves one Monday entry.
		boolean exists = false;
		for(SchoolCourseTime l_ct: l) {
			if (l_ct.day_of_week == ct.day_of_week) {
				exists = true;
				break;
			}
		}
		
		if (!exists) {
			l.add(ct);
			// Re-sorting after every insert keeps each group's list ordered by day_of_week at all
			// times, at the cost of one sort per added entry.
			Collections.sort(l, UICourseTimeChangesInfo.COURSE_TIME_BY_DAY_OF_WEEK_COMPARATOR);
		}
		
	}
	
	
	
	/**
	 * Entries are added in list order, which matters because the first entry for a given group and
	 * day is the one kept. Repeated calls accumulate into the same maps.
	 */
	public void addSchoolCourseTimeList(List<SchoolCourseTime> ctList) {
		for(SchoolCourseTime ct: ctList) {
			this.addSchoolCourseTime(ct);
		}
	}
	
	
	/**
	 * Returns a fresh outer list on each call, so callers may reorder it, but the inner lists are
	 * the stored ones. An unknown calendar id yields an empty list, not null.
	 */
	public List<List<SchoolCourseTime>> getListOfList(@NonNull Context _context, int calendar_id) {
		
		
		Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> m = this.courseTimeChangesMap.get(calendar_id);
		if (m == null) {
			return new ArrayList<>();
		}
		
		

		List<List<SchoolCourseTime>> result = new ArrayList<>(m.values());
		// The comparator captures the context because section type is compared by its localized
		// label, so the resulting order can differ between locales.
		Collections.sort(result, createListsOfListsComparator(_context));
		
		return new ArrayList<>(result);
	}

	//HELPER METHODS
	// SectionType = Lecture/Laboratory/Tutorial
	@Nullable
	public static String getSectionTypeString(@NonNull Context _context, int sectionType) {
		// Maps a section type code to its localized label. Any code other than the three known
		// ones returns null, which callers must handle.
		if (sectionType == SchoolCourseTime.SectionType.LECTURE.sectionTypeCode) {
			return _context.getString(R.string.section_type_lecture);
		}
		else if (sectionType == SchoolCourseTime.SectionType.LABORATORY.sectionTypeCode) {
			return _context.getString(R.string.section_type_laboratory);
		}
		else if (sectionType == SchoolCourseTime.SectionType.TUTORIAL.sectionTypeCode) {
			return _context.getString(R.string.section_type_tutorial);
		}
		return null;
	}
	
	//day of week Sunday, ... , Saturday
	//time_start - time_end
	public static CharSequence schoolCourseTimeListToShortString(@NonNull Context _context, List<SchoolCourseTime> ctList) {
		return schoolCourseTimeListToShortString(_context, ctList, null);
	}
	
	/**
	 * Formats the first entry's start and end times, given as seconds within the day. Lists from
	 * getListOfList share these times across all entries, since both are part of the group key.
	 * When otherDaysList is given, its day names come first, followed by a space. An empty ctList
	 * yields an empty string.
	 */
	public static CharSequence schoolCourseTimeListToShortString(@NonNull Context _context, List<SchoolCourseTime> ctList, @Nullable List<Integer> otherDaysList) {
		if (ctList.isEmpty()) {
			return "";
		}
		final SchoolCourseTime ct = ctList.get(0);
		
		return (otherDaysList == null ? "" : (RETimeFormatter.getDaysListToString(_context.getResources(), otherDaysList) + " ")) +
				RETimeFormatter.timeWithDurationToString(_context,
						RETimeFormatter.REDate.fromDaySeconds(ct.start_time),
						RETimeFormatter.REDate.fromDaySeconds(ct.end_time));
	}
	
	
	//active_from - active_until
	public static String schoolCourseTimeListToTimePeriodString(@NonNull Context _context, List<SchoolCourseTime> ctList) {
		// Empty input and an ongoing entry both produce an empty string, so the result does not
		// tell them apart.
		if (ctList.isEmpty()) {
			return "";
		}
		
		SchoolCourseTime ct = ctList.get(0);
		
		if (ct.isOnGoing()) {
			return "";
		}
		
		// active_from and active_until are epoch seconds. Only the first entry is read, and lists
		// from getListOfList share one active range because it is part of the group key.
		String active_from_string  = RETimeFormatter.dateToString(_context, RETimeFormatter.REDate.fromEpochSeconds(ct.active_from), true);
		String active_until_string = RETimeFormatter.dateToString(_context, RETimeFormatter.REDate.fromEpochSeconds(ct.active_until), true);
		
		// Comparing the formatted text rather than the raw seconds collapses a range that starts
		// and ends on the same displayed date into one date. For example, two different times on
		// the same day print once.
		if (active_from_string.equals(active_until_string)) {
			return active_from_string;
		}
		
		return active_from_string + " - " + active_until_string;
	}
	
	
	/**
	 * Orders by ascending day_of_week code through subtraction, and places null entries before
	 * non-null ones.
	 */
	private static final Comparator<SchoolCourseTime> COURSE_TIME_BY_DAY_OF_WEEK_COMPARATOR = new Comparator<SchoolCourseTime>() {
		@Override
		public int compare(SchoolCourseTime lhs, SchoolCourseTime rhs) {
			if (lhs == null) {
				return -1;
			}
			if (rhs == null) {
				return 1;
			}
			return lhs.day_of_week - rhs.day_of_week;
		}
	};
	
	/**
	 * Wraps compareListsOfLists so the sort can reach the context it needs for section type
	 * labels.
	 */
	private Comparator<List<SchoolCourseTime>> createListsOfListsComparator(@NonNull final Context _context) {
		return new Comparator<List<SchoolCourseTime>>() {
			@Override
			public int compare(List<SchoolCourseTime> _lhs, List<SchoolCourseTime> _rhs) {
				return compareListsOfLists(_context, _lhs, _rhs);
			}
		};
	}
	
	//Sorting: 1) Section name; 2) section type (if section names are equal), 3) day of week;
	private int compareListsOfLists(@NonNull Context _context, List<SchoolCourseTime> _lhs, List<SchoolCourseTime> _rhs) {
		
		// Null lists sort before non-null ones. The day and time keys share one pair of variables:
		// start times overwrite the day values only when the days tie, so a single compare at the
		// end covers both. For example, Monday against Monday then compares 9:00 against 11:00.
		if ((_lhs == null) && (_rhs == null)) {
			return 0;
		}
		
		if (_lhs == null) {
			return -1;
		}
		
		if (_rhs == null) {
			return 1;
		}
		
		//Section name
		int result = Utils.compareObjects(getListOfListLowestSectionName(_lhs), getListOfListLowestSectionName(_rhs));
		if (result == 0) {
			//Section type:
			result = Utils.compareObjects(getListOfListLowestSectionType(_context, _lhs), getListOfListLowestSectionType(_context, _rhs));
			if (result == 0) {
				long part2_lhs, part2_rhs;
				
				//Day of week:
				part2_lhs = getListOfListLowestDayIndex(_lhs);
				part2_rhs = getListOfListLowestDayIndex(_rhs);					

				if (part2_lhs == part2_rhs) {
					//Time:
					part2_lhs = getListOfListLowestStartTime(_lhs);
					part2_rhs = getListOfListLowestStartTime(_rhs);
				}
			
				result = Utils.compareObjects(part2_lhs,part2_rhs);
			}
		}
		return result;
	}
	
	
	/**
	 * Each list from getListOfList shares one section name, because the name is part of the group
	 * key, so the scan returns that name. The kept value is replaced whenever it sorts before the
	 * current one.
	 */
	private String getListOfListLowestSectionName(List<SchoolCourseTime> list) {
		String lowestSection = null;
		for(SchoolCourseTime ct: list) {
			String current = ct.section_name;
			if ((lowestSection == null) || (lowestSection.compareTo(ct.section_name) < 0)) {
				lowestSection = current;
			}
		}
		return lowestSection;
	}

	/**
	 * Section type is not part of the group key, so entries in one group can differ. Once a label
	 * is held, codes without a label (null) are skipped; a null held value is replaced by whatever
	 * comes next.
	 */
	private String getListOfListLowestSectionType(@NonNull Context _context, List<SchoolCourseTime> list) {
		String lowestSectionType = null;
		for(SchoolCourseTime ct: list) {
			String sectionType = getSectionTypeString(_context, ct.section_type);
			if ((lowestSectionType == null) || ((sectionType  != null) && (lowestSectionType.compareTo(sectionType) < 0))) {
				lowestSectionType = sectionType;
			}
		}
		return lowestSectionType;
	}
	
	/**
	 * Converts each day code to a Gregorian day, then to a comparable value through Utils, and
	 * keeps the minimum. An empty list returns Integer.MAX_VALUE, which sorts it after lists that
	 * have days.
	 */
	private int getListOfListLowestDayIndex(List<SchoolCourseTime> list) {
		int lowest = Integer.MAX_VALUE;
		for(SchoolCourseTime act: list) {
			int current = Utils.getGregorianDayOfWeekComparableValue(UserEvent.getGregorianCodeFromDayCode(act.day_of_week));
			if (current < lowest) {
				lowest = current;
			}
		}
		return lowest;
	}
	
	
	
	/**
	 * Takes the minimum start_time across the list. An empty list gives Long.MAX_VALUE.
	 */
	private long getListOfListLowestStartTime(List<SchoolCourseTime> list) {
		long lowest = Long.MAX_VALUE;
		for(SchoolCourseTime ct: list) {
			long current = ct.start_time;
			if (current < lowest) {
				lowest = current;
			}
		}
		return lowest;
	}
	
	
	
	//TODO review other fields. This is not clear.
	public static final class SchoolCourseTimeGroup implements Comparable<SchoolCourseTimeGroup>{
		
		/**
		 * These nine fields together form the grouping identity. They are stored boxed and
		 * compared and hashed through the null-aware Utils helpers.
		 */
		final public String courseTimeCode;
		final String sectionName;
		final Long startTime;
		final Long endTime;
		final Long activeFrom;
		final Long activeUntil;
		final String location;
		final Double latitude;
		final Double longitude;

		public SchoolCourseTimeGroup(SchoolCourseTime courseTime) {
			this(courseTime.course_time_code, courseTime.section_name, courseTime.start_time, courseTime.end_time, courseTime.active_from, courseTime.active_until, courseTime.location, courseTime.latitude, courseTime.longitude);
		}

		/**
		 * Primitive parameters are autoboxed into the Long and Double fields, so those stored
		 * values are never null.
		 */
		private SchoolCourseTimeGroup(String courseTimeCode, String sectionname, long startTime, long endTime, long activeFrom, long activeUntil, String location, double latitude, double longitude) {
			this.courseTimeCode = courseTimeCode;
			this.sectionName = sectionname;
			this.startTime   = startTime;
			this.endTime     = endTime;
			this.activeFrom  = activeFrom;
			this.activeUntil = activeUntil;
			this.location    = location;
			this.latitude    = latitude;
			this.longitude   = longitude;		
		}
		
		/**
		 * Orders by code, section name, active start and start time only. End time, active end,
		 * location and coordinates are ignored, so two groups that are unequal under equals can
		 * still compare as 0.
		 */
		@Override
		public int compareTo(@NonNull SchoolCourseTimeGroup o) {
			int tmp;
			
			tmp = Utils.compareObjects(this.courseTimeCode, o.courseTimeCode);
			if (tmp != 0) {
				return tmp;
			}
			
			tmp = Utils.compareObjects(this.sectionName, o.sectionName);
			if (tmp != 0) {
				return tmp;
			}
			
			
			tmp = Utils.compareObjects(this.activeFrom, o.activeFrom);
			if (tmp != 0) {
				return tmp;
			}
			
			tmp = Utils.compareObjects(this.startTime, o.startTime);
			if (tmp != 0) {
				return tmp;
			}
			
			return 0;
		}
		
		/**
		 * Compares all nine fields, null-aware through Utils, matching hashCode so the group works
		 * as a HashMap key.
		 */
		@Override
		public boolean equals(Object o) {
			if ((o instanceof SchoolCourseTimeGroup) == false) {
				return false;
			}
			SchoolCourseTimeGroup sc = (SchoolCourseTimeGroup)o;
			return  
					Utils.isObjectsEqual(this.courseTimeCode, sc.courseTimeCode) && 
					Utils.isObjectsEqual(this.sectionName, sc.sectionName) && 
					Utils.isObjectsEqual(this.startTime, sc.startTime) &&
					Utils.isObjectsEqual(this.endTime, sc.endTime) &&
					Utils.isObjectsEqual(this.activeFrom, sc.activeFrom) &&
					Utils.isObjectsEqual(this.activeUntil, sc.activeUntil) &&
					Utils.isObjectsEqual(this.location, sc.location) &&
					Utils.isObjectsEqual(this.latitude, sc.latitude) &&
					Utils.isObjectsEqual(this.longitude, sc.longitude);
		}

		/**
		 * Sums the per-field hashes. Equal groups produce equal sums, which the HashMap lookup in
		 * addSchoolCourseTime depends on.
		 */
		@Override
		public int hashCode() {
			return
					Utils.objHashCode(this.courseTimeCode) +
					Utils.objHashCode(this.sectionName) +
					Utils.objHashCode(this.startTime) +
					Utils.objHashCode(this.endTime) +
					Utils.objHashCode(this.activeFrom) +
					Utils.objHashCode(this.activeUntil) +
					Utils.objHashCode(this.location) +
					Utils.objHashCode(this.latitude) +
					Utils.objHashCode(this.longitude);
		}
		
		
	}
	
}
