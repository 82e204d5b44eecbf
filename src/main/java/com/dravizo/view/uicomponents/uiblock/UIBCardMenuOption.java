/*
 * Builds a grid menu option card that adds an image and a clickable button to the text handling
 * inherited from AbstractUIBGridMenuOption. initView runs the base view setup first and then looks
 * up the image and button views, which setParams needs afterwards. setParams lets the base class
 * apply the text params, then reads the card's drawable and click action only when the params are
 * this class's own Params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * UIBlock representing a menu option with an image and a label
 */
public class UIBCardMenuOption extends AbstractUIBGridMenuOption {
	
	private View button;
	private WebImageView imageView;

	/**
	 * @param activity the current Activity
	 */
	UIBCardMenuOption(@NonNull Activity activity) {
		super(activity);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
    	return R.layout.component_ui_block_card_menu_option;
    }
	
	@IdRes
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_card_menu_option_textview;
	}
	
	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);
		
		this.imageView = (WebImageView) inflatedView.findViewById(R.id.component_ui_block_card_menu_option_imageview);
		this.button = inflatedView.findViewById(R.id.component_ui_block_card_menu_option_button);
	}
	
	@Override
	public void setParams(@NonNull AbstractUIBText.Params params) {
		// Base params are applied first for any params type. The drawable and click fields exist
		// only on UIBCardMenuOption.Params, so other Params subclasses stop after the base step.
		super.setParams(params);
		
		if (!(params instanceof Params)) {
			return;
		}
		
		Params cardParams = (Params) params;
		
		// With no drawable, a null URL is handed to the image view instead of a resource id.
		if (cardParams.drawableResId == null) {
			this.imageView.setBitmapUrl(null);
		} else {
			this.imageView.setImageResource(cardParams.drawableResId);
		}
		
		// The click action is attached to the button view, not to the whole block.
		this.button.setOnClickListener(cardParams.onClickAction);
	}
	
	/**
	 * {@link UIBCardMenuOption}'s params.
	 */
	public final static class Params extends AbstractUIBGridMenuOption.Params<UIBCardMenuOption> {
		/**
		 * Boxed so that null can mean no image; setParams branches on it.
		 */
		@Nullable @DrawableRes
		Integer drawableResId;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setDrawableResId(@Nullable @DrawableRes Integer drawableResId) {
			this.drawableResId = drawableResId;
			return this;
		}
	}
}
