package com.jalladex.controller.mainactivity.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the events of the main activity: it coming to or leaving the foreground, and the
 * results of the pictures it was asked to take or pick. Every method does nothing here.
 */
public abstract class MainActivityEventSource {

	/**
	 * The result of a camera or gallery request: the returned intent, the loaded picture (null when
	 * it could not be loaded) and the request code given when the picture was asked for.
	 */
	public static final class ActivityResult {
		@Nullable
		public final Intent data;
		@Nullable
		public final Bitmap bitmap;
		public final int requestCode;

		public ActivityResult(@Nullable Intent data, @Nullable Bitmap bitmap, int requestCode) {
			this.data = data;
			this.bitmap = bitmap;
			this.requestCode = requestCode;
		}

		@Nullable
		public Uri getUri() {
			return data == null ? null : data.getData();
		}
	}

	public void onForegroundChanged(boolean isForeground) {
	}

	public void onActivityResult(@NonNull ActivityResult result) {
	}
}
