/*
 * Hosts the app's single screen. It checks Google Play services, starts and binds the background
 * OLLService, and builds the OLLController that owns the UI only once the binding succeeds.
 * Creation and teardown of that controller are serialized across activity instances through a
 * static runnable queue, a mutex and the activityDestroyed flag, so a new instance waits until the
 * previous instance's onDestroy has run. The killed flag, set in onDestroy, makes late service,
 * queue and activity-result callbacks return early. Camera and gallery picks keep their request
 * state in the "UIState" shared preferences; onActivityResult later decodes the picture, may open
 * a cropping page, and hands the result to OLLActivityListener instances through the fireer.
 */
package com.dravizo.controller.mainactivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.mainactivity.listener.OLLActivityFireer;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewBottomTab;
import com.dravizo.view.page.userprofile.ImageCroppingSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class MainActivity extends AbstractMainActivity {
	
	/**
	 * Intents manager. By default redirects calls to the base Activity,
	 * but can be replaced through setIntentsManager.
	 */
	private MainActivityIntentsManager intentsManager = new MainActivityIntentsManager() {
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			// Calls the superclass directly because this class overrides startActivityForResult to
			// delegate here; calling this.startActivityForResult would loop back into the intents
			// manager without end.
			MainActivity.super.startActivityForResult(intent, requestCode);
		}
	};
	
	
	
	/**
	 * Dispatches foreground changes and selected images to the listeners registered through
	 * addOLLActivityListener.
	 */
	private final OLLActivityFireer fireer = new OLLActivityFireer();
	
	private OLLPermissionManager permissionsManager;
	
	
	@Nullable
	public static MainActivity INSTANCE;
	
	/**
	 * Number of bindService calls tried in onCreate before the activity gives up and finishes.
	 */
	private static final int MAX_SERVICE_ATTEMPTS_COUNT = 3;
	
	static {
		// Runs once when the class loads, so the analytics handler is installed before any
		// instance exists.
		AnalyticsHandler.HANDLER = new MainActivityAnalyticsHandler();
	}
	
	
	/**
	 * Created in onCreate only after the Play services check passes and stays null otherwise;
	 * onDestroy relies on that null to skip unbinding.
	 */
	private ServiceConnection serviceConnection = null;
	
	/**
	 * Instance of the service running in the background.
	 * May not be null after calling onServiceConnected (but may be null after calling unbindService, onServiceDisconnected, ...).
	 */
	private OLLService serviceInstance = null;
	
	/**
	 * Null until onServiceConnected, so callers such as onPause check the result before use.
	 */
	public OLLService getService() {
		return this.serviceInstance;
	}
	
	
	public static final String PREF_FILE_NAME_MODEL = "Model";
	public static final String PREF_FILE_NAME_INTERNAL_PREF = "OHLALACachedData";
	public static final String PREF_FILE_NAME_UNREAD_CONTENT_STATE = "UnreadContentState";
	public static final String PREF_FILE_NAME_USER_RATING_STATE = "UserRatingState";
	
	/**
	 * Maximum dimensions of decoded pictures
	 */
	private static final int PICTURE_MAX_WIDTH = 2048;
	/**
	 * A picture larger than this in either dimension is subsampled in getBitmapFromCurrentFile.
	 */
	private static final int PICTURE_MAX_HEIGHT = 2048;
	
	
	/**
	 * The OLL controller. Created in createResources
	 */
	@Nullable
	private OLLController controller = null;
	
	
	/**
	 * Null before the service connects, after destroyResources, and whenever Play services were
	 * missing; callers must check it.
	 */
	@Nullable
	public OLLController getController() {
		return this.controller;
	}
	
	
	/**
	 * Set at the start of onDestroy and never cleared. Each deferred callback in this class checks
	 * it so that nothing runs against a destroyed activity.
	 */
	private boolean killed = false;
	
	
	
	@Override
	protected void onCreate(Bundle bundle) {
		
		// Locks small screens to portrait: for a 360 x 640 dip screen the smaller side, 360, is
		// below 512, so portrait is forced; an 800 x 1280 dip screen keeps free rotation.
		if (Math.min(AndroidUtils.getScreenWidth(this), AndroidUtils.getScreenHeight(this)) < AndroidUtils.dipToPixels(this, 512)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// manual sets the status bar color
		// only for android api level >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            // Drawing the system bar background is needed for setStatusBarColor to take effect,
            // and the light status bar flag gives dark icons against that color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AndroidUtils.getColor(this, R.color.app_system_status_bar_background_color));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        
		// Locale, logging and fonts are set up here so they are already in place when
		// super.onCreate runs.
		AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));
		MainActivity.initDebugMode();
		
		// Created before the Play services check, so onRequestPermissionsResult has a manager even
		// when onCreate returns early.
		this.permissionsManager = new OLLPermissionManager(this);
		
		// init fonts
		Fonts.init(this);
		
		OLLLogsManager.LOGS_VERBOSE_LEVEL = OLLAppConstants.getDebugLogsVerboseLevel(this);
		// Routes app logs to logcat with the category name as tag: warnings go out at error level
		// and all other entries at info level.
		OLLLogsManager.LOGS_PRINTER = new OLLLogsManager.OLLLogsPrinter() {
			@Override
			public void printLog(OLLLogsManager.LogEntry entry) {
				if (entry.isWarning) {
					Log.e(entry.logCategory.name(), entry.logStr);
				}
				else {
					Log.i(entry.logCategory.name(), entry.logStr);
				}
			}
		};
		
		
		super.onCreate(bundle);
		int googleAPIConnected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// For any result other than SUCCESS, the exit dialog is shown, no service is started and
		// this instance never creates a controller.
		if (googleAPIConnected != ConnectionResult.SUCCESS) {
			// if something is missing, 
			// show popup saying that we need google play services
			this.showGooglePlayServicesDialogToExit();
			
			return;
		}
		
		// Starting the service, not only binding it, keeps it running after unbindService in
		// onDestroy; in this class only actionLogoutAndExit stops it, through stopSelf.
		this.startService(new Intent(this, OLLService.class));
		this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName classname, IBinder service) {
					// The activity may be destroyed before the asynchronous connection arrives; in
					// that case the binding is released at once and no controller is built.
					if (MainActivity.this.killed) {
						MainActivity.this.unbindService(this);
						return;
					}
					
					// The binder is cast to the service's own binder type, and the service
					// instance is read from it directly.
					MainActivity.this.serviceInstance = ((OLLService.OLLServiceBinder) service).getServiceInstance();
					
					MainActivity.this.completeCreation();
				}
				
				// Disconnection is ignored, so serviceInstance keeps its last value.
				@Override
				public void onServiceDisconnected(ComponentName classname) {}
		};
		
		
		int tries = 0;
		// A bindService call that returns false counts as a failed attempt. Three false results in
		// a row bring tries to 3 and the activity finishes; a true result on the second attempt
		// stops the loop with tries at 1.
		while (tries < MainActivity.MAX_SERVICE_ATTEMPTS_COUNT && !this.bindService(new Intent(this, OLLService.class), this.serviceConnection, Context.BIND_AUTO_CREATE)) {
			tries ++;
		}
		
		if (MainActivity.MAX_SERVICE_ATTEMPTS_COUNT == tries) {
			this.finish();
		}
	}
	
	
	// call on UI thread
	private void completeCreation() {
		// Runs on the shared static queue rather than the UI thread, because it may block while an
		// earlier MainActivity instance finishes onDestroy.
		activityCreateDestroyQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				
				// make sure there is no prev pending kill
				synchronized (MainActivity.activityCreateDestroyMutex) {
					// activityDestroyed starts true, so the first instance passes at once; a later
					// instance blocks here until the previous instance's onDestroy sets the flag
					// to true again and calls notifyAll.
					while (!activityDestroyed) {
						Utils.waitOnObject(MainActivity.activityCreateDestroyMutex);
					}
					// If this instance was destroyed meanwhile, it returns without claiming the
					// flag, which stays true for the next instance.
					if (MainActivity.this.killed) {
						return;
					}
					// Claims the slot, so any following instance waits for this instance's
					// onDestroy.
					activityDestroyed = false;
				}
				// UI work has to go back to the main thread, and killed is checked again because
				// onDestroy may have run while this was queued.
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainActivity.this.killed) {
							return;
						}
						MainActivity.this.createResources(MainActivity.this.getIntent());
						// Registers with the service only after the controller exists; onDestroy
						// unregisters it by passing null.
						MainActivity.this.serviceInstance.setCurrentActivity(MainActivity.this);
						
						MainActivity.this.applyBrandingColorToActivity();
					}
				});
			}
		});
	}
	
	
	/**
	 * Creates the Android UI resources
	 */
	private void createResources(Intent intent) {
		// Replaces any previous content with an empty view before the new controller is created.
		this.setContentView(new View(this));
		this.controller = new OLLController(this);
		// Extras of the launching intent go to the new controller; with a null intent, as after
		// logout, nothing is forwarded.
		this.processIntentExtra(intent);
	}
	
	/**
	 * kill the controller
	 */
	private void destroyResources(boolean shouldCleanUser, boolean shouldExitApplication) {
		
		// The null check makes a second call harmless, and it also covers an activity whose
		// controller was never created.
		if (this.controller == null) {
			return;
		}
		
		// onDestroy keeps the user and does not exit, actionLogout clears the user, and
		// actionLogoutAndExit clears the user and exits.
		this.controller.kill(shouldCleanUser, shouldExitApplication);
		this.controller = null;
	}
	
	
	//Called when back press
	@Override
	public void onBackPressed() {
		// Without a controller, for example while waiting for the service or behind the Play
		// services dialog, back closes the activity. Otherwise the controller receives a runnable
		// that finishes the activity and decides whether to run it.
		if (this.controller == null) {
			this.finish();
		}
		else {
			this.controller.onBackPressed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Set before anything is torn down, so queued creation, service connection and
		// activity-result callbacks see it and stop.
		this.killed = true;
		
		if (this.serviceInstance != null) {
			// remove current activity from instance
			this.serviceInstance.setCurrentActivity(null);
		}
		
		this.destroyResources(false, false);
	
		// unbind from service
		if (this.serviceConnection != null) {
			// Unbinding is skipped when onCreate returned before the connection was created.
			this.unbindService(this.serviceConnection);
		}
		
		//let the create come through
		synchronized (MainActivity.activityCreateDestroyMutex) {
			// Comes last because releasing the flag lets a waiting completeCreation of a newer
			// instance go ahead, which must happen only after this instance's controller is gone.
			MainActivity.activityDestroyed = true;
			MainActivity.activityCreateDestroyMutex.notifyAll();
		}
	}
	
	
	public boolean isFrontActivity() {
		return this.frontActivity;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Listeners hear about foreground changes from both onResume and onPause, and
		// isFrontActivity reports the same state.
		this.frontActivity = true;
		this.fireer.activityForegroundStatusChanged(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		this.frontActivity = false;
		this.fireer.activityForegroundStatusChanged(false);
		
		OLLService service = this.getService();
		if (service != null) {
			// Analytics hears about the pause only when the service is bound; a pause before
			// onServiceConnected is not reported.
			service.getAnalyticsManager().onActivityPause();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported through static methods, so they do not depend on the service
		// being bound.
		AnalyticsManager.mainActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.mainActivityStop(this);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every result is forwarded to the manager created in onCreate.
		this.permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	
	
	@Override
	protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {
		super.applyBrandingColorToUIComponentsRun(view);
		
		// The base handling runs first; after that, the header container gets the title bar
		// branding color and bottom tabs refresh their own colors.
		if (view == null) {
			return;
		}
		
		if (view.getId() == R.id.component_header_container) {
			view.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(view.getContext()));
		}
		else if (view instanceof MainViewBottomTab) {
			((MainViewBottomTab)view).refreshBrandingColor();
		}
	}

	
	/**
	 * Sets the typeface
	 */
	@Override
	public void setContentView(int layoutResID) {
		Fonts.restoreDefaultFont();
		// Inflation runs with the default font restored, and the app's font override is put back
		// afterwards.
		super.setContentView(layoutResID);
		Fonts.overrideDefaultFont();
	}
	
	
	/**
	 * Layout inflater using the app fonts
	 */
	@Override
	@NonNull
	public LayoutInflater getLayoutInflater() {
		// Each call returns a new clone built by Fonts from the base inflater.
		return Fonts.createClonedLayoutInflater(this, super.getLayoutInflater());
	}
	
	
	@SuppressLint("NewApi")
	private static void initDebugMode() {
	}
	
	
	/* All resources creation and destruction must 
	 * be distributed so that they are always 
	 * executed atomically in order
	 */
	private static final RunnableQueue activityCreateDestroyQueue = new RunnableQueue("MainActivity-Create-Destroy-Queue");
	
	/**
	 * Guards activityDestroyed: completeCreation waits on it and onDestroy notifies it.
	 */
	private static final Object activityCreateDestroyMutex = new Object();
	/**
	 * True when no MainActivity instance holds the created resources; it is static so that all
	 * instances share it.
	 */
	private static boolean activityDestroyed = true;
	
	
	/**
	 * Whether the activity is currently the front activity.
	 */
	private boolean frontActivity = false;
	
	
	public void actionLogout() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The controller is destroyed with the user cleared, and a new one is built
				// without an intent, so launch extras are not processed again.
				MainActivity.this.destroyResources(true, false);
				MainActivity.this.createResources(null);
				
			}
		});
	}
	
	
	/**
	 * Requires a bound service, since getService is dereferenced without a null check. The order
	 * is fixed: kill the controller with exit requested, run the caller's runnable, stop the
	 * service, and end the process with System.exit(0) last.
	 */
	public void actionLogoutAndExit(@NonNull final Runnable preExitRunnable) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.destroyResources(true, true);
				
				preExitRunnable.run();
				
				// stop the service
				MainActivity.this.getService().stopSelf();

				System.exit(0);
			}
		});
	}
	
	
	
	/**
	 * The fireer keeps the listener and sends it foreground changes and selected images.
	 */
	public void addOLLActivityListener(OLLActivityListener listener) {
		this.fireer.addListener(listener);
	}
	
	
	public void removeOLLActivityListener(OLLActivityListener listener) {
		this.fireer.removeListener(listener);
	}
	
	
	private void processIntentExtra(@Nullable Intent intent) {
		
		if (intent == null) {
			return;
		}
		
		Bundle extra = intent.getExtras();
		
		if (extra == null) {
			return;
		}
		
		// Extras of a launching intent are forwarded with caused set to 1.
		this.processIntentExtra(1, extra);
	}
	
	public void processIntentExtra(int caused, @NonNull final Bundle extra) {
		// Extras are dropped when no controller exists yet, for example before the service
		// connects.
		if(this.controller != null) {
			this.controller.processIntentData(caused, extra);
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Image Chooser
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final int PICTURE_TYPE_WALL_MESSAGE = 0;
	/**
	 * The picture type is stored in preferences and returned unchanged to listeners in
	 * SelectedImageInfo; -1 is reserved to mean that no request is pending.
	 */
	public static final int PICTURE_TYPE_COVER_PICTURE = 1;
	public static final int PICTURE_TYPE_PROFILE_PICTURE = 2;
	public static final int PICTURE_TYPE_CHAT_MESSAGE = 3;
	public static final int PICTURE_TYPE_WEBVIEW_PROMPT = 4;
	
	
	private static final String ACTIVITY_RESULT_PICTURE_TYPE = "ActivityResultExpectedPictureType";
	private static final String ACTIVITY_RESULT_PICTURE_CROPPING_OPTION = "ActivityResultExpectedCropping";
	private static final String ACTIVITY_RESULT_FILE_ABS_PATH = "ActivityResultFileAbsPath";
	/**
	 * Request codes for startActivityForResult; onActivityResultRun copies content into a file
	 * only for ACTION_CHOOSE_PICTURE.
	 */
	private static final int ACTION_TAKE_PICTURE = 10;
	public static final int ACTION_CHOOSE_PICTURE = 11;
	
	public void takePicture(int returnedPictureType, boolean allowCropping) {
		
		// Any failure, including directory creation, ends in an internal-error toast and no camera
		// launch.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = null;
			
			File outputFolder;
			// Before API 24 the external cache directory is used; from API 24 a Pictures folder
			// under the external files directory is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				outputFolder = this.getExternalCacheDir();
			}
			else {
				outputFolder = new File(this.getExternalFilesDir(null) + "/Pictures");
			}
			
			// A null folder passes through to createTempFile, which then falls back to the default
			// temporary directory.
			if (outputFolder != null && !outputFolder.isDirectory() && !outputFolder.mkdirs()) {
				throw new RuntimeException("Could not create dir: " + outputFolder);
			}
			
			// We use the OLLController to access a "FileProvider"
			file = File.createTempFile("image", ".png", outputFolder);
			// Only the unique name is kept; the empty file is deleted so that the camera app
			// creates it when it writes the capture.
			file.delete();
			
			Uri uri = OLLController.getFileProviderUri(this, file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			// Type, cropping option and target path go into the UIState preferences rather than
			// fields, so onActivityResultRun can read them when the camera returns, even in a new
			// instance of the activity.
			AndroidUtils.writeIntegerSharedPreference(this, "UIState", 
					MainActivity.ACTIVITY_RESULT_PICTURE_TYPE, returnedPictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState", 
					MainActivity.ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, allowCropping);
			AndroidUtils.writeStringSharedPreference(this, "UIState", 
					MainActivity.ACTIVITY_RESULT_FILE_ABS_PATH, file.getAbsolutePath());
			
			
			// Goes through the intents manager by way of the overridden startActivityForResult.
			this.startActivityForResult(intent, MainActivity.ACTION_TAKE_PICTURE);
		}
		catch (Throwable e) {
			e.printStackTrace();
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
		}
	}
	
	public boolean canTakePicture() {
		// True when at least one activity can handle image capture with the default category.
		return this.getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	public void choosePictureFromDisk(int returnedPictureType, boolean allowCropping) {
		
		try {
			// No path is stored here; when the result arrives, onActivityResultRun copies the
			// picked content into a file and stores that path.
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			AndroidUtils.writeIntegerSharedPreference(this, "UIState", 
					MainActivity.ACTIVITY_RESULT_PICTURE_TYPE, returnedPictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState",
					MainActivity.ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, allowCropping);
					
			this.startActivityForResult(intent,	MainActivity.ACTION_CHOOSE_PICTURE);
		}
		catch (Throwable e) {
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
			e.printStackTrace();
		}
	}
	
	
	private Bitmap getBitmapFromCurrentFile() {
		// The empty default means no file was recorded, for example after a failed gallery copy,
		// and null is returned then.
		String fileAbsPath = AndroidUtils.getSharedPreferenceString(this, "UIState", MainActivity.ACTIVITY_RESULT_FILE_ABS_PATH, "");
		if (Utils.isStringNullOrEmpty(fileAbsPath)) {
			return null;
		}
		File imageFile = new File(fileAbsPath);
		
		
		// Only decode bounds
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		
		// Try to decode bitmap
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		
		
		// we compute the sample size
		BitmapFactory.Options realOptions;
		
		if (options.outWidth > PICTURE_MAX_WIDTH || options.outHeight > PICTURE_MAX_HEIGHT) {
			
			// We compute the necessary sample size to reduce the size of the picture below maxWidth and maxHeight 
			double downSizeRatioWidth = (double)options.outWidth / (double)PICTURE_MAX_WIDTH;
			double downSizeRatioHeight = (double)options.outHeight / (double)PICTURE_MAX_HEIGHT;
			realOptions = new BitmapFactory.Options();
			
			if (downSizeRatioWidth > 1 || downSizeRatioHeight > 1) {
				// The picture is too large for at least one dimension, reduce it down
				int sampleSize = (int)Math.ceil(Math.max(downSizeRatioWidth, downSizeRatioHeight));
				realOptions.inScaled = true;
				realOptions.inSampleSize = sampleSize;
			}
		}
		else { // The picture is fine
			realOptions = new BitmapFactory.Options();
		}
		
		
		// Decoding and orientation handling are left to AndroidUtils; exceptions propagate to
		// onActivityResultRun, which catches them.
		return AndroidUtils.readImageFromFileWithOrientation(imageFile, realOptions);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handling is put off until it runs on the UI thread and a controller exists.
		this.onActivityResultImpl(requestCode, data);
	}
	
	
	
	
	private void onActivityResultImpl(final int requestCode, final Intent data) {
		if (this.killed) {
			return;
		}
		
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.this.killed) {
					return;
				}
				
				// wait until the controller has been created
				if (MainActivity.this.controller == null) {
					// Reposts itself to the main looper until the controller exists, since a
					// result can arrive before onServiceConnected has built it; killed ends the
					// cycle once the activity is destroyed.
					new Handler(MainActivity.this.getMainLooper()).post(new Runnable() {
						@Override					
						public void run() {
							MainActivity.this.onActivityResultImpl(requestCode, data);
						}
					});
				}
				else {
					MainActivity.this.onActivityResultRun(requestCode, data);
				}
			}
		});
	}
	
	/**
	 * Turns the stored request state into a bitmap, clears that state, and delivers the result
	 * either directly or after a cropping page.
	 */
	private void onActivityResultRun(final int requestCode, final Intent data) {
		// Extract the picture from the returned intent
		Bitmap bitmap;
		
		switch (requestCode) {
			case MainActivity.ACTION_CHOOSE_PICTURE:
				if (data != null) {
					File imageFile = null;
					FileOutputStream fos = null;
					InputStream inputStream = null;
					
					try {
						Uri selectedImage = data.getData();
						// The picked content URI is copied in 2048-byte chunks into a temp file in
						// the external cache, so gallery picks use the same file-based decoding as
						// camera captures.
						inputStream = this.getContentResolver().openInputStream(selectedImage);
						
						imageFile = File.createTempFile("image", "", this.getExternalCacheDir());
						fos = new FileOutputStream(imageFile);
						
						int read;
						byte[] buffer = new byte[2048];
						
						while ((read = inputStream.read(buffer)) != -1){
							fos.write(buffer, 0, read);
						}
						
						
						AndroidUtils.writeStringSharedPreference(this, "UIState", 
								MainActivity.ACTIVITY_RESULT_FILE_ABS_PATH, imageFile.getAbsolutePath());
						
					}
					catch(Throwable e) {
						e.printStackTrace();
						// After a failure the path is cleared, so getBitmapFromCurrentFile returns
						// null and listeners receive a null bitmap.
						AndroidUtils.writeStringSharedPreference(this, "UIState", 
								MainActivity.ACTIVITY_RESULT_FILE_ABS_PATH, "");
					}
					finally {
						Utils.attemptCloseCloseable(inputStream);
						Utils.attemptCloseCloseable(fos);
					}
				}
			// The gallery case has no break and falls through here. For a camera capture,
			// takePicture stored the path before launch, so both cases go on to the same decoding
			// below.
			case MainActivity.ACTION_TAKE_PICTURE:
			default:
				break;
		}
		
		bitmap = null;
		try {
			bitmap = this.getBitmapFromCurrentFile();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		int pictureType = AndroidUtils.getSharedPreferenceInteger(this, "UIState", MainActivity.ACTIVITY_RESULT_PICTURE_TYPE, -1);
		boolean allowCropping = AndroidUtils.getSharedPreferenceBoolean(this, "UIState", MainActivity.ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);
		// A type of -1 means no picture request is pending, for example on a repeated delivery;
		// nothing is reported then.
		if (pictureType == -1) {
			return;
		}

		
		// The pending state is reset before delivery, so a later result cannot report the same
		// picture twice.
		AndroidUtils.writeIntegerSharedPreference(this, "UIState", 
				MainActivity.ACTIVITY_RESULT_PICTURE_TYPE, -1);
		AndroidUtils.writeBooleanSharedPreference(this, "UIState",
				MainActivity.ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);
		AndroidUtils.writeStringSharedPreference(this, "UIState", 
				MainActivity.ACTIVITY_RESULT_FILE_ABS_PATH, "");
		
		if (allowCropping) {
			if (this.controller == null || bitmap == null) {
				// When cropping was requested but there is no controller or no bitmap, the picture
				// is reported uncropped, with a bitmap that may be null.
				this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, bitmap, pictureType));
				return;
			}
			
			MainView mainView = this.controller.getMainView();
			mainView.openPage(new ImageCroppingSubPage(mainView, bitmap) {
				@Override
				protected void bitmapCroppingSelected(Bitmap bitmap) {
					// The cropping page reports only the cropped bitmap, together with the
					// original intent data and the picture type.
					MainActivity.this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, bitmap, pictureType));				
				}
			});
		}
		else {
			this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(data, bitmap, pictureType));
		}
		
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Google Play Services
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void showGooglePlayServicesDialogToExit() {
		// A one-element array lets the anonymous runnables share and change the flag.
		final boolean[] installActionStarted = new boolean[]{false};
		final Runnable finishActivityRunnable = new Runnable() {
			@Override
			public void run() {
				// Skips finishing once the install action has started.
				if (installActionStarted[0]) {
					// finished because we launched the activity to install gplayservices
					return;
				}
				
				MainActivity.this.finish();
			}
		};
		
		AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(this)
				.setMessage(R.string.need_fix_google_play_services)
				.setYesOptionText(R.string.ok)
				.setNoOptionText(R.string.cancel)
				.setCanceledOnTouchOutside(false)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						installActionStarted[0] = true;
						try {
							// Opens the Play services store page and finishes; if the intent
							// cannot be started, the support dialog is shown instead.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse(OLLAppConstants.getGooglePlayServicesMarketURL(MainActivity.this)));
							MainActivity.this.startActivity(marketIntent); 
							MainActivity.this.finish();
						}
						catch (Throwable e) {
							e.printStackTrace();
							MainActivity.this.showErrorDialogToContactSupport();
						}
					}
				})
				.setNoActionRunnable(finishActivityRunnable);
		
		AndroidUtils.showOLLDialog(dialogParams);
	}
	
	
	private void showErrorDialogToContactSupport() {
		
		final Runnable finishActivityRunnable = new Runnable() {
			@Override
			public void run() {
				MainActivity.this.finish();
			}
		};
		
		
		// Both buttons end by finishing the activity, and the yes button first opens the feedback
		// action.
		AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(this)
				.setMessage(this.getString(R.string.cannot_fix_google_play_services, OLLAppConstants.getSupportEmail(this)))
				.setYesOptionText(this.getString(R.string.contact_support))
				.setNoOptionText(this.getString(R.string.ok))
				.setCanceledOnTouchOutside(false)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						OLLController.actionFeedBackSuggestion(MainActivity.this);
						finishActivityRunnable.run();
					}
				})
				.setNoActionRunnable(finishActivityRunnable);
		
		AndroidUtils.showOLLDialog(dialogParams);
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Getter / Setters
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public OLLPermissionManager getPermissionsManager() {
		return this.permissionsManager;
	}
	
	
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Utils
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Handler inside of an activity / other object
	 *
	 * @param <T> the activity type
	 */
	public abstract static class OLLHandler<T> extends Handler {
		/**
		 * A weak reference keeps pending messages from holding the target reachable; subclasses
		 * must handle a cleared reference.
		 */
		protected final WeakReference<T> weakReference;
		
		public OLLHandler(T activity) {
			this(new WeakReference<T>(activity));
		}
		
		OLLHandler(WeakReference<T> weakReference) {
			this.weakReference = weakReference;
		}

		/**
		 * Removes remaining messages and sends a new delayed message.
		 */
		public final void runHandleMessageWithDelay(long delay) {
			// Keeps at most one message with what 0 pending: calls at 0 ms and 100 ms with a 500
			// ms delay leave a single message due at 600 ms.
			this.removeMessages(0);

			this.sendMessageDelayed(this.obtainMessage(0), delay);
		}
	}
	
	
	/**
	 * Redirects to the intents manager
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch, including takePicture and choosePictureFromDisk, goes through the
		// replaceable manager.
		this.intentsManager.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Sets the intents manager.
	 * @param intentsManager the object that performs the startActivityForResult action.
	 */
	public void setIntentsManager(@NonNull MainActivityIntentsManager intentsManager) {
		// Replaces the default manager, which calls the activity's own implementation.
		this.intentsManager = intentsManager;
	}
	
	
	/**
	 * Public access to onActivityResult
	 */
	public void publicOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes results from outside callers through onActivityResult, so they get the same
		// deferred handling.
		this.onActivityResult(requestCode, resultCode, data);
	}
	
}
