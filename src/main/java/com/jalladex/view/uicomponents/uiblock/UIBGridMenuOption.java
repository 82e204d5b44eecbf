/*
 * Renders one grid menu tile: an image loaded from a URL over a tintable background, plus the text
 * handled by the text block base class. applyParams first lets the base apply its text settings,
 * then, only for this class's own Params, tints the background and sets the image. initView must
 * run before applyParams, since applyParams uses the views it looks up. Clicks go to the inner
 * button view rather than the whole tile.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBGridMenuOption extends AbstractUIBGridMenuOption {
	
	private WebImageView imageView;
	private View imageBackgroundView;
	private View button;

	UIBGridMenuOption(@NonNull Activity context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull AbstractUIBText.Params params) {
		super.applyParams(params);

		// Params of any other subclass get only the base text handling, because the image and tint
		// steps below need fields that only this Params has.
		if (params instanceof Params == false) 
			return;
		
		Params thisParams = (Params) params;
		if (thisParams.imageBackgroundColor != null) {
			// mutate() gives this view its own drawable state, so the tint does not change other
			// views inflated from the same background resource.
			Drawable drawable = DrawableCompat.wrap(imageBackgroundView.getBackground().mutate());
			imageBackgroundView.setBackground(drawable);
			// SRC_ATOP paints the color only over the drawable's non-transparent pixels, so the
			// background keeps its shape.
			DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
			DrawableCompat.setTint(drawable, thisParams.imageBackgroundColor);
		}
		
		imageView.setBitmapUrl(thisParams.imageUrl);
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_grid_menu_option_textview;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_grid_menu_option;
	}

	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);
		
		imageView = (WebImageView) inflatedView.findViewById(R.id.component_ui_block_grid_menu_option_imageview);
		imageBackgroundView = inflatedView.findViewById(R.id.component_ui_block_grid_menu_option_imageview_background);
		button = inflatedView.findViewById(R.id.component_ui_block_grid_menu_option_button);
	}
	
	@Override
	@NonNull
	protected View getOnClickListenerTargetView() {
		return button;
	}
	
	
	/**** PARAMS ****/
	
	public final static class Params extends AbstractUIBGridMenuOption.Params<UIBGridMenuOption> {

		/**
		 * Null leaves the layout's background color untouched.
		 */
		@Nullable @ColorInt Integer imageBackgroundColor;
		@Nullable String imageUrl;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
		
		public Params setImageBackgroundColor(@ColorInt int backgroundColor) {
			this.imageBackgroundColor = backgroundColor;
			return this;
		}
		
	}

}
