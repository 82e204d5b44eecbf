package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout showing the ripple touch feedback of its style (ollRTFVStyle attribute, a light
 * square by default) when touched.
 */
public class OLLRippleFrameLayout extends FrameLayout implements OLLRippleTouchFeedbackView {

	public OLLRippleFrameLayout(Context context) {
		this(context, null);
	}

	public OLLRippleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		new OLLRippleTouchFeedbackView.Attrs(context, attrs, OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_NO_BORDER).assignBackgroundDrawable(context, this);
	}
}
