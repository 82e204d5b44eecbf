/*
 * Shows a list row as an oval button that can look selected, with an optional icon. applyParams
 * sets the text and passes a single reused background drawable to the base class as both the
 * active and the disabled background. It then recolours that drawable in place for the selected
 * state and picks wider horizontal padding when an icon is shown. Clicks and background both go to
 * the button, not to the whole row.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBlockListItemWithSelectableButton extends AbstractUIB<UIBlockListItemWithSelectableButton.Params> {
	
	/**
	 * Converted once in the constructor: 16 dp horizontally without an icon, 52 dp with one, and 4
	 * dp vertically on both sides.
	 */
	private final int hPaddingNoIcon;
	private final int hPaddingWithIcon;
	private final int vPadding;
	
	private OLLButton selectableButton;
	private ViewWithFlatScaledBackground buttonIcon;
	private OLLRFBGDrawable selectableButtonBgDrawable;
	
	UIBlockListItemWithSelectableButton(@NonNull Context context) {
		super(context);
		
		hPaddingNoIcon = ViewUtils.dpToPx(context, 16);
		hPaddingWithIcon = ViewUtils.dpToPx(context, 52);
		vPadding = ViewUtils.dpToPx(context, 4);
	}
	
	@Override
	protected int getLayoutResId() { return R.layout.component_ui_block_list_item_with_selectable_button; }
	
	@Override
	protected void initView(View view) {
		selectableButton = view.findViewById(R.id.component_ui_block_list_item_with_selectable_button_button);
		// One drawable per block, created here and changed in place by every applyParams call
		// instead of being replaced.
		selectableButtonBgDrawable = OLLRFBGDrawable.createOvalDarkBg(selectableButton, true, null, ViewUtils.getColor(context, R.color.gray));
		selectableButton.setIgnoreBrandingRefresh(true);
		buttonIcon = view.findViewById(R.id.component_ui_block_list_item_with_selectable_button_icon);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		selectableButton.setText(params.buttonText);
		
		// Placed on the params before super.applyParams so that the base class receives the
		// drawable as both the active and the disabled background.
		params.setBackgroundDrawableActive(selectableButtonBgDrawable);
		params.setBackgroundDrawableDisabled(selectableButtonBgDrawable);
		
		super.applyParams(params);
		
		// Selected means filled with no outline; unselected means a 2 px gray outline around the
		// unselected fill. The thickness is in pixels, not dp.
		if(params.selected) {
			selectableButtonBgDrawable.setBackgroundOutlineThicknessPx(0);
			selectableButtonBgDrawable.setBackgroundColor(params.selectedBGColor);
			selectableButton.setTextColor(params.selectedTextColor);
		}else {
			selectableButtonBgDrawable.setBackgroundOutlineThicknessPx(2);
			selectableButtonBgDrawable.setBackgroundOutlineColor(ViewUtils.getColor(context, R.color.gray));
			selectableButtonBgDrawable.setBackgroundColor(params.unselectedBGColor);
			selectableButton.setTextColor(params.unselectedTextColor);
		}
		
		int hPadding;
		if(params.iconResId == null) {
			hPadding = hPaddingNoIcon;
			
			buttonIcon.setVisibility(View.GONE);
		}else {
			hPadding = hPaddingWithIcon;
			
			// The icon takes the same colour as the text for the current selection state.
			buttonIcon.setAllPaintColors(params.selected ? params.selectedTextColor : params.unselectedTextColor);
			buttonIcon.setVisibility(View.VISIBLE);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, buttonIcon, params.iconResId);
		}
		
		// The same horizontal padding goes on both sides, and the vertical padding is always 4 dp.
		selectableButton.setPadding(hPadding, vPadding, hPadding, vPadding);
	}
	
	public static final class Params extends AbstractUIBParams<UIBlockListItemWithSelectableButton> {
		
		private String buttonText;
		/**
		 * Null hides the icon and uses the 16 dp padding.
		 */
		private @DrawableRes @Nullable Integer iconResId;
		
		private boolean selected;
		
		/**
		 * Unset colours stay 0, which as an ARGB colour int is fully transparent.
		 */
		private @ColorInt int selectedBGColor;
		private @ColorInt int selectedTextColor;
		
		private @ColorInt int unselectedBGColor;
		private @ColorInt int unselectedTextColor;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setButtonText(@Nullable String buttonText) {
			this.buttonText = buttonText;
			return this;
		}
		
		public Params setIconResId(@DrawableRes @Nullable Integer iconResId) {
			this.iconResId = iconResId;
			return this;
		}
		
		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}
		
		public Params setSelectedBGColor(int selectedBGColor) {
			this.selectedBGColor = selectedBGColor;
			return this;
		}
		
		public Params setSelectedTextColor(int selectedTextColor) {
			this.selectedTextColor = selectedTextColor;
			return this;
		}
		

		public Params setUnselectedBGColor(int unselectedBGColor) {
			this.unselectedBGColor = unselectedBGColor;
			return this;
		}
		

		public Params setUnselectedTextColor(int unselectedTextColor) {
			this.unselectedTextColor = unselectedTextColor;
			return this;
		}
		
	}
	
	/**
	 * Both clicks and background target the button, so only the button area responds and changes
	 * its look.
	 */
	@Override
	@NonNull
	protected View getOnClickListenerTargetView() { return selectableButton; }
	
	@Override
	@NonNull
	protected View getBackgroundView() { return selectableButton; }
	
}
