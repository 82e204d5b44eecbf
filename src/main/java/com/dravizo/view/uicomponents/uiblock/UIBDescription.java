/*
 * Shows a single block of description text. All text binding comes from AbstractUIBText; the class
 * only supplies the layout and the id of the text view inside it that receives the content.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBDescription extends AbstractUIBText {
	
	UIBDescription(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_description_d;
	}
	
	@IdRes
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_description_textview;
	}
	
	
	/**
	 * {@link UIBDescription}'s params.
	 */
	public final static class Params extends AbstractUIBText.Params<UIBDescription> {

		public Params(@NonNull Context context) {
			super(context);
		}

	}
}
