/*
 * A text block used as an option of a grid or card menu. Its Params add no fields; they override
 * two setters only so that chained calls return this Params type.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 * A text menu option of a grid or card menu (UIBGridMenu, UIBGridMenuRow)
 */
public abstract class AbstractUIBGridMenuOption<P extends AbstractUIBGridMenuOption.Params> extends AbstractUIBText<P> {

	protected AbstractUIBGridMenuOption(@NonNull Context context) {
		super(context);
	}

	public static abstract class Params<T extends AbstractUIBGridMenuOption> extends AbstractUIBText.Params<T> {

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * Narrows the return type to this Params so that a chain such as
		 * setTextResId(...).setOnClickAction(...) stays on the option's params.
		 */
		@Override
		public Params setTextResId(@Nullable @StringRes Integer textResId) {
			super.setTextResId(textResId);
			return this;
		}

		@Override
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			super.setOnClickAction(onClickAction);
			return this;
		}
	}
}
