package com.jalladex.view.classtime;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.List;

/**
 * Receives the user's calendars loaded by CalendarQueries.loadCalendars.
 */
public interface LoadCalendarsCallback
{
  void result(List<UserCalendar> calendars);
}
