package com.dravizo.view.uidatainfo.time;

/**
 * Listener of the day or time chosen in an AbstractUIDateTimeInfo
 */
public interface AbstractUIDateTimeInfoChangeListener {

	/**
	 * Called when the user picked a new day or time
	 */
	void selectedDateChanged();
}
