package com.jalladex.controller.service.schedule.calendar.query.filter;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects among the user's calendars: by default the ones of the current and coming terms;
 * with includeAll every one; with termsOnly only the terms (course calendars), past ones too.
 */
public final class CalendarFilter {

	private boolean includeAll;
	private boolean termsOnly;

	public CalendarFilter setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
		return this;
	}

	/**
	 * @param enabled true keeps the calendars of the current and coming terms (the default),
	 *                false keeps every one
	 */
	public CalendarFilter setEnabled(boolean enabled) {
		this.includeAll = !enabled;
		return this;
	}

	/**
	 * Advisors are given per term, so only terms are kept.
	 */
	public CalendarFilter setAdvisorsOnly(boolean advisorsOnly) {
		this.termsOnly = advisorsOnly;
		return this;
	}

	/**
	 * @param termsOnly TRUE keeps only the terms
	 */
	public CalendarFilter setFilterValue(Boolean termsOnly) {
		this.termsOnly = Boolean.TRUE.equals(termsOnly);
		return this;
	}

	@NonNull
	public List<UserCalendar> filter(@NonNull List<UserCalendar> calendars) {
		List<UserCalendar> result = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (UserCalendar calendar : calendars) {
			if (includeAll
					|| (termsOnly && UserCalendar.isCoursesCalendar(calendar.type))
					|| (!termsOnly && calendar.getActiveUntilValueMillis() > now)) {
				result.add(calendar);
			}
		}
		return result;
	}
}
