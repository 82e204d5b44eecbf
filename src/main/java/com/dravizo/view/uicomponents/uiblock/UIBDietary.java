/*
 * Binds a fixed image taken from its layout. initView caches the image view, and setParams tints
 * its current drawable and then sets the click action from Params, the only value Params carries.
 * The tint color is not a parameter: it is read from AppBranding through the inflated view's
 * context on every setParams call.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 * UIBlock showing a dietary icon tinted with the branding color
 */
public class UIBDietary extends AbstractUIB<UIBDietary.Params> {
	
	private ImageView imageView;

	UIBDietary(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_list_item_dietary;
	}
	
	@Override
	protected void initView(View inflatedView) {
		this.imageView = (ImageView) inflatedView.findViewById(R.id.ui_block_list_item_dietary_image);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		// SRC_ATOP draws the tint only over the drawable's opaque pixels, which keeps its shape;
		// the mode is set before the color.
		DrawableCompat.setTintMode(this.imageView.getDrawable(), PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(this.imageView.getDrawable(), AppBranding.getBrandingColorForUIControl(this.getInflatedView().getContext()));

		// The action comes only from Params; the tint applied above does not depend on them.
		this.setOnClickListener(params.onClickAction);
	}
	
	
	/**
	 * {@link UIBDietary}'s params.
	 */
	public final static class Params extends AbstractUIBParams<UIBDietary> {
		
		@Nullable
		OLLAOnClickListener onClickAction;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * @param onClickAction the action to perform when the block is clicked
		 * @return this instance
		 */
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
	}
}
