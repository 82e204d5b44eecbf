package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose background (an icon, most of the time) is drawn scaled to fit the view and
 * centered, keeping its proportions, instead of being stretched over the whole view.
 */
public class ViewWithScaledBackground extends ImageView {

	public ViewWithScaledBackground(Context context, AttributeSet atts, int resDefaultStyle) {
		super(context, atts, resDefaultStyle);
	}

	public ViewWithScaledBackground(Context context, AttributeSet atts) {
		super(context, atts);
	}

	public ViewWithScaledBackground(Context context) {
		super(context);
	}

	/**
	 * Reads the styled attributes of the view. This class has none of its own; subclasses read
	 * theirs after calling it.
	 */
	public void initWithAttrs(Context context, AttributeSet atts) {
		// no attribute of its own
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable background = this.getBackground();
		int intrinsicWidth = (background == null) ? -1 : background.getIntrinsicWidth();
		int intrinsicHeight = (background == null) ? -1 : background.getIntrinsicHeight();
		// Backgrounds without a size of their own (colors, shapes) fill the view as usual.
		if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
			super.draw(canvas);
			return;
		}

		// e.g. a 24x12 icon in a 48x48 view is drawn 48x24, 12px from the top
		float scale = Math.min(this.getWidth() / (float) intrinsicWidth, this.getHeight() / (float) intrinsicHeight);
		int width = Math.round(intrinsicWidth * scale);
		int height = Math.round(intrinsicHeight * scale);
		int left = (this.getWidth() - width) / 2;
		int top = (this.getHeight() - height) / 2;
		background.setBounds(left, top, left + width, top + height);
		background.draw(canvas);

		// the image itself, over the background
		this.onDraw(canvas);
	}
}
