/*
 * Turns the outcome of a check-in attempt made by QR scan or deep link into what a result page
 * shows: a success flag, the message text, an icon, an analytics action, a source kind, and an
 * optional button that opens the health pass page. The constructor first checks for a 403 error
 * and then for the success object's runtime type. Exactly one message source is chosen, and
 * success holds only when no error string resource was picked. Two static helpers pick error texts
 * that depend on the attendance method.
 */
package com.jalladex.view.attendance;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.health.HealthPassPage;

public final class AttendanceResult {
	
	
	/**
	 * True whenever the message comes from a success format pair, including the expired health
	 * pass case.
	 */
	public final boolean success;
	
	/**
	 * Null on every error path.
	 */
	public final @Nullable Integer sourceType; // 0 event, 1 service provider scan, 2 user event
	
	public final @NonNull String message;
	
	public final @NonNull OLLAAppAction actionType;

	@DrawableRes
	public final int iconRes;
	
	@Nullable
	public final QrScanResultPage.ResultAction actionButton;
	
	public AttendanceResult(final @NonNull MainViewManager mainView, final @NonNull AttendanceMethod method, final @Nullable Object successObject, final int error, final String error_message) {
		// After the branches below, exactly one of resultMsgRes and resultMsgPair is non-null, and
		// that one decides how the message is formatted.
		Integer sourceType;
		Integer resultMsgRes;
		Tuple2<Integer, String> resultMsgPair;
		
		boolean showHealthPassButton = false;
		boolean todaysInTimeExpired = false;
		
		final Context context = mainView.getHost().getMainActivity();
		// A 403 is checked before the success object, so it reports an error even when a success
		// object was passed. An error_message that matches none of the known strings falls back to
		// the generic message.
		if (error == 403) {
			sourceType = null;
			
			if ("attend verification - qr disabled".equals(error_message) || "attend verification - deep link disabled".equals(error_message))
				resultMsgRes = disabledErrorMessageRes(method);
			
			else if ("attend verification - checked in".equals(error_message))
				resultMsgRes = R.string.qr_scan_error_message_already_checked_in;
			
			else if ("attend verification - checked out".equals(error_message))
				resultMsgRes = R.string.qr_scan_error_message_already_checked_out;
			
			else
				resultMsgRes = genericErrorMessageRes(method);
			
			resultMsgPair = null;
			
		} else if (successObject instanceof CampusServiceProviderScan) {
			final CampusServiceProviderScan scan = (CampusServiceProviderScan) successObject;
			
			final UserVerifiedCheckin userVerifiedCheckin = scan.getMostRecentCheckin();
			
			// A scan with no recent checkin is treated as a generic failure.
			if (userVerifiedCheckin != null) {

				sourceType = 1;
				resultMsgRes = null;
				
				final Integer healthPassState = scan.getHealthPassState();
				// States 1 or 2 show the health pass button. States 3 or 4 also show it and mark
				// the day's time as expired. A null state or any other value shows no button.
				if (healthPassState != null) {
					
					if (healthPassState == 1 || healthPassState == 2) {
						todaysInTimeExpired = false;
						showHealthPassButton = true;
					} else if (healthPassState == 3 || healthPassState == 4) {
						todaysInTimeExpired = true;
						showHealthPassButton = true;
					} else {
						todaysInTimeExpired = false;
					}
					
				} else {
					todaysInTimeExpired = false;
				}
				
				if (todaysInTimeExpired) {
					// An expired state still counts as success because resultMsgRes stays null,
					// but it shows the campus pass message and the failed icon. The empty string
					// fills the format argument.
					resultMsgPair = new Tuple2<Integer, String>(R.string.scan_failed_campus_pass_message, "");
					
				} else if (userVerifiedCheckin.check_out_time_epoch == -1) {
					resultMsgPair = new Tuple2<Integer, String>(R.string.checked_in_successfully, scan.provider_name);
					
				} else {
					resultMsgPair = new Tuple2<Integer, String>(R.string.checked_out_successfully, scan.provider_name);
				}
				
			} else {
				sourceType = null;
				resultMsgRes = genericErrorMessageRes(method);
				resultMsgPair = null;
			}
			
		} else if (successObject instanceof UserEvent) {
			final UserEvent userEvent = (UserEvent) successObject;
			
			sourceType = 2;
			resultMsgRes = null;
			
			if (userEvent.check_out_time_epoch == -1) {
				resultMsgPair = new Tuple2<Integer, String>(R.string.checked_in_successfully, userEvent.title);
				
			} else {
				resultMsgPair = new Tuple2<Integer, String>(R.string.checked_out_successfully, userEvent.title);
			}
			
		} else if (successObject instanceof Event) {
			final Event event = (Event) successObject;
			
			sourceType = 0;
			resultMsgRes = null;
			
			if (event.check_out_time_epoch == -1) {
				resultMsgPair = new Tuple2<Integer, String>(R.string.checked_in_successfully, event.title);
				
			} else {
				resultMsgPair = new Tuple2<Integer, String>(R.string.checked_out_successfully, event.title);
			}
			
		} else {
			// Reached for any other object, including null, when the error is not 403.
			sourceType = null;
			resultMsgRes = genericErrorMessageRes(method);
			resultMsgPair = null;
		}
		
		// Every method other than DEEP_LINK is logged as a QR scan action.
		this.actionType = (method == AttendanceMethod.DEEP_LINK) ? OLLAAppAction.ATTENDANCE_DEEP_LINK : OLLAAppAction.ATTENDANCE_QR_SCAN;
		this.sourceType = sourceType;
		
		this.success = (resultMsgRes == null);
		
		// Example: an expired health pass state gives success = true but the ic_failed icon.
		this.iconRes = (success && !todaysInTimeExpired) ? R.drawable.ic_all_set : R.drawable.ic_failed;
		this.message = (resultMsgPair == null) ? context.getString(resultMsgRes) : context.getString(resultMsgPair.get1(), resultMsgPair.get2());
		if (showHealthPassButton){
			this.actionButton = new QrScanResultPage.ResultAction(
					R.string.action_view_campus_pass,
					new ActionClickListener(OLLAAppAction.VIEW_HEALTH_PASS) {

						@Override
						public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
							mainView.showPage(new HealthPassPage(mainView));
							clickCallback.complete();
						}
					}
			);
		} else
			this.actionButton = null;
	}
	
	/**
	 * Only QR_USER gets the QR-specific text; every other method gets the link text.
	 * genericErrorMessageRes splits the methods the same way.
	 */
	private static @StringRes int disabledErrorMessageRes(final @NonNull AttendanceMethod method) {
		
		if (method == AttendanceMethod.QR_USER) 
			return R.string.qr_scan_error_message_qr_disabled;
		
		else
			return R.string.attendance_error_message_link_disabled;
	}
	
	private static @StringRes int genericErrorMessageRes(final @NonNull AttendanceMethod method) {
		
		if (method == AttendanceMethod.QR_USER) 
			return R.string.could_not_process_qr_code_please_try_again;
		
		else
			return R.string.attendance_error_message_link_generic;
		
	}
}
