/*
 * Relays the main activity's foreground changes and selected pictures to each OLLActivityListener
 * held by the EventFireer base, one synchronous loop per event.
 */
package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

import com.dravizo.utils.EventFireer;

/**
 * Broadcasts the main activity events to every registered listener.
 */
public class OLLActivityFireer extends EventFireer<OLLActivityListener> implements OLLActivityListener {
	
	@Override
	public void activityForegroundStatusChanged(boolean foreground) {
		for(OLLActivityListener listener : this.getListeners()) {
			listener.activityForegroundStatusChanged(foreground);
		}
	}
	
	/**
	 * Every listener is given the same SelectedImageInfo, bitmap included.
	 */
	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {
		for(OLLActivityListener listener : this.getListeners()) {
			listener.imageSelected(selectedImageInfo);
		}
	}
	
}
