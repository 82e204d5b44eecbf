/*
 * Renders a selectable row from four views: a background button that carries the label, a check
 * box, a radio button and an overlay button. initView looks up the four views and takes the
 * background and both check controls out of click and focus handling, so taps and focus go to the
 * overlay. applyParams recolours everything from the selected flag and shows the control chosen by
 * the style. It also rebuilds the overlay's content description and its click listener, which
 * clicks the visible control, forwards to the params' listener and then announces the selected
 * state.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBSelectableButton extends AbstractUIB<UIBSelectableButton.Params> {
	
	public static enum UIBSelectableButtonStyle {
		CHECKBOX,
		RADIOBUTTON;
	}
	
	private OLLButton backgroundButton;
	private OLLButton overlayButton;
	private OLLCheckBox checkbox;
	private OLLRadioButton radioButton;
	
	public static class Params extends AbstractUIBParams<UIBSelectableButton> {
		/**
		 * Defaults are a radio button, centred text and not selected.
		 */
		@NonNull	UIBSelectableButtonStyle selectableButtonStyle	= UIBSelectableButtonStyle.RADIOBUTTON;
		@Nullable	String 					text;
		@Nullable	@StringRes Integer 		textResId;
		int 									textGravity	= Gravity.CENTER;
		boolean								selected;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setSelectableButtonStyle(@NonNull UIBSelectableButtonStyle selectableButtonStyle) {
			this.selectableButtonStyle = selectableButtonStyle; return this;
		}

		public Params setSelected(boolean selected) {
			this.selected = selected; return this;
		}

		/**
		 * Setting a string clears any resource id, and the id setter clears the string, so at most
		 * one text source is kept; applyParams prefers the string.
		 */
		public Params setText(@Nullable String text) {
			this.text = text; this.textResId = null; return this;
		}
		
		public Params setText(@Nullable Integer textResId) {
			this.text = null; this.textResId = textResId; return this;
		}
		
		public Params setTextGravity(int textGravity) {
			this.textGravity = textGravity; return this;
		}
		
	}
	
	public UIBSelectableButton(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_selectable_button;
	}

	@Override
	protected void initView(View view) {
		backgroundButton	= view.findViewById(R.id.ui_block_selectable_button_background);
		// The background keeps its label and colours but gets no clicks or focus, so only the
		// overlay reacts to the user.
		backgroundButton.setClickable(false);
		backgroundButton.setFocusable(false);
		AccessibilityUtils.setAccessibilityHideMode(backgroundButton, AccessibilityUtils.AccessibilityHideMode.NO);

		//Update the vertical padding.
		int verticalPadding = Math.round(ViewUtils.dpToPx(context, 12f));
		// Top and bottom padding are forced to 12 dp rounded to whole pixels (24 px at density
		// 2.0), while the left and right padding from the layout are kept.
		backgroundButton.setPadding(backgroundButton.getPaddingLeft(), verticalPadding, backgroundButton.getPaddingRight(), verticalPadding);

		checkbox			= view.findViewById(R.id.ui_block_selectable_button_check);
		checkbox.setFocusable(false);
		checkbox.setClickable(false);
		AccessibilityUtils.setAccessibilityHideMode(checkbox, AccessibilityUtils.AccessibilityHideMode.NO);

		radioButton			= view.findViewById(R.id.ui_block_selectable_button_radio);
		radioButton.setFocusable(false);
		radioButton.setClickable(false);
		AccessibilityUtils.setAccessibilityHideMode(radioButton, AccessibilityUtils.AccessibilityHideMode.NO);

		// The overlay stays clickable; applyParams gives it the click listener and the spoken
		// description.
		overlayButton		= view.findViewById(R.id.ui_block_selectable_button_overlay);
	}

	@Override
	protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		// String text wins, a resource id comes next, and with neither the label is set to empty
		// so a reused block shows no earlier text.
		if (params.text == null) {
			if (params.textResId == null)
				backgroundButton.setText("");
			else
				backgroundButton.setText(params.textResId);
		} else
			backgroundButton.setText(params.text);
		backgroundButton.setGravity(params.textGravity);
		
		// Selected gives a main theme colour fill, no outline, white text, white ripple and white
		// check tint; unselected gives a white fill, light gray outline, dark gray text, dark gray
		// ripple and light gray tint.
		int brandColor	=	params.selected ?
				ThemeUtils.getMainColor(context) :
					Color.WHITE;
		int checkColor;
		checkColor	=	params.selected ?
				Color.WHITE :
					ViewUtils.getColor(context, R.color.light_gray);

				
		
		Drawable buttonBackground = backgroundButton.getBackground();
		// Only an OLLRFBGDrawable background is recoloured; any other drawable keeps the colours
		// from the layout.
		if (buttonBackground instanceof OLLRFBGDrawable) {
			final OLLRFBGDrawable cbb  = (OLLRFBGDrawable)buttonBackground;
			cbb.setBackgroundColor(brandColor);
			cbb.setBackgroundOutlineColor(params.selected ? Color.TRANSPARENT	: ViewUtils.getColor(context, R.color.light_gray));
		}
		
		Drawable overlayBackground = overlayButton.getBackground();
		if (overlayBackground instanceof OLLRFBGDrawable) {
			final OLLRFBGDrawable cbb  = (OLLRFBGDrawable)overlayBackground;
			cbb.setRippleColor(params.selected ? Color.WHITE	: Color.DKGRAY);
		}
		
		backgroundButton.setTextColor(!params.selected ? ViewUtils.getColor(context, R.color.dark_gray3) : Color.WHITE);
		
		View viewToClick = null;
		
		// The chosen control gets the checked state and tint and becomes the target of overlay
		// clicks; the other is set to GONE so it takes no space.
		if (params.selectableButtonStyle == UIBSelectableButtonStyle.CHECKBOX) {
			checkbox.setChecked(params.selected);
			ViewUtils.setCheckBoxTint(checkbox, checkColor, checkColor);
			checkbox.setVisibility(View.VISIBLE);
			radioButton.setVisibility(View.GONE);
			viewToClick = checkbox;
		} else if (params.selectableButtonStyle == UIBSelectableButtonStyle.RADIOBUTTON) {
			checkbox.setVisibility(View.GONE);
			radioButton.setChecked(params.selected);
			ViewUtils.setRadioButtonTint(radioButton, checkColor, checkColor);
			radioButton.setVisibility(View.VISIBLE);
			viewToClick = radioButton;
		} else {
			checkbox.setVisibility(View.GONE);
			radioButton.setVisibility(View.GONE);
		}

		//Accessibility
		final View viewToClickFinal = viewToClick;
		// The spoken description is the label already set on the background, then a comma and the
		// localized selected or unselected hint.
		String accessibilityContentDescription = "";

		//Button title/text
		accessibilityContentDescription += backgroundButton.getText().toString();

		//Checked/selected state
		accessibilityContentDescription += ", " + context.getString(params.selected ? R.string.accessibility_hint_selected : R.string.accessibility_hint_unselected);

		//Set the content description on the overlay and then make the overlay accessible.
		AccessibilityUtils.setContentDescription(overlayButton, accessibilityContentDescription);
		// Reporting the overlay as a TextView makes accessibility services present it as text
		// rather than as a button.
		overlayButton.setAccessibilityClassName(TextView.class.getName());

		overlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(viewToClickFinal != null)
					viewToClickFinal.performClick();
				// The listener runs before the announcement and shares this params object, so a
				// listener that updates params.selected has the new state announced.
				if (params.onClickListener != null)
					params.onClickListener.onClick(v);
				String accessibilityStateString = context.getString(params.selected ? R.string.accessibility_hint_selected : R.string.accessibility_hint_unselected);
				AccessibilityUtils.announce(context, accessibilityStateString);
			}
		});
	}

}
