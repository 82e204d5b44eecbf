/*
 * Lays out two text columns, left and right, from the component_ui_block_multi_column_text layout
 * and styles each one separately. Callers fill a Params through fluent setters. applyParams then
 * sets the padding, applies each optional size, color, style and gravity only when it is non-null,
 * writes both texts and installs the optional click action. Unset options are skipped rather than
 * reset, so a block applied again with fewer options keeps the earlier look for those properties.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;

import app.core.ui.ViewUtils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBMultiColumnText extends AbstractUIB<UIBMultiColumnText.Params> {
	
	private TextView textLeftView;
	private TextView textRightView;
	
	UIBMultiColumnText(final @NonNull Context context) {
		super(context);
	}
	
	@Override
	protected @LayoutRes int getLayoutResId() {
		return R.layout.component_ui_block_multi_column_text;
	}
	
	@Override
	protected void initView(final View get_ui_view) {
		textLeftView = get_ui_view.findViewById(R.id.ui_block_multi_column_text_1);
		textRightView = get_ui_view.findViewById(R.id.ui_block_multi_column_text_3);
	}
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		getInflatedView().setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
		if (params.textLeftSize != null) {
			// With one argument, TextView.setTextSize treats the number as scaled pixels (sp).
			textLeftView.setTextSize(params.textLeftSize);
		}
		if (params.textRightSize != null) {
			textRightView.setTextSize(params.textRightSize);
		}
		if (params.textLeftColor != null) {
			textLeftView.setTextColor(params.textLeftColor);
		}
		if (params.textRightColor != null) {
			textRightView.setTextColor(params.textRightColor);
		}
		if (params.textLeftStyle != null) {
			// The style is a Typeface style constant such as Typeface.BOLD. Passing it again to
			// setTypeface lets Android fake bold or italic when the current font family has no
			// such variant.
			textLeftView.setTypeface(Typeface.create(textLeftView.getTypeface(), params.textLeftStyle), params.textLeftStyle);
		}
		if (params.textRightStyle != null) {
			textRightView.setTypeface(Typeface.create(textRightView.getTypeface(), params.textRightStyle), params.textRightStyle);
		}
		if (params.textLeftGravity != null) {
			textLeftView.setGravity(params.textLeftGravity);
		}
		if (params.textRightGravity != null) {
			textRightView.setGravity(params.textRightGravity);
		}
		
		// Text is set on every call, so a null string clears the column.
		textLeftView.setText(params.textLeft);
		textRightView.setText(params.textRight);
		
		setOnClickListener(params.onClickAction);
	}
	
	public static final class Params extends AbstractUIBParams<UIBMultiColumnText> {
		
		@Nullable
		private String textLeft;
		
		@Nullable
		private String textRight;
		
		@Nullable
		private Integer textLeftSize;
		
		@Nullable
		private Integer textRightSize;
		
		@ColorInt
		@Nullable
		private Integer textLeftColor;
		
		@ColorInt
		@Nullable
		private Integer textRightColor;
		
		@Nullable
		private Integer textLeftStyle;
		
		@Nullable
		private Integer textRightStyle;
		
		@Nullable
		private Integer textLeftGravity;
		
		@Nullable
		private Integer textRightGravity;
		
		/**
		 * These defaults are pixel values, not dip, and they are used as they are unless one of
		 * the setPaddingDip overloads replaces them.
		 */
		@Px
		private int paddingLeft = 16;
		@Px
		private int paddingTop = 0;
		@Px
		private int paddingRight = 16;
		@Px
		private int paddingBottom = 0;
		
		@Nullable
		private ActionClickListener onClickAction;
		
		public Params(final @NonNull Context context) {
			super(context);
		}
		
		public Params setOnClickAction(final @Nullable ActionClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
		public Params setPaddingDip(final int padding_dip) {
			return setPaddingDip(padding_dip, padding_dip, padding_dip, padding_dip);
		}
		
		/**
		 * Horizontal values go to left and right, and vertical values to top and bottom:
		 * setPaddingDip(8, 4) stores dpToPx(8) for left and right and dpToPx(4) for top and
		 * bottom.
		 */
		public Params setPaddingDip(final int padding_horizontal_dip, final int padding_vertical_dip) {
			return setPaddingDip(padding_horizontal_dip, padding_vertical_dip, padding_horizontal_dip, padding_vertical_dip);
		}
		
		/**
		 * Each side is converted from dip to pixels here with the Params context, so the stored
		 * values are ready for View.setPadding.
		 */
		public Params setPaddingDip(final int padding_left_dip, final int padding_top_dip, final int padding_right_dip, final int padding_bottom_dip) {
			this.paddingLeft = ViewUtils.dpToPx(context, padding_left_dip);
			this.paddingTop = ViewUtils.dpToPx(context, padding_top_dip);
			this.paddingRight = ViewUtils.dpToPx(context, padding_right_dip);
			this.paddingBottom = ViewUtils.dpToPx(context, padding_bottom_dip);
			
			return this;
		}
		
		public Params setTextLeft(final @Nullable String textLeft) {
			// The one-argument form clears the stored color, style, gravity and size, so calling
			// it after the five-argument form drops that styling.
			return setTextLeft(textLeft, null, null, null, null);
		}
		
		public Params setTextLeft(final @Nullable String textLeft, final @ColorInt @Nullable Integer textLeftColor,
								  final @Nullable Integer textLeftStyle, final @Nullable Integer textLeftGravity,
								  final @Nullable Integer textLeftSize) {
			this.textLeft = textLeft;
			this.textLeftColor = textLeftColor;
			this.textLeftStyle = textLeftStyle;
			this.textLeftGravity = textLeftGravity;
			this.textLeftSize = textLeftSize;
			return this;
		}
		
		/**
		 * Sets only the text and size; color, style and gravity are reset to null.
		 */
		public Params setTextLeftWithSize(final @Nullable String textLeft, final @Nullable Integer textSize) {
			return setTextLeft(textLeft, null, null, null, textSize);
		}
		
		public Params setTextRight(final @Nullable String textRight) {
			// Like the one-argument setTextLeft, this resets the right column's color, style,
			// gravity and size to null.
			return setTextRight(textRight, null, null, null, null);
		}
		
		public Params setTextRight(final @Nullable String textRight, final @ColorInt @Nullable Integer textRightColor,
								   final @Nullable Integer textRightStyle, final @Nullable Integer textRightGravity,
								   final @Nullable Integer textRightSize) {
			this.textRight = textRight;
			this.textRightColor = textRightColor;
			this.textRightStyle = textRightStyle;
			this.textRightGravity = textRightGravity;
			this.textRightSize = textRightSize;
			return this;
		}
	}
}
