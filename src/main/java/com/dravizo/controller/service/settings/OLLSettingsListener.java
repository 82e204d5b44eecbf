package com.dravizo.controller.service.settings;

public interface OLLSettingsListener {
	
	/**
	 * Called when the school persona changed
	 */
	void selectedSchoolPersonaChanged();
	
	/**
	 * Called when the system calendars sync settings changed
	 */
	void systemCalendarsSyncSettingsChanged();
	
}
