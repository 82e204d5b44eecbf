package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPersona extends AbstractResource {

	public static final int LOGIN_REQUIREMENT_OPTIONAL = 0;
	public static final int LOGIN_REQUIREMENT_REQUIRED = 1;
	/**
	 * Indicate that the school persona is forbidden for the user or device
	 */
	public static final int LOGIN_REQUIREMENT_FORBIDDEN = -1;

	public final int id;
	public final String name;
	public final int rank;
	public final int login_requirement;

	public final boolean home_todays_schedule_enabled;
	public final boolean home_due_dates_enabled;
	public final boolean home_my_courses_enabled;

	public SchoolPersona(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.rank = json_object.getInt("rank");
		// A persona without login_requirement defaults to required, not optional.
		this.login_requirement = Utils.getJSONOptionalInteger(json_object, "login_requirement", SchoolPersona.LOGIN_REQUIREMENT_REQUIRED);

		// Missing home flags default to enabled, so older payloads show every home section.
		this.home_todays_schedule_enabled = Utils.getJSONOptionalBoolean(json_object, "home_todays_schedule_enabled", true);
		this.home_due_dates_enabled = Utils.getJSONOptionalBoolean(json_object, "home_due_dates_enabled", true);
		this.home_my_courses_enabled = Utils.getJSONOptionalBoolean(json_object, "home_my_courses_enabled", true);
	}

	/**
	 * A comparator used to sort list of school personas by rank
	 */
	private static final Comparator<SchoolPersona> SCHOOL_PERSONA_COMPARATOR = new Comparator<SchoolPersona>() {
		@Override
		public int compare(SchoolPersona school1, SchoolPersona school2) {
			// Null entries sort before all non-null personas.
			if (school1 == school2) return 0;
			if (school1 == null) return -1;
			if (school2 == null) return 1;
			// Ascending rank; the subtraction can overflow for ranks of opposite sign far apart,
			// but fits typical small ranks.
			return school1.rank - school2.rank;
		}
	};

	/**
	 * @return the personas a user may log in with (not forbidden), in order
	 */
	@NonNull
	public static List<SchoolPersona> filterListWithLoginableOnly(@NonNull List<SchoolPersona> personas) {
		List<SchoolPersona> loginable = new ArrayList<>();
		for (SchoolPersona persona : personas) {
			if (persona.login_requirement != LOGIN_REQUIREMENT_FORBIDDEN) {
				loginable.add(persona);
			}
		}
		return loginable;
	}

	/**
	 * Sorts a list of school personas by rank
	 * Does nothing if the given list is null
	 *
	 * @param listToSort the list to sort
	 * @return the given sorted list
	 */
	public static List<SchoolPersona> sortListWithRank(@Nullable List<SchoolPersona> listToSort) {
		if (listToSort != null) {
			// Sorts in place, so the caller's list is reordered and the same reference is
			// returned; a null list is returned as null.
			Collections.sort(listToSort, SCHOOL_PERSONA_COMPARATOR);
		}
		return listToSort;
	}
}
