/*
 * Shows a description under a title, relying on AbstractUIBTextWithTitle for the binding. The
 * class only names the layout and two text view ids, one for the title and one for the content,
 * and both must exist in that layout. Params adds nothing to the text params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBDescriptionWithTitle extends AbstractUIBTextWithTitle<UIBDescriptionWithTitle.Params> {
	
	UIBDescriptionWithTitle(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_description_with_title;
	}
	
	@IdRes
	@Override
	protected int getTitleTextViewId() {
		return R.id.component_ui_block_description_with_title_t_textview;
	}
	
	
	@IdRes
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_description_with_title_d_textview;
	}
	
	/**
	 * {@link UIBDescriptionWithTitle}'s params.
	 */
	public final static class Params extends AbstractUIBText.Params<UIBDescriptionWithTitle> {

		public Params(@NonNull Context context) {
			super(context);
		}

	}
}
