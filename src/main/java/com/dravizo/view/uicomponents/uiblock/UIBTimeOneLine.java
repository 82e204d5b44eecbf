/*
 * Shows a single-line time block with no logic of its own. It names its layout and its one content
 * TextView for the text parent, and its Params add no fields beyond the parent's.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBTimeOneLine extends AbstractUIBText<UIBTimeOneLine.Params>{

	UIBTimeOneLine(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_one_line;
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_time_one_line_textview;
	}
	
	public static final class Params extends AbstractUIBText.Params<UIBTimeOneLine> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
