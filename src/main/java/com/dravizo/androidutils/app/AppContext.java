package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The application wide context the app settings (e.g. the branding preferences) are read from
 */
public class AppContext {

	private static AppContext instance = null;

	/**
	 * The application context of the platform
	 */
	@NonNull
	public final Context platformContext;

	private AppContext(@NonNull Context platformContext) {
		this.platformContext = platformContext;
	}

	/**
	 * @param context any context of the application
	 */
	@NonNull
	public static synchronized AppContext getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new AppContext(context.getApplicationContext());
		}
		return instance;
	}
}
