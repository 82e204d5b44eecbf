/*
 * Shows a home screen entry with an optional colored circle, a title, a description and a hint
 * line. applyParams resets every view from the Params on each call. The circle is hidden when no
 * color is given. Each text goes through a helper that receives both a string resource id and a
 * literal string. The hint color is reapplied every time. initView must run first to look up the
 * four views.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBHomeItem extends AbstractUIB<UIBHomeItem.Params> {

	private View circleView;
	private TextView titleText;
	private TextView descriptionText;
	private TextView hintText;
	
	UIBHomeItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBHomeItem.Params params) {
		super.applyParams(params);
		
		// Visibility is set in both branches, so a block that is reapplied with different params
		// shows or hides the circle correctly.
		if (params.circleColor == null) {
			circleView.setVisibility(View.GONE);
		} else {
			circleView.setVisibility(View.VISIBLE);
			// A new CircleDrawable is created on each apply, filled with the raw color int.
			ViewUtils.setBackground(circleView, new CircleDrawable(params.circleColor));
		}
		
		setTextViewTextWithVisibily(titleText, params.titleTextResId, params.titleText);
		setTextViewTextWithVisibily(descriptionText, params.descriptionTextResId, params.descriptionText);
		setTextViewTextWithVisibily(hintText, params.hintTextResId, params.hintText);
		// The color resource is resolved through the params' context; if setHintTextColorRes is
		// never called it stays R.color.gray.
		hintText.setTextColor(ViewUtils.getColor(params.context, params.hintTextColorRes));
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_home_item;
	}

	@Override
	protected void initView(View inflatedView) {
		circleView = inflatedView.findViewById(R.id.component_ui_block_home_item_circle_view);
		titleText = (TextView) inflatedView.findViewById(R.id.component_ui_block_home_item_title_text);
		descriptionText = (TextView) inflatedView.findViewById(R.id.component_ui_block_home_item_description_text);
		hintText = (TextView) inflatedView.findViewById(R.id.component_ui_block_home_item_hint_text);
	}
	
	
	
	/**** PARAMS ****/
	
	public final static class Params extends AbstractUIBParams<UIBHomeItem> {

		@Nullable @StringRes Integer titleTextResId;
		@Nullable String titleText = null;
		@Nullable @StringRes Integer descriptionTextResId;
		@Nullable String descriptionText = null;
		@Nullable String hintText = null;
		@Nullable @StringRes Integer hintTextResId = null;
		@ColorRes int hintTextColorRes = R.color.gray;
		/**
		 * A resolved color value, unlike hintTextColorRes; null hides the circle.
		 */
		@ColorInt Integer circleColor = null;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setTitleTextResId(@Nullable Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
		
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		public Params setDescriptionTextResId(@Nullable Integer descriptionTextResId) {
			this.descriptionTextResId = descriptionTextResId;
			return this;
		}

		public Params setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}

		public Params setHintText(@Nullable String hintText) {
			this.hintText = hintText;
			return this;
		}
		
		/**
		 * Expects a color resource id, which applyParams resolves into a color, not a raw color
		 * int.
		 */
		public Params setHintTextColorRes(@ColorRes int hintTextColorRes) {
			this.hintTextColorRes = hintTextColorRes;
			return this;
		}
		
		public Params setHintTextResId(@Nullable Integer hintTextResId) {
			this.hintTextResId = hintTextResId;
			return this;
		}

		public Params setCircleColor(Integer circleColor) {
			this.circleColor = circleColor;
			return this;
		}
		
		/**
		 * Overridden to return this Params type
		 */
		@Override
		public Params setOnClickListener(@Nullable ActionClickListener onClickListener) {
			// The cast lets callers keep chaining this type's setters after setting the click
			// listener.
			return (Params) super.setOnClickListener(onClickListener);
		}
		
	}

}
