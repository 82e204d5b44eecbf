/*
 * Deletes a user calendar by id, placed in the path by the parent.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;

/**
 * Deletes a UserCalendar by id
 */
public class UserCalendarDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<UserCalendar> {

	public UserCalendarDeleteRequestParamSet(int id) {
		super(id);
	}
}
