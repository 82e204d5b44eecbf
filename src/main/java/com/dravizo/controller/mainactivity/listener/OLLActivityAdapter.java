package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

/**
 * No-op activity listener so subclasses override only what they need.
 */
public class OLLActivityAdapter implements OLLActivityListener {
	
	@Override
	public void activityForegroundStatusChanged(boolean foreground) {}
	
	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {}
	
}
