/*
 * Course row: a left-icon row item that uses the course line icon and a faint title style. Layout
 * and binding are inherited from the parent row class.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBCourse extends AbstractUIBLeftNeutralColorIconRowItem<UIBCourse.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBCourse> {
		
		public Params(@NonNull Context context) {
			super(context);
			applyFaintTitleStyle();
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_course_line;
		}
	}

	UIBCourse(@NonNull Context context) {
		super(context);
	}
}
