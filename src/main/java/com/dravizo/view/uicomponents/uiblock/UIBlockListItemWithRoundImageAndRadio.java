/*
 * A list-row UI block showing a round image, a title and a description, plus a radio button whose
 * checked state comes from its Params. The resource ids returned below name the layout and the
 * title, description and image views inside it. initView finds the radio button and turns off its
 * clicking, long-clicking and focus, so the button only shows state. setParams applies the shared
 * params first and then the selected flag, so initView must have run before any setParams call.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;

public class UIBlockListItemWithRoundImageAndRadio extends UIBListItemWithImage<UIBlockListItemWithRoundImageAndRadio.Params> {

	private OLLRadioButton radioButton;

	/**
	 * Initialize the component
	 */
	UIBlockListItemWithRoundImageAndRadio(@NonNull Context context) {
		super(context);
	}

	@IdRes
	@Nullable
	@Override
	Integer getDescriptionTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_description_text;
	}

	@Override
	protected int getImageViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_imageview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_rounded_image_radio_d;
	}

	@IdRes
	@Override
	int getTitleTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_title_text;
	}

	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);

		// The radio button is kept in a field because setParams updates it on every call; a null
		// here would make the later setChecked throw.
		this.radioButton = (OLLRadioButton) inflatedView.findViewById(R.id.component_ui_block_list_item_rounded_image_radio_radio_button);
		this.radioButton.setClickable(false);
		this.radioButton.setLongClickable(false);
		this.radioButton.setFocusable(false);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// The superclass is applied first so the title, description and image are set before the
		// radio state.
		this.radioButton.setChecked(params.selected);
	}

	public static final class Params extends UIBListItemWithImage.BaseParams<UIBlockListItemWithRoundImageAndRadio> {

		/**
		 * Defaults to false, so the radio stays unchecked unless setSelected(true) is called.
		 */
		private boolean selected;

		/**
		 * Initialize the component
		 */
		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * Returns this so calls can be chained, for example new
		 * Params(ctx).setSelected(true).setTargetImageDimensionDip(48).
		 */
		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}

		// change the return type to change the parameters of this UIB
		@Override
		public Params setTargetImageDimensionDip(@Nullable Integer dimensionDip) {
			super.setTargetImageDimensionDip(dimensionDip);
			return this;
		}
	}
}
