package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * A text menu option of a grid or card menu (UIBGridMenu, UIBGridMenuRow)
 */
public abstract class AbstractUIBGridMenuOption<P extends AbstractUIBGridMenuOption.Params> extends AbstractUIBText<P> {

	protected AbstractUIBGridMenuOption(@NonNull Context context) {
		super(context);
	}

	/**
	 * @return the view receiving the click action of the option
	 */
	@NonNull
	protected View getOnClickListenerTargetView() {
		return this.getInflatedView();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.getOnClickListenerTargetView().setOnClickListener(listener);
	}

	public static abstract class Params<T extends AbstractUIBGridMenuOption> extends AbstractUIBText.Params<T> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
