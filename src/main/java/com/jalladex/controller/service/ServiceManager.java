package com.jalladex.controller.service;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the parts of REService together: sets them up, resets them for a new session and tells
 * them when the activity is paused.
 */
public class ServiceManager {

	private final List<BaseService> services = new CopyOnWriteArrayList<>();

	void add(@NonNull BaseService service) {
		services.add(service);
	}

	void init() {
		for (BaseService service : services) {
			service.onInit();
		}
	}

	/**
	 * Every part is reset before any is set up again, so no part sets up from another's old data.
	 */
	public void reload() {
		for (BaseService service : services) {
			service.onReset();
		}
		init();
	}

	public void pause() {
		for (BaseService service : services) {
			service.onPause();
		}
	}
}
