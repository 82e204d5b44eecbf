package com.dravizo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.page.AbstractPage;

/**
 * DraviZo custom android utils methods
 *
 */
public class OLLAndroidUtils {

	/**
	 * Enables the google maps my location button and handles the associated permission request if needed
	 * 
	 * @param _mainActivity the main activity to handle permissions request
	 * @param _map the map
	 */
	public static void enableGoogleMapLocation(final MainActivity _mainActivity, @NonNull final GoogleMap _map) {
		
		// Shared by both branches so the enable call and its error swallowing live in one place.
		final Runnable attemptEnableMyLocation = new Runnable() {

			@Override
			public void run() {
				// Enabling my-location can throw when the runtime permission is missing; the
				// failure is only logged so the map still works without it.
				try {
					_map.setMyLocationEnabled(true);
				}
				catch (Throwable _t) {
					_t.printStackTrace();
				}
			}
			
		};		
		
		if (_mainActivity.getPermissionsManager().hasPermission(OLLPermissionManager.LOCATION_PERMISSION)) {
			//permission is granted, just run the action
			attemptEnableMyLocation.run();
		}
		else {
			// Runs once the user grants permission; it first removes the click listener so later
			// button clicks no longer route through the permission manager.
			final Runnable permissionGrantedRunnable = new Runnable() {

				@Override
				public void run() {
					// Clears the listener set below, so the permission prompt is shown at most
					// once per grant.
					_map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) null);
					
					attemptEnableMyLocation.run();
				}
				
			};
			
			// Without permission the listener intercepts the my-location button and asks for
			// permission on demand rather than on map load.
			_map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

				@Override
				public boolean onMyLocationButtonClick() {
					//user just clicked my location button, check if permission is needed and handle it
					_mainActivity.getPermissionsManager().runActionWithPermission(1, true, permissionGrantedRunnable);
					
					// Returning false keeps the map's default my-location behaviour after the
					// permission request is started.
					return false;
				}
				
			});
		}
	}

	/**
	 * Get the width of the page currently being displayed on the screen
	 * @param _activity the main activity
	 * @return the width of the page currently being displayed
	 */
	public static float getCurrentPageWidth(@NonNull MainActivity _activity) {
		int ret;
		AbstractPage topPage;
		//get controller
		OLLController controller = _activity.getController();
		// Falls back to screen width when there is no controller or the page stack is empty; a top
		// page not yet measured gives 0.
		if((controller != null) && ((topPage = controller.getMainView().getPagesContainer().getTopPage()) != null)) {
			ret = topPage.getView().getMeasuredWidth();
		}
		else {
			//unable to get the current page in the stack
			//get the screen width
			ret = AndroidUtils.getScreenWidth(_activity);
		}
		return ret;
	}
	
	/**
	 * Given a User Calendar, get it's color as a int, as parsed by android {@link AndroidUtils#parseColor(String)}
	 * @param _context the context
	 * @param _userCalendar the User Calendar, can be null
	 * @return the calendar color ARGB value
	 */
	public static int getUserCalendarColor(@NonNull Context _context, @Nullable UserCalendar _userCalendar) {
		// Always overwritten below; the initial 0 is never returned.
		int ret = 0;
		if(_userCalendar == null) {
			//no calendar, use the app default branding color
			ret = AppBranding.getBrandingColorForUIControl(_context);
		}
		else {
			// A null result means the calendar color string could not be parsed, which also falls
			// back to the branding color.
			Integer colorOpt = AndroidUtils.parseColor(_userCalendar.color);
			if(colorOpt == null) {
				//use the app default branding color
				ret = AppBranding.getBrandingColorForUIControl(_context);
			}
			else {
				ret = colorOpt;
			}
		}
		return ret;
	}
}
