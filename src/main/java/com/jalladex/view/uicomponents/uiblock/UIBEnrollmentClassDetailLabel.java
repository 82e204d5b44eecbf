/*
 * Supplies AbstractUIBText with the layout to inflate and the id of the text view inside it; text
 * handling and params come from the base class.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBEnrollmentClassDetailLabel extends AbstractUIBText {

	
	UIBEnrollmentClassDetailLabel(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_detail_label;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_enrollment_class_detail_label_text;
	}
	
	/**
	 * Adds nothing to the base params; it only binds them to this block type.
	 */
	public static final class Params extends AbstractUIBText.Params<UIBEnrollmentClassDetailLabel> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
