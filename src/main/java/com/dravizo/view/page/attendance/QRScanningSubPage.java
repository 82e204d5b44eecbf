/*
 * Turns a scanned QR payload into a check-in or check-out request and shows the outcome. The
 * camera starts shortly after the view is added. Each decoded text then goes from the reader
 * handler through actionQRCodeRead onto the UI thread, where actionQRCodeReadRun picks the target
 * by prefix and sends one PUT request. Every reply, and every payload whose ID can't be extracted,
 * ends in checkinResult, which maps it to an error or success result page. The ignoringQRCodeRead
 * flag ties these steps together: it is raised when a request starts and lowered only when an
 * error page is dismissed, so one scan is handled at a time.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CameraCursorDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.regex.Pattern;

/**
 * Subpage used to scan a QRCode and (check-in, check-out) to an event, UserEvent or service provider
 *
 */
public class QRScanningSubPage extends AbstractSubPage {

	/**
	 * Markers are searched with contains, so they may appear anywhere in the payload, and the ID
	 * is whatever follows the last occurrence. The service provider marker is tested first, then
	 * the orientation event marker, then the campus event marker, so a payload holding several
	 * markers is routed by that order.
	 */
	private static final String QR_CODE_SERVICE_PROVIDER_PREFIX = "sp$";
	private static final String QR_CODE_CAMPUS_EVENT_PREFIX = "ea$";
	private static final String QR_CODE_ORIENTATION_EVENT_PREFIX = "oe$";

	
	// ////////////////////////////////////////////////////////////// //
	// /////////////////////////// COMPONENTS /////////////////////////
	// ////////////////////////////////////////////////////////////// //
	
	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	
	/**
	 * true while a read QR code is being processed, further reads are ignored
	 */
	private boolean ignoringQRCodeRead = false;
	
	
	// ////////////////////////////////////////////////////////////// //
	// ////////////////////////// CONSTRUCTOR /////////////////////////
	// ////////////////////////////////////////////////////////////// //
	
	/**
	 * Constructor
	 */
	public QRScanningSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	// ////////////////////////////////////////////////////////////// //
	// /////////////////////////// METHODS ////////////////////////////
	// ////////////////////////////////////////////////////////////// //
	
	/**
	 * Called when a string is detected from a qr code
	 * @param qrText the string that was read
	 */
	private void actionQRCodeRead(final String qrText) {
		// Early exit on the reader's calling thread. The check is repeated on the UI thread
		// because several reads can be queued before the first one raises the flag.
		if (this.ignoringQRCodeRead) {
			return;
		}
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QRScanningSubPage.this.actionQRCodeReadRun(qrText);
			}
		});
	}
	
	/**
	 * Should be called on the ui thread when a qr code content has been read
	 * @param originalQRContent the qr content that has been read
	 */
	private void actionQRCodeReadRun(final String originalQRContent) {
		if (this.ignoringQRCodeRead) {
			return;
		}

		// Empty reads are dropped before the flag is raised, so scanning simply continues.
		if (Utils.isStringNullOrEmpty(originalQRContent)) {
			return;
		}
		
		// The flag is raised before any request, so later reads are ignored. It is lowered only by
		// dismissing an error page; on success the page closes instead.
		this.setWaitViewVisible(true);
		this.ignoringQRCodeRead = true;
		
		// service provider
		if (originalQRContent.contains(QR_CODE_SERVICE_PROVIDER_PREFIX)) {
			// The text after the last prefix occurrence is the ID, e.g. "x sp$42" splits into ["x
			// ", "42"] and yields "42". A payload that is only the prefix splits to an empty array
			// and is answered as a code that can't be read.
			String[] split = originalQRContent.split(Pattern.quote(QR_CODE_SERVICE_PROVIDER_PREFIX));
			if (split.length < 1) {
				// A null item with status 0 falls through checkinResult to the generic
				// could-not-process error, whose dismissal lets scanning resume.
				this.checkinResult(null, 0, null);
				return;
			}
			String serviceProviderQRCodeWebserviceID = split[split.length - 1];
			
			this.controller.getWebserviceAPISubController().putCampusServiceProviderQRContent(serviceProviderQRCodeWebserviceID, new PutRequestCallBack<CampusServiceProvider>() {
				@Override
				protected void requestResult(@Nullable CampusServiceProvider item, int httpRequestStatusCode, String responseMessage) {
					QRScanningSubPage.this.checkinResult(item, httpRequestStatusCode, responseMessage);
				}
			});
		}
		else if (originalQRContent.contains(QR_CODE_ORIENTATION_EVENT_PREFIX)) {
			// user event
			String[] split = originalQRContent.split(Pattern.quote(QR_CODE_ORIENTATION_EVENT_PREFIX));
			// Same extraction as for service providers, using the orientation marker; for example
			// "oe$7" splits into ["", "7"] and yields "7".
			if (split.length < 1) {
				this.checkinResult(null, 0, null);
				return;
			}
			String userEventWebserviceID = split[split.length - 1];

			this.controller.getWebserviceAPISubController().putUserEventQRAttendance(userEventWebserviceID, new PutRequestCallBack<UserEvent>() {
				@Override
				protected void requestResult(@Nullable UserEvent item, int httpRequestStatusCode, String responseMessage) {
					QRScanningSubPage.this.checkinResult(item, httpRequestStatusCode, responseMessage);
				}
			});
		}

		else {
			// must be a normal event
			String qrString = originalQRContent;
			// Without the campus marker the whole payload is sent as the event ID: "123" is sent
			// as it is, while "ea$123" sends "123".
			if (qrString.contains(QR_CODE_CAMPUS_EVENT_PREFIX)) {
				String[] split = qrString.split(Pattern.quote(QR_CODE_CAMPUS_EVENT_PREFIX));
				if (split.length < 1) {
					this.checkinResult(null, 0, null);
					return;
				}
				qrString = split[split.length - 1];
			}

			this.controller.getWebserviceAPISubController().putEventQRAttendance(qrString, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event item, int httpRequestStatusCode, String responseMessage) {
					QRScanningSubPage.this.checkinResult(item, httpRequestStatusCode, responseMessage);
				}
			});
		}
		
		
	}
	
	/**
	 * Should be called when a checkin has been received
	 * item can be an Event, a UserEvent or a CampusServiceProvider
	 */
	private void checkinResult(@Nullable Object item, int httpRequestStatusCode, String responseMessage) {
		// Each branch below sets exactly one of errorMessageResId and checkinSuccessMessage, and
		// which one is set decides the page that is shown.
		Tuple2NN<Integer, String> checkinSuccessMessage = null;
		
		Integer errorMessageResId = null;
		
		// Analytics extra for the kind of check-in: 0 for an event, 1 for a service provider, 2
		// for a user event.
		Integer checkInTypeOption = null;
		
		// A 403 is examined before the item type, so the server's message text alone picks the
		// error. An unrecognized 403 message gets the generic retry text.
		if (httpRequestStatusCode == 403) {
			if ("attend verification - qr disabled".equals(responseMessage)) {
				errorMessageResId = R.string.qr_scan_error_message_qr_disabled;
			}
			else if ("attend verification - checked in".equals(responseMessage)) {
				errorMessageResId = R.string.qr_scan_error_message_already_checked_in;
			}
			else if ("attend verification - checked out".equals(responseMessage)) {
				errorMessageResId = R.string.qr_scan_error_message_already_checked_out;
			}
			else {
				errorMessageResId = R.string.could_not_process_qr_code_please_try_again;
			}
		}
		else if (item instanceof CampusServiceProvider) {
			CampusServiceProvider serviceProvider = (CampusServiceProvider) item;

			// Only the latest check-in decides whether this scan counts as a check-in or a
			// check-out.
			UserVerifiedCheckin checkin = serviceProvider.getMostRecentCheckin();
			
			if (checkin == null) {
				// shouldn't happen
				errorMessageResId = R.string.could_not_process_qr_code_please_try_again;
			}
			else {
				checkInTypeOption = 1;

				// A check-out time of -1 is read as no check-out yet, so the scan is reported as a
				// check-in. Any other value is reported as a check-out. The same rule is applied
				// to user events and events below.
				if (checkin.check_out_time_epoch == -1) {
					checkinSuccessMessage = new Tuple2NN<>(R.string.checked_in_successfully, serviceProvider.provider_name);
				}
				else {
					checkinSuccessMessage = new Tuple2NN<>(R.string.checked_out_successfully, serviceProvider.provider_name);
				}
			}
		}
		else if(item instanceof UserEvent) {
			UserEvent userEvent = ((UserEvent)item);

			checkInTypeOption = 2;

			if(userEvent.check_out_time_epoch == -1){
				checkinSuccessMessage = new Tuple2NN<>(R.string.checked_in_successfully, userEvent.title);
			}else{
				checkinSuccessMessage = new Tuple2NN<>(R.string.checked_out_successfully, userEvent.title);
			}

		}
		else if (item instanceof Event) {
			Event event = (Event) item;

			checkInTypeOption = 0;

			if (event.check_out_time_epoch == -1) {
				checkinSuccessMessage = new Tuple2NN<>(R.string.checked_in_successfully, event.title);
			}
			else {
				checkinSuccessMessage = new Tuple2NN<>(R.string.checked_out_successfully, event.title);
			}

		}
		else {
			// shouldn't happen
			errorMessageResId = R.string.could_not_process_qr_code_please_try_again;
		}
		
		
		// Error path: hides the wait view and opens a failure page whose dismiss callback lowers
		// the flag, so scanning resumes only after the user closes that page.
		if (errorMessageResId != null) {
			// this is an error
			this.setWaitViewVisible(false);
			
			// resume QR code reading once the info page is closed
			Runnable onDismissRunnable = new Runnable() {
				@Override
				public void run() {
					QRScanningSubPage.this.ignoringQRCodeRead = false;
				}
			};
			
			this.openPage(new QRScanningResultSubPage(this.mainView, R.drawable.ic_scanfail, this.controller.getMainActivity().getString(errorMessageResId), onDismissRunnable));
		}
		else {
			// Success path: the analytics event uses the current screen as both source and
			// destination, and carries the check-in kind as its extra.
			@NonNull
			IAnalyticsAppScreen fromAppContext = this.controller.getCurrentAnalyticsContext();
			@NonNull
			IAnalyticsAppScreen destContext = fromAppContext;
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(fromAppContext, OLLAAppAction.ATTENDANCE_SCAN, destContext, checkInTypeOption));

			// this is success
			this.openPage(new QRScanningResultSubPage(this.mainView, R.drawable.ic_scansuccess, this.controller.getMainActivity().getString(checkinSuccessMessage.get1(), checkinSuccessMessage.get2())));
			
			// The success page is opened first and then this scanner closes. The flag stays
			// raised, so no further reads are processed in the meantime.
			this.closeSubPage();
		}
	}
	
	
	// ////////////////////////////////////////////////////////////// //
	// ///////////////////////// OVERRIDES ////////////////////////////
	// ////////////////////////////////////////////////////////////// //
	
	@Override
	protected void actionHelpButton(OLLAUIActionListenerCallback onUIActionCompletedCallback) {
		// Help opens on top of the scanner, and the UI action is reported complete right after the
		// page is opened.
		this.openPage(new QRScanningHelpSubPage(this.mainView));
		onUIActionCompletedCallback.onUIActionCompleted();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.scan;
	}
	
	@Override
	protected void initComponents(View layout) {
		this.qrCodeReaderViewWrapper = (QRCodeReaderViewWrapper) layout.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		
		AndroidUtils.setBackgroundDrawable(layout.findViewById(R.id.subpage_scan_event_attendance_cursor), new CameraCursorDrawable(this.controller.getMainActivity().getResources()));
		
		this.setWaitViewVisible(false);
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// The camera is stopped after the base teardown, so it is not left running once the page
		// is killed.
		this.qrCodeReaderViewWrapper.stopCamera();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Starting the camera waits 300 ms on a background task and then moves back to the UI
		// thread. The killed check skips the start if the page was removed during the wait.
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				Utils.sleep(300);
				
				QRScanningSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (QRScanningSubPage.this.isKilled()) {
							return;
						}
						QRScanningSubPage.this.qrCodeReaderViewWrapper.startCamera(QRScanningSubPage.this.controller.getMainActivity(), QRScanningSubPage.this.createHandler());
					}
				});
			}
		});
	}
	
	/**
	 * 
	 * @return a new handler for the QR code reader view
	 */
	@NonNull
	private QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler createHandler() {
		// Binds the reader to this page: camera actions go through the activity's permission
		// manager, decoded text goes to actionQRCodeRead, and the error and retry texts come from
		// app resources.
		return new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() { 

			@Override
			protected void performCameraAction(@NonNull Runnable actionCallback) {
				QRScanningSubPage.this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(5, true, actionCallback, actionCallback);
			}
			
			@Override
			protected void qrCodeRead(String qrCodeText) {
				QRScanningSubPage.this.actionQRCodeRead(qrCodeText);
			}
			
			@Override
			protected String getCameraStartErrorText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.could_not_start_camera);
			}
			
			@Override
			protected String getRetryActionText() {
				return QRScanningSubPage.this.controller.getMainActivity().getString(R.string.retry);
			}
			
			@Override
			protected IAnalyticsAppAction getRetryAnalyticsAction() {
				return OLLAAppAction.RETRY_START_CAMERA;
			}
			
			@Override
			protected String getStartingCameraText() {
				return null;
			}
		};
	}

	
}
