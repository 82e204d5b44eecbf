package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;

/**
 * The username and password a user signs in to an integration (academic account) with.
 */
public class Credentials {

	@NonNull
	public final String username;
	@NonNull
	public final String password;

	public Credentials(@NonNull String username, @NonNull String password) {
		this.username = username;
		this.password = password;
	}
}
