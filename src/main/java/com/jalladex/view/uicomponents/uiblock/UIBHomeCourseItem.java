/*
 * Shows a course entry on the home screen: a title and an icon drawn by a flat scaled background
 * view. applyParams sets the icon's paint colors, then loads or clears its image, and then fills
 * the title from a string resource or a plain string. initView must have looked up both views
 * first. Params is a chained builder whose fields applyParams reads directly.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBHomeCourseItem  extends AbstractUIB<UIBHomeCourseItem.Params> {

	private TextView titleText;
	private ViewWithFlatScaledBackground iconImageView;

	UIBHomeCourseItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBHomeCourseItem.Params params) {
		super.applyParams(params);
		
		// Both null branches reset the view explicitly, so applying new params to an existing
		// block never keeps the previous icon color or image.
		if (params.iconColor == null)
			iconImageView.setAllPaintColors(Color.TRANSPARENT);
		else
			iconImageView.setAllPaintColors(params.iconColor);
		
		if (params.iconResId == null)
			iconImageView.setImageBitmap(null);
		else
			AndroidImageLoaderUtils.loadImageIntoImageView(context, iconImageView, params.iconResId);
		
		// Both the resource id and the literal text are passed, and the shared helper decides
		// between them.
		UIBHomeCourseItem.setTextViewText(titleText, params.titleTextResId, params.titleText);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_home_course_item;
	}

	@Override
	protected void initView(View inflatedView) {
		iconImageView = (ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_course_item_icon_imageview);
		titleText = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_course_item_title_text);
	}
	
	
	
	/**** PARAMS ****/
	
	public final static class Params extends AbstractUIBParams<UIBHomeCourseItem> {

		@Nullable @StringRes Integer titleTextResId;
		@Nullable String titleText;
		/**
		 * Null makes the icon paint transparent.
		 */
		@ColorInt Integer iconColor;
		@Nullable @DrawableRes Integer iconResId;
		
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

		public Params setIconColor(Integer iconColor) {
			this.iconColor = iconColor;
			return this;
		}
		
		public Params setIconResId(@Nullable Integer iconResId) {
			this.iconResId = iconResId;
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
