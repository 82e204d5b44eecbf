/*
 * A list row drawn as a single button with an oval background whose fill, outline and text colour
 * switch between a selected and an unselected look taken from its Params. initView finds the
 * button, wraps it in an oval background drawable with a gray colour, and keeps that drawable in a
 * field. Every setParams call restyles the same drawable and sets the click listener. The button
 * is also the title view, because its id is returned by getTitleTextViewLayoutResId. No
 * description view is declared, so the description setters are deprecated.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.OLLButton;

/**
 * A list item looking button with a round corner
 *
 */
public class UIBlockListItemWithSelectableButton extends AbstractUIBListItem<UIBlockListItemWithSelectableButton.Params> {

	private OLLButton selectableButton;
	private OLLRFBGDrawable selectableButtonBgDrawable;

	/**
	 * Initialize the component
	 */
	UIBlockListItemWithSelectableButton(@NonNull Context context) {
		super(context);
	}

	@IdRes
	@Nullable
	@Override
	Integer getDescriptionTextViewLayoutResId() {
		// Null declares that this layout has no description view.
		return null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_with_selectable_button;
	}

	@IdRes
	@Override
	int getTitleTextViewLayoutResId() {
		// This is the same id that initView looks up as the button, so the title text is drawn on
		// the button itself.
		return R.id.component_ui_block_list_item_with_selectable_button_button;
	}

	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);

		this.selectableButton = (OLLButton) inflatedView.findViewById(R.id.component_ui_block_list_item_with_selectable_button_button);
		// The drawable is stored so that setParams can change its colours and outline later
		// without building a new background.
		this.selectableButtonBgDrawable = OLLRFBGDrawable.createOvalDarkBg(this.selectableButton, true, null, AndroidUtils.getColor(this.context, R.color.gray));
		this.selectableButton.setIgnoreBrandingRefresh(true);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);

		if (params.selected) {
			// Selected look: an outline thickness of 0 removes the border, and the fill and text
			// use the selected colours.
			this.selectableButtonBgDrawable.setBackgroundOutlineThicknessDip(0);
			this.selectableButtonBgDrawable.setBackgroundColor(params.selectedBGColor);
			this.selectableButton.setTextColor(params.selectedTextColor);
		}
		else {
			// Both branches set the thickness explicitly because the drawable is reused. A block
			// that went from selected to unselected would otherwise keep the 0 thickness and show
			// no gray border.
			this.selectableButtonBgDrawable.setBackgroundOutlineThicknessDip(2);
			this.selectableButtonBgDrawable.setBackgroundOutlineColor(AndroidUtils.getColor(this.context, R.color.gray));
			this.selectableButtonBgDrawable.setBackgroundColor(params.unselectedBGColor);
			this.selectableButton.setTextColor(params.unselectedTextColor);
		}

		// This is set on every call, so it replaces any listener set by an earlier setParams.
		this.selectableButton.setOnClickListener(params.onClickAction);
	}

	public static final class Params extends AbstractUIBListItem.Params<UIBlockListItemWithSelectableButton> {

		private boolean selected;
		/**
		 * Colour fields that are never set stay 0, which as a ColorInt is fully transparent.
		 */
		@ColorInt
		private int selectedBGColor;
		@ColorInt
		private int unselectedBGColor;
		@ColorInt
		private int selectedTextColor;
		@ColorInt
		private int unselectedTextColor;

		/**
		 * Initialize the component
		 */
		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * This is overridden only to return Params for chaining. The block declares no description
		 * view to show the text in.
		 */
		@Deprecated
		@Override
		public Params setDescriptionText(@Nullable String descriptionText) {
			super.setDescriptionText(descriptionText);
			return this;
		}

		@Deprecated
		@Override
		public Params setDescriptionTextResId(@Nullable Integer descriptionTextResId) {
			super.setDescriptionTextResId(descriptionTextResId);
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
}
