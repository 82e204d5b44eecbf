/*
 * Supplies the shared search-field base with the 56dp header layout and the ids of its back
 * button, clear button, edit text and progress bar. These getters are all that sets it apart from
 * the home header, so each id returned here must exist in this layout.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

/** UI Block to make the search header */
public class UIBSearchHeader56dp extends AbstractUIBSearchField<UIBSearchHeader56dp.Params> {
	
	UIBSearchHeader56dp(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_search_header_56_dp;
	}
	
	@Override
	public int getBackButtonViewId() {
		return R.id.component_ui_block_search_header_56_dp_back_button;
	}
	
	@Override
	public int getClearSearchButtonViewId() {
		return R.id.component_ui_block_search_header_56_dp_clear_search_button;
	}
	
	@Override
	public int getEditTextViewId() {
		return R.id.component_ui_block_search_header_56_dp_edit_text;
	}
	
	@Override
	public int getProgressbarViewId() {
		return R.id.component_ui_block_search_header_56_dp_progressbar;
	}
	
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBSearchField.Params<UIBSearchHeader56dp> {
		
		
		/**
		 * Adds nothing beyond the base search-field params.
		 */
		public Params(@NonNull Context context) {
			super(context);
		}
		
	}
	
}
