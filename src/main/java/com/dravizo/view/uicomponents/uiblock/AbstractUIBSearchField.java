/*
 * Search field block whose subclasses supply the ids of its views. initView looks up only the back
 * button and the edit text, and exposes them as public fields. The clear button and progress bar
 * ids are only returned by public getters for callers to use. Params adds nothing to the base
 * params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

/**
 * A search field block: back button, edit text, progress bar and clear button, found by the ids
 * the subclass gives
 */
public abstract class AbstractUIBSearchField<P extends AbstractUIBSearchField.Params> extends AbstractUIB<P> {

	public View backButton;
	public EditText editText;

	protected AbstractUIBSearchField(@NonNull Context context) {
		super(context);
	}

	@IdRes
	protected abstract int getBackButtonViewId();

	@IdRes
	public abstract int getClearSearchButtonViewId();

	@IdRes
	public abstract int getEditTextViewId();

	@IdRes
	public abstract int getProgressbarViewId();

	@Override
	protected void initView(View rootView) {
		this.backButton = rootView.findViewById(this.getBackButtonViewId());
		// The cast requires the view with this id to be an EditText.
		this.editText = (EditText) rootView.findViewById(this.getEditTextViewId());
	}

	public static class Params<T extends AbstractUIBSearchField> extends AbstractUIBParams<T> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
