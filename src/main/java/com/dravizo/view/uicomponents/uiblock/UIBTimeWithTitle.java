/*
 * Shows a titled time block that only names its layout and its title and content TextView ids for
 * the titled-text parent. Its Params add no fields, so this class does no time formatting of its
 * own.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBTimeWithTitle extends AbstractUIBTextWithTitle<UIBTimeWithTitle.Params>{

	UIBTimeWithTitle(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_with_title;
	}

	@Override
	protected int getTitleTextViewId() {
		return R.id.component_ui_block_time_with_title_t_textview;
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_time_with_title_d_textview;
	}
	
	public static final class Params extends AbstractUIBText.Params<UIBTimeWithTitle> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
