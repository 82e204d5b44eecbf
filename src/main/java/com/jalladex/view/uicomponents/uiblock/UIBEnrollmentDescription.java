/*
 * Shows enrollment text in the view that getContentTextViewId names, and AbstractUIBText fills
 * that view. With the detail flag set, the text view gets 16 dp of horizontal and 4 dp of vertical
 * padding, and up to 120 lines.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBEnrollmentDescription extends AbstractUIBText<UIBEnrollmentDescription.Params> {

	@SuppressWarnings("SameParameterValue")
	UIBEnrollmentDescription(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_description;
	}
	
	@Override
	protected void applyParams(@NonNull UIBEnrollmentDescription.Params params) {
		super.applyParams(params);
		
		if(Boolean.TRUE.equals(params.isDetailView)) {
			int pixColumnPadding = ViewUtils.dpToPx(context, 16);
			int pixRowPadding = ViewUtils.dpToPx(context, 4);
			
			TextView descTextView = getInflatedView().findViewById(R.id.enrollment_description);
			descTextView.setPadding(pixColumnPadding, pixRowPadding, pixColumnPadding, pixRowPadding);
			// The line limit changes only in detail view; otherwise the layout's own setting
			// stays.
			descTextView.setMaxLines(120);
		}
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.enrollment_description;
	}
	
	public static final class Params extends AbstractUIBText.Params<UIBEnrollmentDescription> {
		@Nullable
		private Boolean isDetailView;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * Package-private, so only classes in this package can ask for the detail style; without
		 * it the flag stays null.
		 */
		Params setIsDetailView() { isDetailView = Boolean.TRUE; return this; }
	}
}
