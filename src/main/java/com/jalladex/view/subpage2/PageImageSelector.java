package com.jalladex.view.subpage2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource.ActivityResult;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;

/**
 * Lets a page pick a picture from the camera or the photo library: the choice is added to the
 * page's option dialog, and the picked bitmap comes back through the activity result for the
 * request code. Listens for as long as the page lives.
 */
public final class PageImageSelector {
	
	@NonNull private final MainViewManager mainView;
	@Nullable private ResultCallback2<Bitmap> pendingCallback;
	private int pendingRequestCode;
	
	public PageImageSelector(@NonNull MainViewManager mainView, @NonNull BasePage page) {
		this.mainView = mainView;
		page.addActivityListener(new ActivityListener() {
			@Override
			public void onActivityResult(@NonNull ActivityResult result) {
				ResultCallback2<Bitmap> callback = pendingCallback;
				if (callback == null || result.requestCode != pendingRequestCode || result.bitmap == null) return;
				pendingCallback = null;
				callback.result(result.bitmap);
			}
		});
	}
	
	/**
	 * Adds the camera and library options to the builder and shows it; the picked bitmap goes to
	 * the callback. cropping is handed to the camera and library tasks.
	 */
	public void selectImage(@NonNull ViewUtils.ChoiceDialogBuilder builder, int requestCode, boolean cropping, @NonNull ResultCallback2<Bitmap> callback) {
		pendingCallback = callback;
		pendingRequestCode = requestCode;
		mainView.getHost().showPhotoOptions(builder, requestCode, cropping);
	}
}
