/*
 * Shows a plain title block. It names its layout and single content TextView for the text parent
 * and adds no fields, binding or formatting of its own.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBTitle extends AbstractUIBText<UIBTitle.Params>{

	UIBTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_title;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_title_textview;
	}
	
	public static final class Params extends AbstractUIBText.Params<UIBTitle> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
