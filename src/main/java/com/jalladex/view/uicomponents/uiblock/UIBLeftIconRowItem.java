package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Row with an icon on its left, the icon keeping the colour set in its Params
 */
public class UIBLeftIconRowItem extends AbstractUIBLeftIconRowItem<UIBLeftIconRowItem.Params> {
	
	UIBLeftIconRowItem(@NonNull Context context) {
		super(context);
	}
	
	public static class Params extends AbstractUIBLeftIconRowItem.Params<UIBLeftIconRowItem> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
