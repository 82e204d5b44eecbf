/*
 * Text block whose behaviour comes from the generic text block. It supplies only the title layout
 * and the id of the text view inside that layout that receives the text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBTitle extends AbstractUIBText<UIBTitle.Params> {

	UIBTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_title_textview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_title;
	}

	public static final class Params extends AbstractUIBText.Params<UIBTitle> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
