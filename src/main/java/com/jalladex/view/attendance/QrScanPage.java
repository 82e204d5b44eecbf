/*
 * Camera page that reads QR codes and submits them to the settings controller for attendance
 * handling. viewAdded starts the camera after a short background delay. The scanner listener
 * passes each read to onCodeScanned, which moves to the UI thread and calls submitCode. The
 * scanPending flag blocks further submissions until a failure is acknowledged. A successful result
 * closes the page, and kill stops the camera.
 */
package com.jalladex.view.attendance;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CameraCursorDrawable;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import app.action.AttendanceHandler.AttendanceResult;
import app.core.ui.ViewUtils;
import app.permission.PermissionRequester;

public class QrScanPage extends SubPage {
	private QRCodeReaderViewWrapper scannerView;
	/**
	 * Set to true when a code is submitted and reset only on ACKNOWNLEDGED_FAILURE. It stays true
	 * after RESULT_PROMPT_DISPLAYED, so reads are ignored while the prompt is up.
	 */
	private boolean scanPending = false;
	
	public QrScanPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	protected void actionInfoButton(@NonNull ClickCallback callback) {
		openPage(new QrScanHelpPage(mainView));
		callback.complete();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.scan;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN;
	}
	
	@Override
	protected void initComponents(View v) {
		scannerView = v.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		
		ViewUtils.setBackground(v.findViewById(R.id.subpage_scan_event_attendance_cursor),
				new CameraCursorDrawable(controller.getMainActivity().getResources()));
		
		setWaitViewVisible(false);
	}
	
	private void onCodeScanned(String qrCode) {
		// Early exit avoids posting a runnable for every read while a submission is pending.
		if (scanPending) {
			return;
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				submitCode(qrCode);
			}
		});
	}
	
	private void submitCode(final String qrCode) {
		// Checked again on the UI thread, because several reads can be posted before the first one
		// sets the flag; null or empty codes are dropped.
		if (scanPending || Utils.isStringNullOrEmpty(qrCode)) {
			return;
		}
		
		// The wait view and the flag are set before the request, so a read arriving during the
		// call is rejected.
		setWaitViewVisible(true);
		scanPending = true;
		
		controller.getSettingsController().handleQrCode(qrCode,  new ResultCallback2<AttendanceResult>() {
			
			@Override
			public void result(@NonNull AttendanceResult qrScanningResult) {
				if (qrScanningResult == AttendanceResult.RESULT_PROMPT_DISPLAYED) {
					// Only the wait view is hidden; scanPending remains true, so scanning stays
					// paused after the prompt.
					setWaitViewVisible(false);
				} else if (qrScanningResult == AttendanceResult.ACKNOWNLEDGED_FAILURE) {
					setWaitViewVisible(false);
					scanPending = false;
				} else if (qrScanningResult == AttendanceResult.ACKNOWNLEDGED_SUCCESS) {
					// On success the page closes without clearing scanPending, so no second code
					// is sent.
					closeSubPage();
				}
			}
		});
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// Stops the camera started in startCamera once the page is torn down.
		scannerView.stopCamera();
	}
	
	@NonNull
	private QRCodeReaderViewWrapperHandler createScannerListener() {
		return new QRCodeReaderViewWrapperHandler() {
			@Override
			protected String getCameraStartErrorText() {
				return controller.getMainActivity().getString(R.string.could_not_start_camera);
			}
			
			@Override
			protected String getRetryActionText() {
				return controller.getMainActivity().getString(R.string.retry);
			}
			
			@Override
			protected OLLAAppAction getRetryAnalyticsAction() {
				return OLLAAppAction.RETRY_START_CAMERA;
			}
			
			@Override
			protected String getStartingCameraText() {
				return null;
			}
			
			@Override
			protected void performCameraAction(@NonNull Runnable onRetryClick) {
				// onRetryClick is passed in both callback slots, so the same retry runs on either
				// outcome of the camera permission request.
				controller.getMainActivity().getPermissionHelper().requestWithPrompt(PermissionRequester.CAMERA, true, controller.isVisitorMode(), onRetryClick, onRetryClick);
			}
			
			@Override
			protected void qrCodeRead(String qrCode) {
				onCodeScanned(qrCode);
			}
		};
	}
	
	@UiThread
	private void startCamera() {
		scannerView.startCamera(controller.getMainActivity(), createScannerListener());
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Waits 300 ms off the UI thread, then starts the camera on the UI thread. The isKilled
		// check skips the start if the page was closed during the wait, since kill has already
		// stopped the camera.
		controller.runInBackground(new Runnable() {
			@Override
			public void run() {
				Utils.sleep(300L);
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isKilled()) {
							return;
						}
						startCamera();
					}
				});
			}
		});
	}
	
}
