/*
 * Wraps a single OLLButton in a UI block whose style, text, text color, enabled state and margins
 * come from a fluent Params builder. initView binds the button, and applyParams copies the params
 * onto it. The click listener goes to the inner button rather than the whole item. Margins are
 * given in dp and stored in pixels.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBButton extends AbstractUIB<UIBButton.Params> {
	
	private OLLButton button;
	
	UIBButton(@NonNull final Activity activity) {
		super(activity);
	}
	
	/**
	 * Text color and text resource are applied only when set, so otherwise the button keeps what
	 * it already shows; enabled state and all four margins are always written, and the margins
	 * default to 0.
	 */
	@Override protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		
		button.setOllStyle(params.reStyle);
		if (params.textColor != null) {
			button.setTextColor(params.textColor);
		}
		if (params.textResId != null) {
			button.setText(params.textResId);
		}
		button.setEnabled(params.buttonEnabled);
		
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		layoutParams.topMargin = params.buttonMarginTop;
		layoutParams.leftMargin = params.buttonMarginH;
		layoutParams.rightMargin = params.buttonMarginH;
		layoutParams.bottomMargin = params.buttonMarginBottom;
		
		button.setLayoutParams(layoutParams);
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.component_ui_block_action_button;
	}
	
	/**
	 * Clicks go to the inner button only; the item view just receives the parallax drawable as its
	 * background.
	 */
	@Override protected void setOnClickListener(final @NonNull View itemView, final @NonNull View highlighter, final @Nullable View.OnClickListener onClickListener, final @Nullable Drawable highlighterParallaxyDrawable, final @Nullable Drawable highlighterClickDrawable) {
		ViewUtils.setBackground(itemView, highlighterParallaxyDrawable);
		button.setOnClickListener(onClickListener);
	}
	
	@Override protected void initView(final View inflatedView) {
		button = (OLLButton) inflatedView.findViewById(R.id.component_ui_block_action_button_action_button);
	}
	
	public static final class Params extends AbstractUIBParams<UIBButton> {
		
		/**
		 * Pixel values converted from dp by the setters; left and right margins share
		 * buttonMarginH.
		 */
		private int buttonMarginH = 0;
		private int buttonMarginTop = 0;
		private int buttonMarginBottom = 0;
		
		private boolean buttonEnabled = true;
		
		private @NonNull OLLRippleTouchFeedbackView.Attrs reStyle;
		private @StringRes @Nullable Integer textResId;
		private @Nullable Integer textColor;
		
		public Params(final @NonNull Context context) {
			super(context);
			
			// Starts with the round dark background, no-border style; setREStyle replaces it.
			setREStyle(new OLLRippleTouchFeedbackView.Attrs(context, null, OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER));
		}
		
		public Params setButtonMarginDIPH(final int buttonMarginDIPH) {
			this.buttonMarginH = ViewUtils.dpToPx(context, buttonMarginDIPH);
			return this;
		}
		
		public Params setButtonMarginTopDIP(final int buttonMarginTopDIP) {
			this.buttonMarginTop = ViewUtils.dpToPx(context, buttonMarginTopDIP);
			return this;
		}
		
		public Params setButtonMarginBottomDIP(final int buttonMarginBottomDIP) {
			this.buttonMarginBottom = ViewUtils.dpToPx(context, buttonMarginBottomDIP);
			return this;
		}
		
		/**
		 * Writes the same value to top and bottom; setButtonMarginDIP then also sets the
		 * horizontal margins, so all four sides match.
		 */
		public Params setButtonMarginDIPV(final int buttonMarginDIPV) {
			setButtonMarginTopDIP(buttonMarginDIPV);
			setButtonMarginBottomDIP(buttonMarginDIPV);
			return this;
		}
		
		public Params setButtonMarginDIP(final int buttonMarginDIP) {
			setButtonMarginDIPH(buttonMarginDIP);
			setButtonMarginDIPV(buttonMarginDIP);
			return this;
		}
		
		public Params setButtonEnabled(final boolean buttonEnabled) {
			this.buttonEnabled = buttonEnabled;
			return this;
		}
		
		public Params setREStyle(final @NonNull OLLRippleTouchFeedbackView.Attrs reStyle) {
			this.reStyle = reStyle;
			return this;
		}
		
		/**
		 * Only a string resource can be set; without this call applyParams leaves the button's
		 * text unchanged.
		 */
		public Params setText(final @StringRes int resId) {
			this.textResId = resId;
			return this;
		}
		
		public Params setTextColor(final int textColor) {
			this.textColor = textColor;
			return this;
		}
		
	}
}
