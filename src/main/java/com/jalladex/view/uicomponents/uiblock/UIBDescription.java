package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

/**
 * Plain text block using the description layout and its text view.
 */
public class UIBDescription extends AbstractUIBText {
	
	public static final class Params extends AbstractUIBText.Params<UIBDescription> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
	
	UIBDescription(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_description;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_description_textview;
	}
}
