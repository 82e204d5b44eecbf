package com.jalladex.androidutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * FrameLayout whose height follows its width: height = width / display ratio (width / height)
 */
public class DisplayRatioFittedFrameLayout extends FrameLayout {

	// width / height; 0 or less keeps the height measured as usual
	private float displayRatio = 0;

	public DisplayRatioFittedFrameLayout(Context context) {
		super(context);
	}

	public DisplayRatioFittedFrameLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayRatioFittedFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// null keeps the height measured as usual
	public void setDisplayRatio(@Nullable Double displayRatio) {
		this.displayRatio = displayRatio == null ? 0 : displayRatio.floatValue();
		this.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.displayRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / this.displayRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
