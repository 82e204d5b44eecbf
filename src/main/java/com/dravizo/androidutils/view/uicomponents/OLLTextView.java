package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the application layouts (e.g. the unread counters of the page headers).
 */
public class OLLTextView extends TextView {

	public OLLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
