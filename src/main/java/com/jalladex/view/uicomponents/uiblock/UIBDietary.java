/*
 * Shows a dietary image tinted with the theme color, with an optional click action from Params.
 * The tint is reapplied on every applyParams call.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBDietary extends AbstractUIB<UIBDietary.Params> {

	public static final class Params extends AbstractUIBParams<UIBDietary> {
		/**
		 * Null unless set, in which case the block gets no click action.
		 */
		@Nullable ActionClickListener onClickAction;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setOnClickAction(@Nullable ActionClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
	}
	
	private ImageView imageView;
	
	UIBDietary(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_dietary;
	}
	
	@Override
	protected void initView(View view) {
		imageView = view.findViewById(R.id.ui_block_list_item_dietary_image);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		// Tint the image with the theme color
		DrawableCompat.setTintMode(imageView.getDrawable(), PorterDuff.Mode.SRC_ATOP); 
		// SRC_ATOP is set before the tint so the color paints only over the drawable's existing
		// pixels and keeps its shape. The color comes from the inflated view's context.
		DrawableCompat.setTint(imageView.getDrawable(),
			ThemeUtils.getThemeColor(getInflatedView().getContext()));
		
		// The click action is passed on as it is, including null when none was set.
		setOnClickListener(params.onClickAction);
	}
}
