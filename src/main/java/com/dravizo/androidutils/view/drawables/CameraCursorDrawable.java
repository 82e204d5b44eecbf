/*
 * Draws a viewfinder that animates itself: each draw fits a square in the bounds, strokes its four
 * corners as eight short segments, then strokes a half-transparent horizontal line whose height
 * comes from the uptime clock. The invalidateSelf call at the end of draw asks for the next frame,
 * so the line keeps moving while the drawable is shown. setAlpha and setColorFilter change the one
 * shared paint, so they apply to both the corners and the line.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The viewfinder over the camera preview while scanning a QR code: the four corners of the
 * scanning square, and a scan line going up and down inside it.
 */
public class CameraCursorDrawable extends Drawable {

	// time for the scan line to go down and back up
	private static final long SCAN_LINE_PERIOD_MILLIS = 3000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float strokeWidth;

	public CameraCursorDrawable(@NonNull Resources resources) {
		// Four dp in pixels, e.g. 12 px at density 3; draw subtracts it from the square side so
		// half a stroke on each edge still fits inside the bounds.
		this.strokeWidth = 4 * resources.getDisplayMetrics().density;
		this.paint.setColor(Color.WHITE);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = this.getBounds();
		// the scanning square, centered
		float size = Math.min(bounds.width(), bounds.height()) - this.strokeWidth;
		float left = bounds.exactCenterX() - size / 2;
		float top = bounds.exactCenterY() - size / 2;
		float right = left + size;
		float bottom = top + size;
		// Corner arms are a fifth of the side: for 800 by 600 bounds and a 12 px stroke, size is
		// 588 and corner 117.6.
		float corner = size / 5;

		canvas.drawLine(left, top, left + corner, top, this.paint);
		canvas.drawLine(left, top, left, top + corner, this.paint);
		canvas.drawLine(right, top, right - corner, top, this.paint);
		canvas.drawLine(right, top, right, top + corner, this.paint);
		canvas.drawLine(left, bottom, left + corner, bottom, this.paint);
		canvas.drawLine(left, bottom, left, bottom - corner, this.paint);
		canvas.drawLine(right, bottom, right - corner, bottom, this.paint);
		canvas.drawLine(right, bottom, right, bottom - corner, this.paint);

		// the scan line position goes 0 -> 1 -> 0 over a period
		float phase = (SystemClock.uptimeMillis() % SCAN_LINE_PERIOD_MILLIS) / (float) SCAN_LINE_PERIOD_MILLIS;
		// Triangle wave over the period: at uptime 4500 ms phase is 0.5 and the line is at the
		// bottom; phases 0.25 and 0.75 both give 0.5.
		float position = (phase < 0.5f) ? phase * 2 : (1 - phase) * 2;
		// Keeps the line between top + corner / 2 and bottom - corner / 2, i.e. 58.8 to 529.2 px
		// below top for size 588.
		float lineY = top + corner / 2 + position * (size - corner);
		// The alpha is halved only for the line (255 gives 127) and then restored, so the corners
		// and any alpha set through setAlpha stay as they were.
		int alpha = this.paint.getAlpha();
		this.paint.setAlpha(alpha / 2);
		canvas.drawLine(left + corner / 2, lineY, right - corner / 2, lineY, this.paint);
		this.paint.setAlpha(alpha);

		// Without this the line would stay still until something else invalidated the drawable.
		this.invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
		this.invalidateSelf();
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
		this.invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Only strokes are drawn, so the rest of the bounds stays see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
