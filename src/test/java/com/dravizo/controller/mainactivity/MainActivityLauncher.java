/*
 * Opens the app's main activity in a Robolectric test, optionally signed in. It can first store a
 * signed-in user in the session preferences. It then creates the app's service and registers that
 * service's binder with the shadow application, so the activity's bindService call gets it back.
 * The activity is driven through create, start, resume and visible, and the main looper is drained
 * until the controller and its main view exist or 20 s pass. It returns on timeout too, so callers
 * must check what they need.
 */
package com.dravizo.controller.mainactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.dravizo.controller.service.OLLService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts D's activity as MainActivityStartTest does, optionally with a user signed in from an earlier run. */
public final class MainActivityLauncher {

	/** the seed's user 1, as the session manager keeps it in its prefs */
	public static final String SIGNED_IN_USER = "{\"id\":1,\"username\":\"alice\",\"firstname\":\"Alice\",\"lastname\":\"Martin\",\"school_id\":1,\"school_persona_id\":1,\"status\":1,"
			+ "\"avatar_url\":\"\",\"avatar_thumb_url\":\"\",\"cover_photo_url\":\"\",\"jid\":\"\",\"looking_for\":\"\",\"num_friends\":0}";

	/**
	 * Private because the class only has static members.
	 */
	private MainActivityLauncher() {
	}

	/** @return the started activity, its controller and main view built */
	public static ActivityController<MainActivity> start(boolean signedIn) throws InterruptedException {
		Application application = RuntimeEnvironment.getApplication();
		if (signedIn) {
			// commit writes synchronously, so the user is stored before the service and activity
			// read the preferences.
			application.getSharedPreferences("SessionStatus", Context.MODE_PRIVATE).edit().putString("model_current_user", SIGNED_IN_USER).commit();
		}
		Intent serviceIntent = new Intent(application, OLLService.class);
		// onBind is called directly on the created service to get the binder that a real bind
		// would deliver.
		IBinder binder = Robolectric.buildService(OLLService.class, serviceIntent).create().get().onBind(serviceIntent);
		// Makes Robolectric answer a bindService for this intent with this component and binder.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, OLLService.class), binder);
		ActivityController<MainActivity> activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		// The deadline ends the wait without failing.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activityController.get().getController() != null && activityController.get().getController().getMainView() != null) {
				break;
			}
		}
		return activityController;
	}
}
