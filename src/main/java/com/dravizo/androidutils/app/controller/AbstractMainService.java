package com.dravizo.androidutils.app.controller;

import android.app.Service;
import android.support.annotation.Nullable;

/**
 * The main service of the application, knowing the activity currently bound to it
 *
 * @param <A> the main activity type
 */
public abstract class AbstractMainService<A extends AbstractMainActivity> extends Service {

	/**
	 * @return the current activity, or null if none is bound
	 */
	@Nullable
	public abstract A getCurrentActivity();
}
