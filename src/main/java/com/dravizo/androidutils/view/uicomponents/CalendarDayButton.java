package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;

/**
 * Day number button of the calendar: the selected day is drawn in a branding color ring (today's
 * number takes the branding color too), and
 * one dot per event of the day (at most MAX_EVENT_DOTS) is drawn under the number.
 */
public class CalendarDayButton extends Button {

	private static final int MAX_EVENT_DOTS = 3;
	private static final float EVENT_DOT_RADIUS_DIP = 2f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean selectedState = false;
	private int eventCount = 0;

	public CalendarDayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectedState(boolean selectedState) {
		this.selectedState = selectedState;
		this.invalidate();
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = this.getWidth() / 2f;
		float centerY = this.getHeight() / 2f;

		if (this.selectedState) {
			this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(AndroidUtils.dipToPixels(this.getContext(), 2f));
			canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) * 0.8f, this.paint);
			this.paint.setStyle(Paint.Style.FILL);
		}

		super.onDraw(canvas);

		int dots = Math.min(this.eventCount, MAX_EVENT_DOTS);
		if (dots > 0) {
			float radius = AndroidUtils.dipToPixels(this.getContext(), EVENT_DOT_RADIUS_DIP);
			float spacing = radius * 3;
			// the dots are centered under the number, in the text color
			float x = centerX - (dots - 1) * spacing / 2;
			float y = centerY + this.getTextSize() / 2 + spacing;
			this.paint.setColor(this.getCurrentTextColor());
			for (int i = 0; i < dots; i++) {
				canvas.drawCircle(x + i * spacing, y, radius, this.paint);
			}
		}
	}
}
