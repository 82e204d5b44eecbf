/*
 * Shows one drawable resource in a thumbnail view and paints it with a single colour. Params hold
 * the resource id and either an explicit colour or a flag to use the theme's main colour.
 * applyParams loads the image first and then sets the colour.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBThumbIcon extends AbstractUIB<UIBThumbIcon.Params> {
	
	public static final class Params extends AbstractUIBParams<UIBThumbIcon> {
		
		@DrawableRes	@Nullable	Integer iconImageResId;
		@ColorInt		@Nullable	private Integer iconColor;
		
		private boolean iconUseBrandingColor;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * An explicit colour and the branding flag exclude each other: each setter clears the
		 * other, so the last call wins.
		 */
		public Params setIconColor(@ColorInt @Nullable Integer iconColor) {
			this.iconColor = iconColor; iconUseBrandingColor = false; return this;
		}
		
		public Params setIconImageResId(@Nullable Integer iconImageResId) {
			this.iconImageResId = iconImageResId; return this;
		}
		
		public Params setIconUseBrandingColor(boolean iconUseBrandingColor) {
			this.iconUseBrandingColor = iconUseBrandingColor; this.iconColor = null; return this;
		}
	}
	
	private ViewWithFlatScaledBackground iconView;
	
	UIBThumbIcon(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_thumb_icon;
	}
	
	@Override
	protected void initView(View view) {
		iconView = view.findViewById(R.id.component_ui_block_thumb_icon_view);
	}
	
	@Override
	protected void applyParams(@NonNull UIBThumbIcon.Params params) {
		super.applyParams(params);
		
		// With no resource id the image is cleared and the colour step is skipped, so the view
		// keeps whatever paint colour it had.
		if (params.iconImageResId == null) {
			iconView.setImageBitmap(null);
		}
		else {
			AndroidImageLoaderUtils.loadImageIntoImageView(context, iconView, params.iconImageResId);
			
			final int iconColor;
			// Colour order is the explicit colour first, then the theme's main colour if the flag
			// is set, else transparent; with neither set, for example, every paint gets
			// Color.TRANSPARENT.
			if (params.iconColor == null) {
				iconColor = params.iconUseBrandingColor ? ThemeUtils.getMainColor(context) : Color.TRANSPARENT;
			} else {
				iconColor = params.iconColor;
			}
			
			iconView.setAllPaintColors(iconColor);
		}
	}
	
}
