/*
 * Shows a due-dates text block. AbstractUIBText does all the binding, and this class only chooses
 * the layout and the id of the content text view within it. Params inherits every setter from the
 * text params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBDueDates extends AbstractUIBText<UIBDueDates.Params> {
	
	UIBDueDates(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_due_dates;
	}
	
	@IdRes
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_due_dates_textview;
	}
	
	
	/**
	 * {@link UIBDueDates}'s params.
	 */
	public final static class Params extends AbstractUIBText.Params<UIBDueDates> {

		public Params(@NonNull Context context) {
			super(context);
		}

	}
}
