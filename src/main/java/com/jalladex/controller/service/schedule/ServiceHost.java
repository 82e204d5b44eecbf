package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.REService;

/**
 * Gives the running service to the parts working on the user's schedule.
 */
public interface ServiceHost {

	@NonNull
	REService getService();
}
