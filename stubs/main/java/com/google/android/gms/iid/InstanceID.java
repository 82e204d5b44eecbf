package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' {@code InstanceID} (play-services-iid): the app instance's id and the push
 * (GCM) registration token for a sender. The id is made once per install and kept in the app's preferences; the
 * token names the instance and the sender it was asked for, so a push server (stand-in) can address this install.
 */
public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.InstanceID";
	private static final String KEY_ID = "id";

	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	private String getId() {
		synchronized (InstanceID.class) {
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_ID, id).commit();
			}
			return id;
		}
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
			throw new IOException("INVALID_PARAMETERS");
		}
		return getId() + ":" + scope + ":" + authorizedEntity;
	}
}
