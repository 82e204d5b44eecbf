package com.jalladex.view.health;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.HealthPass;

/**
 * The user's config as refreshed from the server: the user's health pass, null when there is none.
 */
public final class GlobalConfig {

	@Nullable private final HealthPass healthPass;

	public GlobalConfig(@Nullable HealthPass healthPass) {
		this.healthPass = healthPass;
	}

	@Nullable
	public HealthPass getHealthPass() {
		return healthPass;
	}
}
