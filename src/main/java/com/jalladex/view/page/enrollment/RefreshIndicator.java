/*
 * Counts overlapping loads and spins a refresh icon in the header while any is pending, hiding the
 * header's right container meanwhile. Calls to setLoading(true) and setLoading(false) must come in
 * pairs. The views change only when the count reaches 1 or 0, and the refresh view is found in the
 * container on the first setLoading call.
 */
package com.jalladex.view.page.enrollment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;

class RefreshIndicator {

	private final View container;
	private View refreshView;
	
	/**
	 * Number of setLoading(true) calls not yet matched by setLoading(false).
	 */
	private int pendingCount;
	
	RefreshIndicator(final @NonNull View container) {
		this.container = container;
	}
	
	@UiThread
	private void setSpinning(boolean flag) {
		if(refreshView == null) return;
		
		Animation spinAnimation = refreshView.getAnimation();
		
		if (flag) {
			// init animation
			if (spinAnimation != null) { // already spinning
				return;
			}
			
			// One full turn about the view's centre every 1200 ms at constant speed, repeating
			// without end.
			final RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setDuration(1200l);
			refreshView.startAnimation(anim);
		} else if(spinAnimation != null) {
			spinAnimation.cancel();
		}
	}
	
	boolean isLoading() {
		return pendingCount != 0;
	}
	
	/**
	 * Two loads start: the count goes to 1 (spinner shown), then 2 (no change). The first finish
	 * drops it to 1, which runs the show branch again, and the second drops it to 0, which hides
	 * the spinner.
	 */
	void setLoading(boolean flag) {
		pendingCount += (flag ? 1 : -1);
		
		if(refreshView == null) {
			refreshView = container.findViewById(R.id.header_refresh_view_id);
		}
		
		if (pendingCount == 1) {
			container.findViewById(R.id.header_right_container_id).setVisibility(View.INVISIBLE);
			setSpinning(true);
			refreshView.setVisibility(View.VISIBLE);
			
		} else if (pendingCount == 0) {
			setSpinning(false);
			refreshView.setVisibility(View.GONE);
			container.findViewById(R.id.header_right_container_id).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only zeroes the count; the views keep their current visibility and animation.
	 */
	void reset() {
		pendingCount = 0;
	}
}
