package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for PhotoView 1.x's {@code PhotoViewAttacher} (com.github.chrisbanes.photoview:library 1.x is not
 * served): only its listener interfaces, which {@link PhotoView} calls.
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y are the tap's place in the displayed photo, from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}
}
