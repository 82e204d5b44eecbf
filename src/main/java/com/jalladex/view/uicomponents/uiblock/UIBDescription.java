/*
 * Description block: an inherited text block that can also show styled text with its spans and
 * pass link-click analytics settings to its RETextView. Params keeps both a plain string for the
 * parent class and the original CharSequence. applyParams lets the parent apply the plain text
 * first and then overwrites it with the styled one.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBDescription extends AbstractUIBText<UIBDescription.Params> {
	
	/**
	 * styledText is set only through the CharSequence setter. The plain String setter leaves it
	 * untouched.
	 */
	public static final class Params extends AbstractUIBText.Params<UIBDescription> {

		@Nullable
		AnalyticsParams linkClickAnalyticsActionParams;
		@Nullable
		CharSequence styledText;

		public Params(@NonNull Context context) {
			super(context);
		}

		@Override
		public Params setText(@Nullable String text) {
			// Overridden only to narrow the return type, so chained calls keep the subclass Params
			// type.
			return (Params) super.setText(text);
		}

		/**
		 * Keeps the text's spans (colours) when it is shown.
		 */
		public Params setText(@Nullable CharSequence text) {
			this.styledText = text;
			// The ternary has type String, so this call resolves to the String overload rather
			// than back to this method. The parent still receives the text as a plain string.
			return setText(text == null ? null : text.toString());
		}

		public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
			this.linkClickAnalyticsActionParams = linkClickAnalyticsActionParams;
			return this;
		}
	}
	
	private RETextView textView;
	
	UIBDescription(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		// Uses the same id the parent uses for its content view, so both refer to one RETextView.
		textView = (RETextView) view.findViewById(getContentTextViewId());
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		// This runs after super.applyParams, so the styled text replaces the plain copy. A null or
		// empty styled text leaves the parent's text in place.
		if (params.styledText != null && params.styledText.length() > 0)
			textView.setText(params.styledText);
		setLinkClickAnalyticsActionParams(params.linkClickAnalyticsActionParams);
	}
	
	/**
	 * Sets what a click on a link of the text records (see RETextView).
	 */
	public void setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams linkClickAnalyticsActionParams) {
		textView.setLinkClickAnalyticsActionParams(linkClickAnalyticsActionParams);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_description;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_description_textview;
	}
}
