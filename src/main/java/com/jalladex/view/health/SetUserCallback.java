package com.jalladex.view.health;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.subpage.SubPage;

/**
 * Receives the user's refreshed config for the page that asked for it.
 */
public abstract class SetUserCallback {

	@NonNull protected final SubPage page;

	protected SetUserCallback(@NonNull SubPage page) {
		this.page = page;
	}

	/**
	 * Called once the config request ended; success is false when it failed.
	 */
	public abstract void afterConfigSet(@Nullable User updatedUser, boolean success, boolean isForeground, @NonNull GlobalConfig config, @NonNull AddDataController.AddDataResult configResult);
}
