package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

/**
 * UI Block used to represent an Person
 */
public class UIBPerson extends AbstractUIBText<UIBPerson.Params> {
	
	UIBPerson(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * The layout and text view id are shared with the instructor block; only the class differs.
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_instructor;
	}
	
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_instructor_textview;
	}
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBText.Params<UIBPerson> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
