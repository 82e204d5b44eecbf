package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.OLLTextView;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

/**
 * Text view (J twin of D's OLLTextView) that records a click on a link of its text: the action
 * of the analytics params, or the text link click action, with their extra value.
 */
public class RETextView extends OLLTextView {

	@Nullable
	private AnalyticsParams linkClickAnalyticsActionParams;

	// false when the owner records the link clicks itself
	private boolean handleLinkClickAnalytics = true;

	public RETextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
		this.linkClickAnalyticsActionParams = linkClickAnalyticsActionParams;
	}

	public void setHandleLinkClickAnalytics(boolean handleLinkClickAnalytics) {
		this.handleLinkClickAnalytics = handleLinkClickAnalytics;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.handleLinkClickAnalytics && event.getAction() == MotionEvent.ACTION_UP && this.getText() instanceof Spanned) {
			int offset = this.getOffsetForPosition(event.getX(), event.getY());
			ClickableSpan[] links = ((Spanned) this.getText()).getSpans(offset, offset, ClickableSpan.class);
			if (links.length > 0) {
				AnalyticsParams params = this.linkClickAnalyticsActionParams;
				AnalyticsHandler.recordNewAppEvent(this,
						params != null && params.extraActionType != null ? params.extraActionType : AnalyticsHandler.getTextViewLinkClickAnalyticsAction(),
						params == null ? null : params.extraInt);
			}
		}
		return super.onTouchEvent(event);
	}
}
