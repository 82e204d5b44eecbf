package com.dravizo.view.uicomponents.timetable.weekview;

/**
 * Listener of the day shown by a WeekView
 */
public interface WeekViewListener {

	/**
	 * Called when the day shown first (at the left) changed
	 */
	void currentDayIndexChanged(int visibleDayIndex);
}
