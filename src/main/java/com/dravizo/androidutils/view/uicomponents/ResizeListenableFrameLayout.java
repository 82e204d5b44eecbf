/*
 * Forwards each size change the framework reports after layout, new and old sizes, to the one
 * listener if set; on the first layout the old width and height are 0.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout telling its listener when its size changes (e.g. when the soft keyboard opens)
 */
public class ResizeListenableFrameLayout extends FrameLayout {

	@Nullable
	private ResizeListenableFrameLayoutListener onResizeListener = null;

	public ResizeListenableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(@Nullable ResizeListenableFrameLayoutListener onResizeListener) {
		this.onResizeListener = onResizeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// With no listener set the change is only handled by FrameLayout.
		if (this.onResizeListener != null) {
			this.onResizeListener.sizeChanged(w, h, oldw, oldh);
		}
	}
}
