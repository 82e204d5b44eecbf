package com.jalladex.controller.service;

import androidx.annotation.NonNull;

/**
 * The part of REService that holds the user's integration (academic) accounts and the features
 * they enable.
 */
public class ApiController extends BaseService {

	ApiController(@NonNull REService service) {
		super(service);
	}

	/**
	 * An integration account changed (signed in, synced, removed): the model listeners are told.
	 */
	public void notifyStateChanged() {
		service.appComponents.onIntegrationsChanged();
	}
}
