package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services maps' {@code BitmapDescriptorFactory}: makes marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image);
	}
}
