package com.dravizo.controller;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps app-level permission codes to Android runtime permissions and runs actions once they are
 * granted. It remembers at most one pending action/cancel pair per app permission.
 */
public class OLLPermissionManager {

	public static final int LOCATION_PERMISSION = 1;
	public static final int STORAGE_PERMISSION = 2;
	public static final int PHONE_PERMISSION = 3;
	public static final int CALENDAR_PERMISSION = 4;
	public static final int CAMERA_PERMISSION = 5;
	

	/**
	 * Every request uses this single code. Results are told apart by the first permission they
	 * contain, not by the code.
	 */
	private static final int REQUEST_CODE_REQUEST_APP_PERMISSION = 0;
	
	private final Activity activity;
	
	/**
	 * These two flags hold the state of the latest runActionWithPermission call. They are read
	 * when the system result comes back, and a newer request overwrites them.
	 */
	private boolean permissionRequestWithRationale = false;
	private boolean isDirectUserAction = false;
	private final Map<Integer, Tuple2<Runnable, Runnable>> permissionRequestPendingRunnableMap = new HashMap<>();
	@Nullable
	private Integer lastRequestedAppPermission = null;
	
	
	public OLLPermissionManager(Activity activity) {
		this.activity = activity;
	}
	
	@Nullable
	private static Integer getAppPermission(String systemPermission) {
		Integer appPermission = null;
		if (Manifest.permission.ACCESS_FINE_LOCATION.equals(systemPermission)) {
			appPermission = LOCATION_PERMISSION;
		}
		else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(systemPermission)) {
			appPermission = STORAGE_PERMISSION;
		}
		else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(systemPermission)) {
			appPermission = STORAGE_PERMISSION;
		}
		else if (Manifest.permission.CALL_PHONE.equals(systemPermission)) {
			appPermission = PHONE_PERMISSION;
		}
		else if (Manifest.permission.READ_CALENDAR.equals(systemPermission)) {
			appPermission = CALENDAR_PERMISSION;
		}
		else if (Manifest.permission.WRITE_CALENDAR.equals(systemPermission)) {
			appPermission = CALENDAR_PERMISSION;
		}
		else if (Manifest.permission.CAMERA.equals(systemPermission)) {
			appPermission = CAMERA_PERMISSION;
		}
		return appPermission;
	}
	
	@NonNull
	private static String getPermissionFriendlyName(Context context, int appPermission) {
		int friendlyNameStringResId = -1;
		if (appPermission == CAMERA_PERMISSION) {
			friendlyNameStringResId = R.string.permisssion_friendly_name_camera;
		}
		else if (appPermission == CALENDAR_PERMISSION) {
			friendlyNameStringResId = R.string.permisssion_friendly_name_calendar;
		}
		else if (appPermission == LOCATION_PERMISSION) {
			friendlyNameStringResId = R.string.permisssion_friendly_name_location;
		}
		else if (appPermission == PHONE_PERMISSION) {
			friendlyNameStringResId = R.string.permisssion_friendly_name_phone;
		}
		else if (appPermission == STORAGE_PERMISSION) {
			friendlyNameStringResId = R.string.permisssion_friendly_name_storage;
		}
		else {
			// An unknown code gives an empty name, so the settings dialog still shows, just with a
			// blank name.
			return "";
		}
		
		return context.getString(friendlyNameStringResId);
	}

	
	@Nullable
	private Integer getPermissionRationaleStringResId(int appPermission) {
		int stringResId = -1;
		if (appPermission == LOCATION_PERMISSION) {
			stringResId = R.string.permission_rationale_location;
		}
		else if (appPermission == STORAGE_PERMISSION) {
			stringResId = R.string.permission_rationale_storage;
		}
		else if (appPermission == PHONE_PERMISSION) {
			stringResId = R.string.permission_rationale_phone;
		}
		else if (appPermission == CALENDAR_PERMISSION) {
			stringResId = R.string.permission_rationale_calendar;
		}
		else if (appPermission == CAMERA_PERMISSION) {
			stringResId = R.string.permission_rationale_camera;
		}
		else {
			return null;
		}
		
		return stringResId;
	}
	
	
	@Nullable
	@TargetApi(23)
	private static String[] getSystemPermissions(int appPermission) {
		if (appPermission == LOCATION_PERMISSION) {
			return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		}
		if (appPermission == STORAGE_PERMISSION) {
			return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		if (appPermission == PHONE_PERMISSION) {
			return new String[]{Manifest.permission.CALL_PHONE};
		}
		if (appPermission == CALENDAR_PERMISSION) {
			return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		}
		if (appPermission == CAMERA_PERMISSION) {
			return new String[]{Manifest.permission.CAMERA};
		}
		return null;
	}
	
	
	
	public boolean hasPermission(int appPermission) {
		return hasPermission(this.activity, appPermission);
	}
	
	
	@TargetApi(23)
	public static boolean hasPermission(Context context, int appPermission) {
		return hasPermission(context, getSystemPermissions(appPermission));
	}
	
	
	@TargetApi(23)
	private static boolean hasPermission(Context context, @Nullable String[] systemPermissions) {
		if ((systemPermissions == null) || (systemPermissions.length == 0)) {
			return false;
		}
		
		for (String systemPermission : systemPermissions) {
			if (ContextCompat.checkSelfPermission(context, systemPermission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	
	private void performRequestPermissionFromSystem(int appPermission, String[] systemPermissions, Runnable actionRunnable, Runnable cancelRunnable) {
		this.permissionRequestPendingRunnableMap.put(appPermission, new Tuple2<>(actionRunnable, cancelRunnable));
		this.lastRequestedAppPermission = appPermission;
		// The runnables are stored before the request is made, so the result handler can find them
		// by app permission.
		ActivityCompat.requestPermissions(this.activity, systemPermissions, REQUEST_CODE_REQUEST_APP_PERMISSION);
	}
	
	
	/**
	 * Exceptions from caller actions are printed and swallowed so they don't escape the permission
	 * flow.
	 */
	private static void safeExecuteRunnable(@Nullable Runnable runnable) {
		if (runnable == null) return;
		try {
			runnable.run();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@TargetApi(23)
	private static boolean shouldShowRequestPermissionRationale(Activity activity, @Nullable String... permissions) {
		if ((permissions == null) || (permissions.length == 0)) {
			return false;
		}
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * To be called in the onRequestPermissionsResult method handler of an Activity.
	 * 
	 * @param requestCode the request code of the permissions request
	 * @param permissions the requested system permissions
	 * @param grantResults the grant results for the requested system permissions
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != REQUEST_CODE_REQUEST_APP_PERMISSION) {
			return;
		}
		
		if (permissions.length == 0) {
			// An empty result means the latest request was cancelled or interrupted.
			Tuple2<Runnable, Runnable> cancelled = (this.lastRequestedAppPermission == null) ? null : this.permissionRequestPendingRunnableMap.remove(this.lastRequestedAppPermission);
			if (cancelled != null) {
				safeExecuteRunnable(cancelled.get2());
			}
			return;
		}
		
		// Only the first permission and the first grant result decide the outcome. For storage and
		// calendar, the grant of the write permission is not checked.
		String systemPermission = permissions[0];
		if (systemPermission == null) {
			return;
		}
		
		Integer appPermission = getAppPermission(systemPermission);
		if (appPermission == null) { //system permission unknown to this class
			return;
		}
		
		if (grantResults.length == 0) {
			return;
		}
		
		// The pending entry is removed before the outcome is known, which frees the permission to
		// be requested again whether it was granted or denied.
		Tuple2<Runnable, Runnable> runnables = this.permissionRequestPendingRunnableMap.remove(appPermission);

		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			
			//IF THE PERMISSION WAS GRANTED
			
			if (runnables == null) {
				return;
			}
			
			safeExecuteRunnable(runnables.get1());
		}
		else { //IF THE PERMISSION WAS NOT GRANTED

			//If the user denied the permission
			if (this.isDirectUserAction && !this.permissionRequestWithRationale && !shouldShowRequestPermissionRationale(this.activity, systemPermission)) {
				//if we had not shown a rationale (permissionRequestWithRationale == false), the system should not show a rationale
				//anymore (ex. the user had checked "Don't ask again") and
				//we are on a direct user action (so it's okay to show some dialog boxes)
				this.showPermissionRationaleDialog(appPermission, false, true, null, null);
			}
			
			if (runnables == null) {
				return;
			}
			safeExecuteRunnable(runnables.get2());
		}
	}
	
	public void requestPermission(int appPermission) {
		this.runActionWithPermission(appPermission, false, null);
	}

	public void runActionWithPermission(int appPermission, boolean isDirectUserAction, @Nullable Runnable actionRunnable) {
		this.runActionWithPermission(appPermission, isDirectUserAction, actionRunnable, null);
	}
	
	/**
	 * 
	 * Handles running an action that needs a permission:
	 *     <ol>
	 *     	<li>If we are running Android M or higher
	 *          <ul>
	 *          	<li>If a request for this permission is already pending, nothing is done.</li>
	 *          	<li>If the permission has already been granted, the actionRunnable will be executed.</li>
	 *              <li>If the system says a rationale should be shown, a rationale will be shown, and the permission will be requested again once the dialog is dismissed.</li>
	 *              <li>Otherwise, the permission will be requested using System's API.</li>
	 *          </ul>
	 *      </li>
	 *      <li>Else, the actionRunnable is executed directly.</li>
	 *      </ol>
	 *      
	 *
	 * @param appPermission the app specific permission we want to run the action with    
	 * @param isDirectUserAction true if running the action is a direct action from the user, false otherwise
	 * @param actionRunnable the action to execute with permission
	 * @param cancelRunnable the action to execute if the permission is denied by the user
	 */
	public void runActionWithPermission(int appPermission, boolean isDirectUserAction, @Nullable Runnable actionRunnable, @Nullable Runnable cancelRunnable) {
		
		//If we are running Android L or lower, just run the action
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below M, runtime permissions are not requested here at all, so the action runs
			// straight away.
			if (actionRunnable != null) {
				safeExecuteRunnable(actionRunnable);
			}
			return;
		}
		
		//IF WE ARE RUNNING ON ANDROID M
		
		//Check whether we have already asked for that permission in this session and that we are actually waiting for the answer first
		if (this.permissionRequestPendingRunnableMap.get(appPermission) != null) {
			return;
		}
		// These are reset on every call, so a stale rationale flag can't carry over into a later
		// denial.
		this.permissionRequestWithRationale = false;
		this.isDirectUserAction = isDirectUserAction;
		
		String[] systemPermissions = getSystemPermissions(appPermission);

		//If the permission has been granted, just run the actionRunnable
		if (hasPermission(this.activity, systemPermissions)) {
			safeExecuteRunnable(actionRunnable);
		}
		else { //IF THE PERMISSION IS NOT GRANTED
			
			//Check if we should show rationale
			if (shouldShowRequestPermissionRationale(this.activity, systemPermissions)) {
				//show the rationale, then request the permission from the system once the user has dismissed the dialog
				this.showPermissionRationaleDialog(appPermission, true, false, actionRunnable, cancelRunnable);
			}
			else { //DOES NOT HAVE PERMISSION BUT NEED TO ASK THE PERMISSION
				// If the permission has no system mapping, the system permissions are null here.
				this.performRequestPermissionFromSystem(appPermission, systemPermissions, actionRunnable, cancelRunnable);
			}
		}
	}
	
	
	/**
	 * This method shows a rationale dialog for the permission.
	 * Either the dialog offers to open the app's settings page, or it explains the permission and,
	 * if requested, asks the system for the permission once the dialog is dismissed.
	 * 
	 * @param appPermission the app specific permission we want show rationale for    
	 * @param requestPermissionOnDismiss indicates whether to call the performRequestPermission method on dismiss of the dialog
	 * @param useSettings indicates whether to show a dialog that will open the app's settings page
	 * @param actionRunnable the action to execute if the permission is then granted
	 * @param cancelRunnable the action to execute if the permission is then denied
	 */
	private void showPermissionRationaleDialog(final int _appPermission, final boolean _requestPermissionOnDismiss, final boolean useSettings, @Nullable final Runnable _actionRunnable, @Nullable final Runnable _cancelRunnable) {
		
		Integer rationaleStringResId = this.getPermissionRationaleStringResId(_appPermission);
		// An unknown app permission shows no dialog. In the rationale path, this means no system
		// request is made either.
		if (rationaleStringResId == null) {
			return;
		}
		
		AndroidUtils.OLLDialogParams params;
		
		if (useSettings) {
			params = (new AndroidUtils.OLLDialogParams(this.activity))
					.setMessage(this.activity.getString(R.string.action_needs_permission_x, getPermissionFriendlyName(this.activity, _appPermission)))
					.setYesOptionText(this.activity.getString(R.string.open_settings))
					.setCancelOptionText(this.activity.getString(R.string.cancel))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							AndroidUtils.openAppDetailsPage(OLLPermissionManager.this.activity, OLLPermissionManager.this.activity.getPackageName());
						}
					});
		}
		else {
			
			//define the action to be executed when a dialog box action occurs
			Runnable actionRunnable = new Runnable() {
				// The same runnable is used for yes, no and cancel, so any way of dismissing the
				// dialog moves on to the system request. Setting the flag stops the settings
				// dialog from showing if the user denies after seeing a rationale.
				@Override
				public void run() {
					if (_requestPermissionOnDismiss) {
						OLLPermissionManager.this.permissionRequestWithRationale = true;
						OLLPermissionManager.this.performRequestPermissionFromSystem(_appPermission, getSystemPermissions(_appPermission), _actionRunnable, _cancelRunnable);
					}
				}
			};
			
			
			//SHOW A DIALOG TO THE USER BEFORE HAVING TO REQUEST FOR PERMISSION
			params = (new AndroidUtils.OLLDialogParams(this.activity))
					.setMessage(rationaleStringResId.intValue())
					.setYesOptionText(R.string.ok)
					.setYesActionRunnable(actionRunnable)
					.setNoActionRunnable(actionRunnable)
					.setCancelActionRunnable(actionRunnable);
		}
		
		AndroidUtils.showOLLDialog(params);	
	}

}
