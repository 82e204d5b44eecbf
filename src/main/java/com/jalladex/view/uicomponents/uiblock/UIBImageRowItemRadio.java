/*
 * Puts an image row item and a radio button side by side in one white row. initView finds the two
 * child views in the inflated layout. applyParams passes each child its own nested settings
 * object. The outer Params owns both nested objects and forwards its setters to them, so
 * everything set on the outer builder reaches the children on the next apply.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBImageRowItemRadio extends AbstractUIB<UIBImageRowItemRadio.Params> {
	/**
	 * Set in initView; applyParams dereferences both fields, so it must run after initView.
	 */
	private UIBVImageRowItem mImageRowItem;
	private UIBVRadioButton mRadioButton;
	
	UIBImageRowItemRadio(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_rounded_image_radio;
	}
	
	@Override
	protected void initView(View mainView) {
		mImageRowItem = mainView.findViewById(R.id.component_ui_block_list_item_rounded_image_radio_base);
		mRadioButton = mainView.findViewById(R.id.component_ui_block_list_item_rounded_image_radio_button);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		// The nested objects are passed as they are, so later setter calls on the outer Params
		// take effect at the next applyParams.
		mImageRowItem.setParams(params.imageRowItemParams);
		mRadioButton.setParams(params.radioButtonParams);
	}
	
	public static final class Params extends AbstractUIBParams<UIBImageRowItemRadio> {
		/**
		 * Created once in the constructor and never replaced; each setter below writes into one of
		 * these two objects.
		 */
		@NonNull final UIBImageRowItem.Params imageRowItemParams;
		@NonNull final UIBRadioButton.Params radioButtonParams;
		
		public Params(@NonNull Context context) {
			super(context);
			
			setBackgroundColor(Color.WHITE);
			
			imageRowItemParams= new UIBImageRowItem.Params(context);
			// Makes the inner row transparent so the outer white background set above shows
			// through it.
			imageRowItemParams.setBackgroundColor(Color.TRANSPARENT);
			radioButtonParams = new UIBRadioButton.Params(context);
		}
		
		public Params setTitle(@Nullable String title) {
			imageRowItemParams.setTitle(title);
			return this;
		}
		
		/**
		 * Forwards to the inner row's settings; the null case is handled there.
		 */
		public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage imageSource) {
			imageRowItemParams.setImage(imageSource);
			return this;
		}
		
		public Params setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			imageRowItemParams.setTargetImageDimensionDip(targetImageDimensionDip);
			return this;
		}
		
		/**
		 * Only the radio button's state changes; the image row is untouched.
		 */
		public Params setSelected(boolean selected) {
			radioButtonParams.setSelected(selected);
			return this;
		}
	}
}
