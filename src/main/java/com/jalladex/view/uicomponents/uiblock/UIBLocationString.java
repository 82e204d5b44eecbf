/*
 * Shows a location row with a pin icon whose title is the location text, and hides the row when
 * that text is null or empty. When coordinates are set, tapping the row asks the MainController
 * found from the context to open directions, and the tap is logged under the GET_DIRECTIONS_BUTTON
 * action. Params carries the text and coordinates from the caller to applyParams.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class UIBLocationString extends AbstractUIBLeftNeutralColorIconRowItem<UIBLocationString.Params> {
	
	UIBLocationString(final @NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		
		if (Utils.isStringNullOrEmpty(params.locationString)) {
			setVisible(false);
			return;
		}
		setVisible(true);
		
		// Only the exact pair (0, 0) counts as missing coordinates: setLatLng(0, 0) leaves the row
		// unclickable, while (45.5, 0) still gets a listener.
		if (params.latitude == 0 && params.longitude == 0) {
			// when there is no lat/lng information, don't use a click listener
			setOnClickListener(null);
		} else {
			setOnClickListener(new ActionClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
				@Override
				public void onClickImpl(final View v, final @NonNull ClickCallback click_callback) {
					// If no controller is found, the handler returns before complete(), so the
					// callback is left unfinished in that case.
					MainController controller = MainController.fromContext(UIBLocationString.this.context);
					if (controller == null) return;
					
					// The coordinates are read from the Params object at click time, so a later
					// setLatLng on the same object changes the destination without applying the
					// params again.
					controller.openDirections(params.latitude, params.longitude);
					
					click_callback.complete();
				}
			});
		}
	}
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBLocationString> {
		@Nullable
		private String locationString;
		
		private double latitude = 0;
		private double longitude = 0;
		
		public Params(final @NonNull Context context) {
			super(context);
			
			// set params sensible defaults
			setTitleMaxLines(Integer.MAX_VALUE);
		}
		
		@Override
		protected @DrawableRes int getIconImageResId() {
			return R.drawable.ic_pin;
		}
		
		public Params setLatLng(final double latitude, final double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			return this;
		}
		
		public Params setLocationString(final @Nullable String locationString) {
			this.locationString = locationString;
			setTitle(locationString);
			return this;
		}
	}
}
