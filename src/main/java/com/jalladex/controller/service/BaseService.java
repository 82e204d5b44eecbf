package com.jalladex.controller.service;

import androidx.annotation.NonNull;

/**
 * A part of REService, run by its ServiceManager: set up once the service exists, reset when the
 * session is started again.
 */
public abstract class BaseService {

	@NonNull
	final REService service;

	BaseService(@NonNull REService service) {
		this.service = service;
	}

	/**
	 * Called once every part of the service exists, and again after each reset.
	 */
	void onInit() {
	}

	/**
	 * Drops what the part holds for the session that ends.
	 */
	protected void onReset() {
	}

	/**
	 * The activity went to the background.
	 */
	void onPause() {
	}
}
