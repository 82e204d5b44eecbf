package com.dravizo.controller.mainactivity;

import android.content.Intent;

/**
 * Performs the startActivityForResult calls of the main activity; replaceable through
 * MainActivity.setIntentsManager.
 */
public interface MainActivityIntentsManager {
	
	void startActivityForResult(Intent intent, int requestCode);
	
}
