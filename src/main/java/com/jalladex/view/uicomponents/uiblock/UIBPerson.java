/*
 * Left-icon row item that differs from its AbstractUIBLeftNeutralColorIconRowItem base only in the
 * icon, ic_instructor, which its Params supplies through getIconImageResId.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBPerson extends AbstractUIBLeftNeutralColorIconRowItem<UIBPerson.Params> {
	
	UIBPerson(final @NonNull Context context) {
		super(context);
	}
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBPerson> {
		
		public Params(final @NonNull Context context) { super(context); }
		
		@Override
		protected @DrawableRes int getIconImageResId() {
			return R.drawable.ic_instructor;
		}
	}
}
