/*
 * Hosts the app's main screen. onCreate sets up the status bar, fonts and logging, and checks
 * Google Play services. If they are available it starts and binds REService, and once the binding
 * arrives it queues the page build on a static RunnableQueue. A static lock and queueReady flag
 * make a new instance wait until the previous instance's onDestroy. The MainController presenter
 * created by initContent takes notifications, deep links and back presses, and disposePresenter
 * tears it down. Camera and gallery requests store their expectations under "UIState" before
 * launching, and handlePickedImage reads them back to decode, optionally crop, and dispatch an
 * ActivityResult to registered listeners.
 */
package com.jalladex.controller.mainactivity;

import app.core.WhiteLabelConfig;
import app.action.MainController;
import app.permission.PermissionRequester;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import com.dravizo.logs.OLLLogsManager.OLLLogsReceiver;
import com.dravizo.androidutils.Fonts;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import app.core.ui.theme.ThemeUtils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.controller.mainactivity.events.MainActivityEventQueue;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource.ActivityResult;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.view.MainViewBottomTab;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.settings.ImageCropPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends AbstractMainActivity {

	/**
	 * Event queue that listeners join through addActivityListener; it receives the resumed state
	 * from onPause/onResume and the ActivityResult dispatches from handlePickedImage.
	 */
	private final MainActivityEventQueue controller = new MainActivityEventQueue();
	
	private PermissionRequester permissionHelper;
	
	//registers the handler for controller events before anything else is set up
	static {
		AnalyticsHandler.HANDLER = new ControllerEventsHandler();
	}
	
	/**
	 * Static, so it is shared by every instance; bindRuntimeService and runAfterLoading post their
	 * work through it.
	 */
	private static final RunnableQueue createDestroyQueue = new RunnableQueue("MainActivity-Create-Destroy-Queue");

	private ServiceConnection serviceConnection = null;
	/**
	 * Set only in onServiceConnected, so it is null until the binding arrives, and it stays null
	 * if the Play services check ended onCreate early.
	 */
	private REService service = null;
	
	/**
	 * Null before initContent runs and again after disposePresenter, so every caller checks it
	 * first.
	 */
	@Nullable
	MainController presenter = null;
	/**
	 * Set in onDestroy and read by the service callback and by queued runnables, which can run
	 * after the activity is gone.
	 */
	boolean destroyed = false;
	
	private boolean resumed = false;

	/**
	 * lock and queueReady are static so the claim on the page build passes between instances;
	 * queueReady starts true, is cleared by bindRuntimeService and is set again in onDestroy.
	 */
	private static final Object lock = new Object();
	private static boolean queueReady = true;
	
	/**
	 * Holds its target through a WeakReference, so a pending message does not keep the target
	 * alive; subclasses must allow reference.get() to return null.
	 */
	public static abstract class WeakHandler<T> extends Handler {
		protected final WeakReference<T> reference;

		public WeakHandler(T target) {
			this(new WeakReference<>(target));
		}

		WeakHandler(final WeakReference<T> reference) {
			this.reference = reference;
		}

		/**
		 * Pending messages with what 0 are removed first, so repeated calls restart the delay
		 * instead of stacking: calling with 500 and then with 200 fires once, 200 ms after the
		 * second call.
		 */
		public final void scheduleDelayed(final long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
	}
	
	public PermissionRequester getPermissionHelper() {return permissionHelper;}
	
	public REService getService() {return service;}
	
	/**
	 * Without a presenter the notification parameters are dropped.
	 */
	public void sendToPresenter(final int fromPage, @NonNull final Bundle notificationParameters, final boolean clearNotificationCount) {
		if (presenter != null) {
			presenter.handleNotificationAction(fromPage, notificationParameters, clearNotificationCount);
		}
	}
	
	public void removeActivityListener(final MainActivityEventSource c) {controller.removeListener(c);}
	public void addActivityListener(final MainActivityEventSource c) {controller.addListener(c);}
	
	@Override
	public void setContentView(final int layoutResId) {
		// The default font is restored while the layout is inflated and overridden again
		// afterwards.
		Fonts.restoreDefaultFont();
		super.setContentView(layoutResId);
		Fonts.overrideDefaultFont();
	}
	
	@Override
	protected void attachBaseContext(final Context base) {
		// The base context is wrapped with the enforced locale before it is attached, so the
		// resources this activity resolves use that locale.
		super.attachBaseContext(ViewUtils.applyLocale(base, WhiteLabelConfig.getEnforcedLocale(base)));
	}
	
	@Override
	protected void onViewInflated(@Nullable final View rootView) {
		super.onViewInflated(rootView);
		
		if (rootView == null) {return;}
		
		// A header container gets the main theme color; a bottom tab refreshes its own branding
		// instead.
		if (rootView.getId() == R.id.component_header_container) {
			rootView.setBackgroundColor(ThemeUtils.getMainColor(rootView.getContext()));
		}
		else if (rootView instanceof MainViewBottomTab) {
			((MainViewBottomTab)rootView).refreshBrandingColor();
		}
	}
	
	@NonNull
	@Override
	public LayoutInflater getLayoutInflater() {
		// Each call returns the inflater that Fonts builds from the default one.
		return Fonts.createClonedLayoutInflater(this, super.getLayoutInflater());
	}
	
	@SuppressLint("NewApi")
	private static void initCompat() {
		
	}
	
	@Override 
	protected void onCreate(final Bundle savedInstanceState) {
		
		// From API 23 the window draws its own status bar background in the app color, and the
		// light status bar flag switches the status bar icons to dark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ViewUtils.getColor(this, R.color.app_system_status_bar_background_color));
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		
		initCompat();
		
		// Created before super.onCreate so that onRequestPermissionsResult always has a helper to
		// forward to.
		permissionHelper = new PermissionRequester(this);
		
		Fonts.init(this);
		
		// Warnings from the log manager go to Log.e and all other entries to Log.i, tagged with
		// the category name.
		OLLLogsManager.LOGS_VERBOSE_LEVEL = WhiteLabelConfig.getVerboseLogLevel(this);
		OLLLogsManager.LOGS_RECEIVER = new OLLLogsReceiver() {
			@Override
			public void logReceived(final LogEntry entry) {
				if (entry.isWarning) {
					Log.e(entry.logCategory.name(), entry.logStr);
				}
				else {
					Log.i(entry.logCategory.name(), entry.logStr);
				}
			}
		};
		
		super.onCreate(savedInstanceState);
		
		final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// When Play services are not available onCreate stops here: no service is started or
		// bound, serviceConnection stays null so onDestroy skips the unbind, and the presenter is
		// never built.
		if (errorCode != ConnectionResult.SUCCESS) {

			showPlayServicesUpdateDialog();
			return;
		}
		// Starting the service as well as binding to it keeps it running after the unbind in
		// onDestroy; exitApp stops it explicitly.
		startService(new Intent(this, REService.class));
		
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName className, final IBinder service) {
				// The activity may already be destroyed when the binding arrives, so the binding
				// is released at once and no content is built.
				if (destroyed) {
					unbindService(this);
					return;
				}
				
				MainActivity.this.service = ((REService.LocalBinder)service).getService();
				bindRuntimeService();
			}
			
			@Override
			public void onServiceDisconnected(final ComponentName className) {}
		};
		
		//try binding up to three times
		int bindAttempts = 0;
		// bindService returns false when binding fails. Failing three times leaves bindAttempts at
		// 3; success on the second try stops the loop with bindAttempts at 1.
		while (bindAttempts!=3 && !bindService(new Intent(this, REService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
			bindAttempts++;
		}
		
		if (3==bindAttempts) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Flagged so that a late service connection or queued build for this instance returns
		// early.
		destroyed = true;
		
		if (service != null) {
			service.setMainActivity(null);
		}
		
		// false, false: the session info is kept and the app is not exiting; only the presenter is
		// released.
		disposePresenter(false, false);
		
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		// Releases the claim on the page build and wakes any bindRuntimeService task from a newer
		// instance waiting on the lock.
		synchronized (lock) {
			queueReady = true;
			lock.notifyAll();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
		controller.setResumed(false);

		final REService service = getService();
		
		if (service == null) {return;}
		
		// The service manager is paused whenever the activity leaves the foreground, if the
		// service is bound.
		service.getServiceManager().pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		resumed = true; 

		controller.setResumed(true);
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		
		// An intent with a data URI is treated as a deep link and never as a notification click.
		if (handleViewIntent(intent)) {return;}
		
		handleNotificationClick(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		dispatchActivityResult(requestCode, data);
	}
	
	/**
	 * Request codes that tell a camera capture from a gallery pick in dispatchActivityResult.
	 */
	private static final int IMAGE_REQUEST = 10;
	private static final int IMAGE_PICKER = 11;
	
	private File getTempDir() {
		// Below Android N the external cache directory is used; from N on, a "Files" folder under
		// the external files directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return getExternalCacheDir();
		}
		else {
			return new File ( getExternalFilesDir(null) + "/Files");
		}
	}

	/**
	 * Only the request code selects the handling, so unknown codes are ignored. The work is moved
	 * to the UI thread because it can open a crop page.
	 */
	final void dispatchActivityResult(final int requestCode, final Intent data) {
		if (destroyed) {return;}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (requestCode == IMAGE_REQUEST) {
					handlePickedImage(IMAGE_REQUEST, data);
				}
				else if (requestCode == IMAGE_PICKER) {
					handlePickedImage(IMAGE_PICKER, data);
				}
			}
		});
	}
	
	final void handlePickedImage(final int requestCode, final Intent data) {
		// A gallery pick returns a content URI, so its bytes are copied into a temp file in the
		// external cache and that path is stored. For a camera capture the path was already stored
		// by launchCamera.
		if (requestCode == IMAGE_PICKER && data != null) {
			
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				final Uri imageUri = data.getData();
				inputStream = getContentResolver().openInputStream(imageUri);
				
				final File filePath = File.createTempFile("image", "", getExternalCacheDir());
				
				outputStream = new FileOutputStream(filePath);
				
				final byte[] buffer = new byte[2048];
				int bytesRead = 0;
	
				while((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
				
				ViewUtils.putString(this, "UIState", "ActivityResultFileAbsPath", filePath.getAbsolutePath());
			}
			catch(final Throwable e) {
				e.printStackTrace();
				
				// On any failure the stored path is cleared, so loadResultBitmap returns null and
				// the result is dispatched without an image.
				ViewUtils.putString(this, "UIState", "ActivityResultFileAbsPath", "");
			}
			finally {
				// Both streams are closed whether or not the copy succeeded.
				Utils.attemptCloseCloseable(inputStream);
				Utils.attemptCloseCloseable(outputStream);
			}
		}
		
		Bitmap image = null;
		try {
			image = loadResultBitmap();
		}
		catch (final Throwable e) {
			e.printStackTrace();
		}
		
		// A type of -1 means no capture or pick is pending, so a result arriving without
		// launchCamera or pickImage having stored a type is ignored.
		final int pictureType = ViewUtils.getInt(this, "UIState", "ActivityResultExpectedPictureType", -1);
		final boolean cropping = ViewUtils.getBoolean(this, "UIState", "ActivityResultExpectedCropping", false);
		
		if (pictureType != -1) {
			// The stored request state is cleared before dispatching, so a later result cannot be
			// matched to this request.
			ViewUtils.putInt(this, "UIState", "ActivityResultExpectedPictureType", -1);
			ViewUtils.putBoolean(this, "UIState", "ActivityResultExpectedCropping", false);
			ViewUtils.putString(this, "UIState", "ActivityResultFileAbsPath", "");
			
			// The crop page opens only when cropping was requested, a presenter exists and the
			// bitmap decoded; listeners then receive the cropped bitmap. In every other case they
			// receive the decoded image directly, which may be null.
			if (cropping && presenter != null && image != null) {
				final MainViewManager pageNavigator = presenter.getPageNavigator();
				pageNavigator.showPage(new ImageCropPage(pageNavigator, image) {
					@Override
					protected void onImageCropped(final Bitmap image) {MainActivity.this.controller.dispatch(new ActivityResult(data, image, pictureType));}
				});
			}
			else {
				controller.dispatch(new ActivityResult(data, image, pictureType));
			}
		}
	}
	
	private Bitmap loadResultBitmap() {
		final String fileAbsPath = ViewUtils.getStoredString(this, "UIState", "ActivityResultFileAbsPath", "");
		if (Utils.isStringNullOrEmpty(fileAbsPath)) {return null;}
		
		final File file = new File(fileAbsPath);
		
		// Images with both sides up to 2048 px are decoded at full size; larger ones are sampled
		// down.
		final int size = 2048;

		final BitmapFactory.Options dimensionsOptions = new BitmapFactory.Options();
		dimensionsOptions.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), dimensionsOptions);
		final int originalWidth = dimensionsOptions.outWidth;
		final int originalHeight = dimensionsOptions.outHeight;
		
		double sampleSize;
		BitmapFactory.Options options;
		if (originalWidth <= size && originalHeight <= size) {//do not resize for unnecessary cases
			options = new BitmapFactory.Options();
		}
		else {
			final double horizontalSampleSize = originalWidth/(double)size;
			final double verticalSampleSize = originalHeight/(double)size;
			options = new BitmapFactory.Options();
			if (horizontalSampleSize > 1 || verticalSampleSize > 1) {
				// The larger ratio, rounded up, becomes the sample size: a 5000x3000 image gives
				// ratios of about 2.44 and 1.46, so inSampleSize is 3.
				sampleSize = Math.ceil(Math.max(horizontalSampleSize, verticalSampleSize));
				options.inScaled = true; 
				options.inSampleSize = (int)sampleSize;
			}
		}
		
		Bitmap image = ViewUtils.decodeBitmap(file, options);
			
		return image;	
	}
	
	public void launchCamera(final int expectedPictureType, final boolean cropping) {
		try {
			File filePath;
			final File dir = getTempDir();
			// The directory is created when missing; a failure to create it throws, which the
			// catch below turns into a toast.
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new RuntimeException("Could not create dir: " + dir);
			}
			filePath = File.createTempFile("image", ".png", dir);
			// The temp file is deleted so that only a unique name is reserved, and the camera
			// writes its image to that path.
			filePath.delete();
			
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, MainController.getFileUri(this, filePath));
			
			// The picture type, cropping flag and output path are stored before the camera starts
			// so that handlePickedImage can read them when the result returns.
			ViewUtils.putInt(this, "UIState", "ActivityResultExpectedPictureType", expectedPictureType);
			ViewUtils.putBoolean(this, "UIState", "ActivityResultExpectedCropping", cropping);
			ViewUtils.putString(this, "UIState", "ActivityResultFileAbsPath", filePath.getAbsolutePath());
			
			startActivityForResult(intent, IMAGE_REQUEST);
		} 
		catch (final Throwable e) {
			e.printStackTrace();
			
			ViewUtils.showToast(this, R.string.internal_error);
		}
	}
	
	public boolean hasCameraApp() {
		final PackageManager pm = getPackageManager();
		final Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		final List<ResolveInfo> apps = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity can handle the image capture action.
		return apps.size() > 0;
	}
	
	public void pickImage(final int expectedPictureType, final boolean cropping) {
		try {
			// No path is stored here; handlePickedImage copies the picked image into a file of its
			// own.
			final Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			ViewUtils.putInt(this, "UIState", "ActivityResultExpectedPictureType", expectedPictureType);
			ViewUtils.putBoolean(this, "UIState", "ActivityResultExpectedCropping", cropping);
			
			startActivityForResult(i, IMAGE_PICKER);
		}
		catch (final Throwable e) {
			ViewUtils.showToast(this, R.string.internal_error);
			e.printStackTrace();
		}
	}
	
	private boolean handleViewIntent(@Nullable final Intent intent) {
		if (intent == null) {return false;}
		
		final Uri intentData = intent.getData();
		if (intentData == null) {return false;}
		
		// The whole URI string is passed on as the deep link, not just its scheme.
		final String scheme = intentData.toString();
		// A data URI with an empty string still counts as handled, as does one that arrives while
		// no presenter exists.
		if (Utils.isStringNullOrEmpty(scheme)) {return true;}
		
		if (presenter != null) {
			presenter.getFeatureController().handleDeepLink(scheme);
		}

		return true;
	}
	
	private void handleIntentExtras(@Nullable final Intent intent) {
		if (intent == null) {return;}
		
		final Bundle extras = intent.getExtras();
		if (extras == null) {return;}
		
		// Launch extras go to page 1 and clear the notification count, unlike a notification
		// click, which keeps the count.
		sendToPresenter(1, extras, true);
	}
	
	private boolean handleNotificationClick(final Intent intent) {
		final REService service = getService();
		
		// A notification click needs a bound service and a user id other than -1.
		if (intent == null || service == null || service.getUserController().getUserId() == -1) {return false;}
				
		final Bundle extras = intent.getExtras();
		if (extras == null) {return false;}
		
		if ("com.jalladex.click_on_notification".equals(intent.getAction())) {
			// The notification is cancelled by the tag and id carried in the extras before it is
			// forwarded to the presenter.
			NotificationHelper.cancelNotification(service, extras.getString("oll_notification_tag"), extras.getInt("oll_notification_id"));
			sendToPresenter(1, extras, false);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Shown when the store page cannot be opened; dismissing it always finishes the activity.
	 */
	private void showPlayServicesError() {
		
		final Runnable onDismiss = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		
		final DialogBuilder builder = new DialogBuilder(this)
				.setTitle(R.string.cannot_fix_google_play_services)
				.setPositiveButton(getString(R.string.ok))
				.setCancelable(false)
				.setDismissAction(onDismiss);
		
		ViewUtils.showDialog(builder);
	}
	
	private void showPlayServicesUpdateDialog() {
			
		// A one-element array lets both runnables share a mutable flag: once the positive action
		// has run, a dismiss that follows it no longer finishes the activity.
		final boolean[] abort = new boolean[]{false};

		final Runnable onDismiss = new Runnable() {
			@Override
			public void run() {
				if (abort[0]) {return;}

				finish();
			}
		};

		final Runnable openMobilePhoneMarket = new Runnable() {
			@Override
			public void run() {
				abort[0] = true;
				
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(WhiteLabelConfig.getMarketUrl(MainActivity.this)));
					startActivity(intent);

					finish();
				}
				catch (final Throwable e) {
					e.printStackTrace();
					
					showPlayServicesError();
				}
			}
		};
		
		final DialogBuilder builder = new DialogBuilder(this)
				.setTitle(R.string.need_fix_google_play_services)
				.setPositiveButton(R.string.ok)
				.setNegativeButton(R.string.cancel)
				.setCancelable(false)
				.setPositiveAction(openMobilePhoneMarket)
				.setDismissAction(onDismiss);
		
		ViewUtils.showDialog(builder);
	}

	/**
	 * The posted task waits on the static lock until no other instance holds the page build, then
	 * claims it. destroyed is checked both after the wait and again on the UI thread, because the
	 * activity can be destroyed in between; a destroyed instance returns without claiming.
	 */
	private void bindRuntimeService() {
		
		createDestroyQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				
				synchronized (lock) {
					while (!queueReady) {
						Utils.waitOnObject(lock);
					}
					if (destroyed) {return;}
					queueReady = false;
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (destroyed) {return;}
						initContent(getIntent());
						// The service is given this activity only after initContent has created
						// the presenter.
						service.setMainActivity(MainActivity.this);
						onContentReady();
					}
				});
			}
		});		
	}
	
	/**
	 * The pages are built and the service knows this activity: every view shown gets the branding
	 * colors, as a freshly inflated layout does.
	 */
	private void onContentReady() {
		applyBrandingColor(findViewById(android.R.id.content));
	}
	
	/**
	 * Walks the view tree depth-first, but does not go into a bottom tab, which refreshes its own
	 * colors in onViewInflated.
	 */
	private void applyBrandingColor(@Nullable final View view) {
		onViewInflated(view);
		if (view instanceof ViewGroup && !(view instanceof MainViewBottomTab)) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyBrandingColor(group.getChildAt(i));
			}
		}
	}
	
	private void initContent(final Intent intent) {
		// The current content is replaced with an empty View before a new MainController is
		// created for this activity.
		setContentView(new View(this));

		presenter = new MainController(this);
		// A deep link takes priority, and the extras are handled only when the intent carries no
		// data URI.
		if (!handleViewIntent(intent)) {
			handleIntentExtras(intent);
		}
	}
	
	/**
	 * Does nothing without a presenter, so a second call has no effect.
	 */
	private void disposePresenter(final boolean clearSessionInfo, final boolean exitApp) {
		if (presenter == null) {return;}
		
		presenter.onSessionChanged(clearSessionInfo, exitApp);
		presenter = null;
	}
	
	/**
	 * Closes the current pages and leaves an empty screen until runAfterLoading builds them again.
	 */
	public void startLoading() {
		disposePresenter(true, false);
		setContentView(new View(this));
	}
	
	/**
	 * Runs the task off the UI thread, then builds the pages again.
	 */
	public void runAfterLoading(@NonNull final Runnable task) {
		// The task runs first, then initContent(null) on the UI thread, so no deep link or launch
		// extras are handled. Unlike bindRuntimeService, this does not wait for the queueReady
		// claim.
		createDestroyQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				task.run();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initContent(null);
					}
				});
			}
		});
	}
	
	/**
	 * Signs the user out on the server (off the UI thread), then builds the pages again for no user.
	 */
	public void logout() {
		if (presenter == null) {return;}
		
		presenter.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The server logout runs through the presenter's background runner, and resetUi
				// then moves the rebuild to the UI thread.
				service.getWebServiceCaller().logout();
				resetUi();
			}
		});
	}
	
	public void resetUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Session info is cleared but the app keeps running, and initContent then builds a
				// fresh presenter.
				disposePresenter(true, false);
				
				initContent(null);
			}
		});
	}
	
	public void exitApp(@NonNull final Runnable onExited) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Order matters here: the presenter is told the app is exiting, the callback runs,
				// the service stops, and System.exit ends the process, so nothing after it runs.
				disposePresenter(true, true);
				
				onExited.run();
				
				getService().stopSelf();
				System.exit(0);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Without a presenter, back finishes the activity at once; otherwise the presenter decides
		// and finishes through the runnable when it is done.
		if (presenter == null) {
			finish();
		}
		else {
			presenter.openPageOnClose(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwarded to the helper created in onCreate, which matches the request code to its
		// pending request.
		permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
	}

	@Nullable
	public MainController getPresenter() {return presenter;}
}
