package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Registers itself on the given view and calls viewSizeChanged each time the view is laid out
 * with a new size.
 */
public abstract class OnViewSizeChangedListener {

	public OnViewSizeChangedListener(@NonNull View view) {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int width = right - left;
				int height = bottom - top;
				if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
					OnViewSizeChangedListener.this.viewSizeChanged(width, height);
				}
			}
		});
	}

	protected abstract void viewSizeChanged(int w, int h);
}
