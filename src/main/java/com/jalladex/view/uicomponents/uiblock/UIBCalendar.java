/*
 * A row item built on AbstractUIBLeftNeutralColorIconRowItem whose only own behaviour is the icon:
 * its Params return the ic_dates drawable, and the base class handles everything else.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBCalendar extends AbstractUIBLeftNeutralColorIconRowItem<UIBCalendar.Params> {
	
	UIBCalendar(@NonNull final Context context) {
		super(context);
	}
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBCalendar> {
		
		public Params(final @NonNull Context context) {
			super(context);
		}
		
		/**
		 * The base class reads the row's icon from this override.
		 */
		@Override protected int getIconImageResId() {
			return R.drawable.ic_dates;
		}
	}
	
}
