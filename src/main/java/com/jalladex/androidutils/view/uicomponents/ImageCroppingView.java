/*
 * Lets the user pick a square area of a bitmap. layoutImage fits the bitmap centered in the view
 * and puts the largest square frame in its middle. onDraw dims the image outside the frame,
 * onTouchEvent drags the frame without letting it leave the image, and getCroppedBitmap maps the
 * frame back to bitmap pixels. Both rectangles are in view coordinates, and a new bitmap or a size
 * change recenters the frame.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a bitmap fitted in the view with a square frame over it that the user drags to choose the
 * area to keep (the largest square the bitmap holds)
 */
public class ImageCroppingView extends View {

	private final Paint dimPaint = new Paint();

	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Nullable
	private Bitmap bitmap;

	// Where the bitmap is drawn, and the frame, in view coordinates
	private final RectF imageRect = new RectF();
	private final RectF frameRect = new RectF();

	private float lastTouchX;
	private float lastTouchY;

	public ImageCroppingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.dimPaint.setColor(0x99000000);
		this.framePaint.setColor(Color.WHITE);
		this.framePaint.setStyle(Paint.Style.STROKE);
		this.framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setBitmap(@NonNull Bitmap bitmap) {
		this.bitmap = bitmap;
		this.layoutImage();
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.layoutImage();
	}

	private void layoutImage() {
		// Before the first layout the size is zero, so placement waits for onSizeChanged.
		if (this.bitmap == null || this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}
		// The smaller ratio fits the whole bitmap. For example, a 2000 by 1000 bitmap in a 1000 by
		// 800 view gives scale 0.5, an image rect from 0,150 to 1000,650, and a frame of side 500
		// from 250,150 to 750,650.
		float scale = Math.min((float) this.getWidth() / this.bitmap.getWidth(), (float) this.getHeight() / this.bitmap.getHeight());
		float width = this.bitmap.getWidth() * scale;
		float height = this.bitmap.getHeight() * scale;
		this.imageRect.set((this.getWidth() - width) / 2, (this.getHeight() - height) / 2, (this.getWidth() + width) / 2, (this.getHeight() + height) / 2);
		float side = Math.min(width, height);
		this.frameRect.set(this.imageRect.centerX() - side / 2, this.imageRect.centerY() - side / 2, this.imageRect.centerX() + side / 2, this.imageRect.centerY() + side / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.bitmap == null) {
			return;
		}
		canvas.drawBitmap(this.bitmap, null, this.imageRect, null);
		// Dims the image around the frame
		canvas.drawRect(this.imageRect.left, this.imageRect.top, this.imageRect.right, this.frameRect.top, this.dimPaint);
		canvas.drawRect(this.imageRect.left, this.frameRect.bottom, this.imageRect.right, this.imageRect.bottom, this.dimPaint);
		// The top and bottom bands span the image width, while the side bands cover only the frame
		// height, so no area is dimmed twice.
		canvas.drawRect(this.imageRect.left, this.frameRect.top, this.frameRect.left, this.frameRect.bottom, this.dimPaint);
		canvas.drawRect(this.frameRect.right, this.frameRect.top, this.imageRect.right, this.frameRect.bottom, this.dimPaint);
		canvas.drawRect(this.frameRect, this.framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The frame follows the finger without leaving the image
			float dx = Math.max(this.imageRect.left - this.frameRect.left, Math.min(this.imageRect.right - this.frameRect.right, event.getX() - this.lastTouchX));
			float dy = Math.max(this.imageRect.top - this.frameRect.top, Math.min(this.imageRect.bottom - this.frameRect.bottom, event.getY() - this.lastTouchY));
			this.frameRect.offset(dx, dy);
			this.invalidate();
		}
		// Updated on every event, including the down, so the first move measures from where the
		// finger landed.
		this.lastTouchX = event.getX();
		this.lastTouchY = event.getY();
		// Returning true claims the down event, so the move events that follow keep coming here.
		return true;
	}

	/**
	 * @return the area of the bitmap inside the frame, or null if there is no bitmap
	 */
	@Nullable
	public Bitmap getCroppedBitmap() {
		if (this.bitmap == null || this.imageRect.isEmpty()) {
			return null;
		}
		float scale = this.bitmap.getWidth() / this.imageRect.width();
		int left = Math.round((this.frameRect.left - this.imageRect.left) * scale);
		int top = Math.round((this.frameRect.top - this.imageRect.top) * scale);
		// Continuing the example, scale 2 maps frame left 250 to pixel 500 and the side of 500 to
		// 1000. The min stops rounding from reaching past the bitmap's right or bottom edge.
		int side = Math.min(Math.round(this.frameRect.width() * scale), Math.min(this.bitmap.getWidth() - left, this.bitmap.getHeight() - top));
		return Bitmap.createBitmap(this.bitmap, left, top, side, side);
	}
}
