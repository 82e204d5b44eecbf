/*
 * Draws its text in dark gray bold, centered both ways in the drawable's bounds. The text size is
 * worked out again from the bounds at every draw, so it follows any change of bounds.
 */
package com.jalladex.androidutils.view.graphics.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a short text (e.g. the two letters of an avatar) centered in its bounds
 */
public class TextDrawable extends Drawable {

	@NonNull
	private final String text;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextDrawable(@NonNull String text) {
		this.text = text;
		this.paint.setColor(Color.DKGRAY);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setFakeBoldText(true);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = this.getBounds();
		// The text takes 40% of the smaller side
		this.paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.4f);
		// Ascent is negative and descent positive, so subtracting half their sum lowers the
		// baseline until the middle of the glyphs sits on the center. For example, bounds of 100
		// by 60 give size 24, and if ascent is -22 and descent 6, the baseline lands 8 below
		// center.
		float baseline = bounds.exactCenterY() - (this.paint.descent() + this.paint.ascent()) / 2;
		canvas.drawText(this.text, bounds.exactCenterX(), baseline, this.paint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because the text leaves most of the bounds uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
