package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs of a SlidingTabLayout. Draws the selection indicator under the selected tab,
 * moved towards the next tab while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {

	private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

	protected final Paint mSelectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int selectedIndicatorThickness;
	private int[] indicatorColors = new int[] { 0xFF33B5E5 };

	protected int mSelectedPosition;
	protected float mSelectionOffset;

	SlidingTabStrip(Context context) {
		super(context);
		this.setWillNotDraw(false);
		this.selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * this.getResources().getDisplayMetrics().density);
	}

	void setSelectedIndicatorColors(int... colors) {
		this.indicatorColors = colors;
		this.invalidate();
	}

	/**
	 * @param position the page shown on the left while scrolling, the selected page at rest
	 * @param positionOffset how far the pager is scrolled towards the next page, in [0, 1)
	 */
	void onViewPagerPageChanged(int position, float positionOffset) {
		this.mSelectedPosition = position;
		this.mSelectionOffset = positionOffset;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int childCount = this.getChildCount();
		if (childCount <= 0 || this.mSelectedPosition >= childCount) {
			return;
		}
		View selectedTitle = this.getChildAt(this.mSelectedPosition);
		int left = selectedTitle.getLeft();
		int right = selectedTitle.getRight();
		if (this.mSelectionOffset > 0f && this.mSelectedPosition < childCount - 1) {
			// The edges move linearly towards the next tab's edges with the scroll offset.
			View nextTitle = this.getChildAt(this.mSelectedPosition + 1);
			left = (int) (this.mSelectionOffset * nextTitle.getLeft() + (1.0f - this.mSelectionOffset) * left);
			right = (int) (this.mSelectionOffset * nextTitle.getRight() + (1.0f - this.mSelectionOffset) * right);
		}
		this.mSelectedIndicatorPaint.setColor(this.indicatorColors[this.mSelectedPosition % this.indicatorColors.length]);
		int height = this.getHeight();
		canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.mSelectedIndicatorPaint);
	}
}
