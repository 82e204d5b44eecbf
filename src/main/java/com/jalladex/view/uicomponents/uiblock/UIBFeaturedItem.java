/*
 * Displays one featured tile by passing the Params title, hint and image URL to a TileOptionView
 * found in the inflated layout. The same useBrandingColor flag picks both the tile background and
 * the title color, so the two always change together. Params is a fluent builder: each setter
 * returns the same instance, so calls can be chained. Clicks are forwarded to the tile view, which
 * exists only after initView has run.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.view.page.campusguide.TileOptionView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBFeaturedItem extends AbstractUIB<UIBFeaturedItem.Params> {
	/**
	 * Kept package-private so UIBFeaturedItems can size each tile from the same dp width that is
	 * declared here.
	 */
	static final int TARGET_TILE_WIDTH_DIP = 160;
	public static final float TILE_IMAGE_RATIO = 1.8F;
	private TileOptionView tileOptionView;
	
	UIBFeaturedItem(@NonNull Context context) {
		super(context);
	}

	protected int getLayoutResId() {
		return R.layout.component_ui_block_featured_item;
	}

	@Override
	protected void initView(View inflatedLayoutView) {
		// The cast assumes the layout's view with this id is a TileOptionView.
		tileOptionView = (TileOptionView) inflatedLayoutView.findViewById(R.id.component_ui_block_featured_item_tile_option_view);
		// Centering is set once at inflation because applyParams changes the title's text and
		// color but never its gravity.
		tileOptionView.getTitleTextView().setGravity(Gravity.CENTER);
	}
	
	@Override
	protected void applyParams(Params params) {
		super.applyParams(params);
		
		tileOptionView.setTileViewTitleText(params.titleText);
		tileOptionView.setTileViewHintText(params.hintText);
		tileOptionView.setTileViewBackgroundImageBitmapURL(params.imageURL);
		
		// 0 is a fully transparent ARGB value, so a tile without branding gets no background tint.
		// The branding path reads the theme's main color from the block's context.
		int tileViewBackgroundColor = 0;
		if (params.useBrandingColor)
			tileViewBackgroundColor  = ThemeUtils.getMainColor(context);
		tileOptionView.setTileViewBackgroundColor(tileViewBackgroundColor);
		
		// White text on the branding color, dark gray otherwise, matching the background choice
		// made just above.
		tileOptionView.getTitleTextView().setTextColor(params.useBrandingColor ? Color.WHITE : ViewUtils.getColor(context, R.color.dark_gray3));
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Sends clicks to the tile instead of the block's root view. Calling this before initView
		// would hit a null tileOptionView.
		tileOptionView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Nullable text and URL fields are handed to the tile view exactly as stored, with no defaults
	 * filled in.
	 */
	public static class Params extends AbstractUIBParams<UIBFeaturedItem> {
		@Nullable private String titleText;
		@Nullable private String hintText;
		@Nullable private String imageURL;
		private boolean useBrandingColor;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setImageURL(@Nullable String imageURL) {
			this.imageURL = imageURL;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		public Params setHintText(@Nullable String hintText) {
			this.hintText = hintText;
			return this;
		}

		public Params setUseBrandingColor(boolean useBrandingColor) {
			this.useBrandingColor = useBrandingColor;
			return this;
		}
		
		@Override
		public Params setOnClickListener(@Nullable ActionClickListener onClickListener) {
			// Narrows the return type so that a chain such as
			// setTitleText(...).setOnClickListener(...).setHintText(...) still compiles.
			return (Params) super.setOnClickListener(onClickListener);
		}
	}
}
