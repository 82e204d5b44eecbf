package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Keeps requesting redraws of a view for a short time after a checked state changed,
 * so that checkable buttons get repainted with their new state.
 *
 */
class REAppCompatCheckableButtonsRedrawHack {

	//time to wait after a check changed for redrawing needs left
	private static final long POST_CHANGE_REQUIRED_REDRAWING_TIME = 500;

	//time when the checked state of one element last changed
	private long mLastCheckChangeTimeMillis;

	//true if one of the view changed its checked state
	private boolean mNeedsRedrawing = false;
	
	/**
	 * To call when a view was checked or unchecked. Will ensure that the next calls to
	 * onDrawFinished trigger a new draw of the view.
	 */
	void checkStateChanged(@NonNull View view){
		// A checked state change keeps redraws going for 500 ms, since a single invalidate may not
		// show the new state.
		this.mLastCheckChangeTimeMillis = System.currentTimeMillis();
		this.mNeedsRedrawing = true;
		
		
		//make sure the view gets redrawn
		view.postInvalidate();
	}
	
	/**
	 * Needs to be called once the view finished drawing
	 */
	void onDrawFinished(@NonNull View view){
		if(this.mNeedsRedrawing == false){
			return;
		}
		
		// Each finished draw queues another draw until the window expires, then the loop stops.
		view.postInvalidate();
		long now = System.currentTimeMillis();
		if(this.mLastCheckChangeTimeMillis + POST_CHANGE_REQUIRED_REDRAWING_TIME < now){
			this.mNeedsRedrawing = false;
		}
	}
	
	
}
