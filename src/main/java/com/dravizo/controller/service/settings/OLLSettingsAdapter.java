/*
 * No-op OLLSettingsListener, for subclasses that override only one callback.
 */
package com.dravizo.controller.service.settings;

public class OLLSettingsAdapter implements OLLSettingsListener {
	
	@Override
	public void selectedSchoolPersonaChanged() {}
	
	@Override
	public void systemCalendarsSyncSettingsChanged(){}

}
