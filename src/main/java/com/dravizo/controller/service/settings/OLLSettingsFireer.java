/*
 * Fans out each OLLSettingsListener event to all listeners held by the EventFireer base, in
 * getListeners() order. Because it is itself an OLLSettingsListener, it can stand in wherever a
 * single listener is expected.
 */
package com.dravizo.controller.service.settings;

import com.dravizo.utils.EventFireer;

public class OLLSettingsFireer extends EventFireer<OLLSettingsListener> implements OLLSettingsListener {
	
	// ---------------------------------------------------------------------------
	// Listeners calls
	// ---------------------------------------------------------------------------
	
	@Override
	public void selectedSchoolPersonaChanged() {
		for(OLLSettingsListener listener : this.getListeners()) {
			listener.selectedSchoolPersonaChanged();
		}
	}

	@Override
	public void systemCalendarsSyncSettingsChanged() {
		for(OLLSettingsListener listener : this.getListeners()) {
			listener.systemCalendarsSyncSettingsChanged();
		}
	}
	
}
