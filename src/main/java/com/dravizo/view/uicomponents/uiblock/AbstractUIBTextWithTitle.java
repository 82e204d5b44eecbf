/*
 * Adds a title text view to the text block. Subclasses must give the layout and the title view id.
 * initView is final here, so the base lookup of the content and icon views always runs before the
 * title lookup.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractUIBTextWithTitle<P extends AbstractUIBText.Params> extends AbstractUIBText<P> {

	@Override
	@LayoutRes
	protected abstract int getLayoutResId();
	@IdRes
	protected abstract int getTitleTextViewId();

	private TextView titleTextView;

	AbstractUIBTextWithTitle(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected final void initView(View view) {
		super.initView(view);
		this.titleTextView = (TextView) view.findViewById(this.getTitleTextViewId());
	}
	
	/**
	 * Also makes the whole block visible, so a block hidden by an empty setText string reappears.
	 */
	public void setTitleText(@StringRes int titleResId) {
		this.setVisible(true);
		this.titleTextView.setText(titleResId);
	}
}
