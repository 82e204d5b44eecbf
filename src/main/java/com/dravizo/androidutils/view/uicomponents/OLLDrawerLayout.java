package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * DrawerLayout providing the icon of the button that toggles its drawer: a menu icon turning
 * into an arrow as the drawer opens.
 */
public class OLLDrawerLayout extends DrawerLayout {

	private DrawerArrowDrawable associatedDrawerDrawable = null;

	public OLLDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the toggle icon, following the opening of the drawer
	 */
	@NonNull
	public Drawable getAssociatedDrawerDrawable() {
		if (this.associatedDrawerDrawable == null) {
			this.associatedDrawerDrawable = new DrawerArrowDrawable(this.getContext());
			this.addDrawerListener(new SimpleDrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(slideOffset);
				}
			});
		}
		return this.associatedDrawerDrawable;
	}
}
