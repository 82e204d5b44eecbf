package com.jalladex.androidutils.view.uicomponents;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Follows the size of a view: viewSizeChanged is called after each layout that changes it
 */
public abstract class ViewSizeChangeListener implements View.OnLayoutChangeListener {

	public ViewSizeChangeListener(@NonNull View view) {
		view.addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int width = right - left;
		int height = bottom - top;
		if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
			this.viewSizeChanged(width, height);
		}
	}

	protected abstract void viewSizeChanged(int width, int height);
}
