package com.dravizo.controller.mainactivity.listener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OLLActivityListener {
	
	/**
	 * Called when the main activity comes to the front (true) or leaves it (false)
	 */
	void activityForegroundStatusChanged(boolean foreground);
	
	/**
	 * Called when a picture asked through the camera or the gallery was selected
	 */
	void imageSelected(@NonNull SelectedImageInfo selectedImageInfo);
	
	
	/**
	 * A selected picture: the activity result's data, the decoded (and maybe cropped) bitmap, and
	 * the picture type the request was made for (MainActivity.PICTURE_TYPE_*).
	 */
	class SelectedImageInfo {
		
		@Nullable
		public final Intent data;
		
		@Nullable
		public final Bitmap selectedBitmap;
		
		public final int pictureType;
		
		
		public SelectedImageInfo(@Nullable Intent data, @Nullable Bitmap selectedBitmap, int pictureType) {
			this.data = data;
			this.selectedBitmap = selectedBitmap;
			this.pictureType = pictureType;
		}
	}
	
}
