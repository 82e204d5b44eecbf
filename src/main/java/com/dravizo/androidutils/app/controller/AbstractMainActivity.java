/*
 * Base activity that re-applies branding colors by walking its content view tree and telling each
 * branded button, icon button and indeterminate progress bar to refresh. The content root is
 * looked up on the caller's thread, then the recursive walk runs on the UI thread.
 */
package com.dravizo.androidutils.app.controller;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.OLLIndeterminateProgressBar;

public abstract class AbstractMainActivity extends AppCompatActivity {

	public static final String PREF_FILE_NAME_UI_STATE = "UIState";

	public AbstractMainActivity() {
		super();
	}

	/**
	 * Refreshes the branding color of all branded UI components of this activity, on the UI thread.
	 */
	public final void applyBrandingColorToActivity() {
		final View rootView = this.findViewById(android.R.id.content);
		// runOnUiThread runs the walk at once when already on the UI thread and posts it
		// otherwise; a null root ends the walk immediately.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyBrandingColorToUIComponentsRun(rootView);
			}
		});
	}

	@UiThread
	protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {
		if (view == null) {
			return;
		}
		if (view instanceof OLLButton) {
			((OLLButton) view).refreshBrandingColor();
			return;
		}
		if (view instanceof OLLIconButton) {
			((OLLIconButton) view).refreshBrandingColor();
			return;
		}
		if (view instanceof OLLIndeterminateProgressBar) {
			((OLLIndeterminateProgressBar) view).refreshBrandingColor();
			return;
		}
		// Branded views return above, so only other view groups are descended into, depth first in
		// child order.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				this.applyBrandingColorToUIComponentsRun(vg.getChildAt(i));
			}
		}
	}
}
