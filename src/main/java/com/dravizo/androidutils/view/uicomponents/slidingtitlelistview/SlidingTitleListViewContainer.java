package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list with pinned section titles, as used in layouts
 */
public class SlidingTitleListViewContainer extends AbstractSlidingTitleListViewContainer {

	public SlidingTitleListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
