/*
 * Clips a FrameLayout's whole drawing, background and children alike, to a rounded rectangle with
 * 4dp corners, rebuilding the outline path from the canvas size on every draw.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.AndroidUtils;

public class OLLRoundedFrameLayout extends FrameLayout{

	public OLLRoundedFrameLayout(Context context) {
		super(context);
		// Clearing the will-not-draw flag makes the framework call draw() on this layout rather
		// than skipping straight to its children, so the clip below is applied.
		this.setWillNotDraw(false);
	}

	public OLLRoundedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	public OLLRoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setWillNotDraw(false);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OLLRoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = AndroidUtils.getCanvasWidth(canvas);
		int h = AndroidUtils.getCanvasHeight(canvas);

		float r = AndroidUtils.dipToPixels(this.getContext(), 4.0F);
		float r2 = r * 2;

		Path path = new Path();
		
		// The path runs clockwise from the top edge, and each arcTo box is a 2r square in one
		// corner. For example, if 4dp converts to 8px, the top-right box is (w-16, 0, w, 16),
		// swept 90 degrees from 270.
		path.moveTo(r, 0);
		path.lineTo(w - r, 0);
		path.arcTo(new RectF(w - r2, 0, w, r2), 270, 90);
		path.lineTo(w, h - r);
		path.arcTo(new RectF(w - r2, h - r2, w, h), 0, 90);
		path.lineTo(r, h);
		path.arcTo(new RectF(0, h - r2, r2, h), 90, 90);
		path.lineTo(0, r);
		path.arcTo(new RectF(0, 0, r2, r2), 180, 90);
		path.close();		

		// The clip must be set before super.draw so that everything drawn afterwards lands inside
		// the rounded shape.
		canvas.clipPath(path);
		super.draw(canvas);

	}
}
