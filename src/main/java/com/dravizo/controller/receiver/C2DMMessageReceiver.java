package com.dravizo.controller.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;

/**
 * Receives push messages, hands them to OLLService and, if the service cannot be started, shows
 * the notification directly.
 */
public class C2DMMessageReceiver extends BroadcastReceiver {

	private static final String CUSTOM_DATA_INTENT_EXTRA = "custom_data";
	private static final String MESSAGE_INTENT_EXTRA = "message";

	/**
	 * Launch the OLLService, forwarding this message to the service.
	 *
	 * @param context
	 * the context of the receiver
	 * @param message
	 * the message to send
	 * @param customData
	 * the custom data String
	 *
	 * @return true if the service was started, false if we could not start the
	 * service
	 */
	private boolean attemptLaunchService(Context context, String message, String customData) {
		try {
			Intent serviceIntent = new Intent(context, OLLService.class);
			// The service is started with the same RECEIVE action this receiver filters on, so the
			// service can tell it is handling a push message.
			serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
			serviceIntent.putExtra("oll_intent_message", message);
			serviceIntent.putExtra("oll_intent_extra_data", customData);
			context.startService(serviceIntent);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Simply show the notification, without launching the service. This method
	 * is for when we can't start the OLLService.
	 *
	 * @param context
	 * the context of the receiver
	 * @param intentExtras
	 * the bundle from the intent
	 * @param message
	 * the message to send
	 * @param customData
	 * the custom data String
	 */
	private void showNotificationWithoutService(Context context, Bundle intentExtras, String message, String customData) {

		try {

			// Mutates the incoming extras bundle so PushNotification finds the custom data under
			// the key the service path would use.
			intentExtras.putString("oll_intent_extra_data", customData);

			PushNotification pushNotification = new PushNotification(intentExtras);
			String tag = pushNotification.getNotificationTag();
			Integer notificationId = pushNotification.getNotificationId();

			// Without a notification id nothing is shown and the message is dropped.
			if (notificationId != null) {

				// A fresh SettingsManager is created and initialised here because the service,
				// which normally owns it, is not running.
				SettingsManager settingsManager = new SettingsManager(context);
				settingsManager.onCreate();

				String appName = OLLAppConstants.getAppName(context);
				OLLNotificationsManager.showNotification(context, settingsManager, tag, notificationId.intValue(), appName, message, customData);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Set the result code, or do nothing if we are not in an ordered broadcast
	 */
	private void finishWithResultCode() {
		// setResultCode is only valid for ordered broadcasts, hence the guard.
		if (this.isOrderedBroadcast()) {
			this.setResultCode(Activity.RESULT_OK);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			// Not a message
			this.finishWithResultCode();
			return;
		}

		Bundle intentExtras = intent.getExtras();

		if (intentExtras == null) {
			this.finishWithResultCode();
			return;
		}

		String message = intentExtras.getString(MESSAGE_INTENT_EXTRA);
		String customData = intentExtras.getString(CUSTOM_DATA_INTENT_EXTRA);

		// A message with neither text nor custom data is ignored; either one alone is enough to
		// proceed, so the other may be null downstream.
		if ((message == null) && (customData == null)) {
			this.finishWithResultCode();
			return;
		}

		// Attempt to start the service
		if (!this.attemptLaunchService(context, message, customData)) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.GCM, "C2DMMessageReceiver could not start the service, falling back to simply displaying the notification instead");
			this.showNotificationWithoutService(context, intentExtras, message, customData);
		}

		this.finishWithResultCode();

	}

}
