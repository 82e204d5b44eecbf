/*
 * Shows one grid menu option: an image loaded from a URL over a background view that can be
 * tinted, plus title text handled by AbstractUIBText. setParams accepts general text params and
 * always applies the base text. It does the image, tint and click work only when given this
 * class's own Params. The click action is attached to a dedicated button view.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * Represents a small selection menu displaying an image and a text (imageUrl and title text)
 */
public class UIBGridMenuOption extends AbstractUIBGridMenuOption {

	public static final class Params extends AbstractUIBGridMenuOption.Params<UIBGridMenuOption> {
		
		@Nullable String imageUrl;
		/**
		 * Null leaves the layout's background untouched. The public setter takes an int, so once a
		 * colour is set it cannot be cleared back to null through it.
		 */
		@ColorInt @Nullable Integer imageBackgroundColor;

		public Params(@NonNull Context c) {
			super(c);
		}
		
		public Params setImageBackgroundColor(@ColorInt int imageBackgroundColor) {
			this.imageBackgroundColor = imageBackgroundColor;
			return this;
		}
		
		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
	}
	
	private WebImageView imageView;
	private View imageBackgroundView;
	private View button;

	UIBGridMenuOption(@NonNull Activity c) {
		super(c);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_grid_menu_option;
	}

	@Override
	protected void initView(View v) {
		// The base initView runs first so the views it binds are ready along with the ones found
		// here.
		super.initView(v);
		this.imageView = (WebImageView)v.findViewById(R.id.component_ui_block_grid_menu_option_imageview);
		this.imageBackgroundView = v.findViewById(R.id.component_ui_block_grid_menu_option_imageview_background);
		this.button = v.findViewById(R.id.component_ui_block_grid_menu_option_button);
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_grid_menu_option_textview;
	}

	@Override
	public void setParams(@NonNull AbstractUIBText.Params params) {
		super.setParams(params);

		// Any other text params get only the base text handling. Image, tint and click listener
		// are left as they were.
		if (!(params instanceof UIBGridMenuOption.Params)) {
			return;
		}

		UIBGridMenuOption.Params cardParams = ((UIBGridMenuOption.Params)params);
		if (cardParams.imageBackgroundColor != null) {
			// mutate() gives this view its own copy of the drawable's state, so the tint does not
			// spread to other views using the same background resource. wrap() returns a drawable
			// that DrawableCompat can tint.
			Drawable backgroundDrawable = DrawableCompat.wrap(this.imageBackgroundView.getBackground().mutate());
			this.imageBackgroundView.setBackgroundDrawable(backgroundDrawable);
			// SRC_ATOP paints the colour only over the drawable's opaque pixels, so the background
			// keeps its shape.
			DrawableCompat.setTintMode(backgroundDrawable, PorterDuff.Mode.SRC_ATOP);
			DrawableCompat.setTint(backgroundDrawable, cardParams.imageBackgroundColor);
		}
		
		this.imageView.setBitmapUrl(cardParams.imageUrl);
		// Uses the click action held by the base params, set on the button and not the root view.
		this.button.setOnClickListener(cardParams.onClickAction);
	}
}
