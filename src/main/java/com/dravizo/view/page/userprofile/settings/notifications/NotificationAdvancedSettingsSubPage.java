/*
 * Shows four switches for notification alerts: use the system settings, vibration, sound and the
 * notification light. Each switch reads its stored value, and each change is written back through
 * the settings manager. While the system setting is on, the other three switches are disabled. The
 * initial values are set before any listener is attached, so opening the page writes nothing.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * How the notifications of the app alert on this device: system default, vibration, sound, LED
 */
class NotificationAdvancedSettingsSubPage extends AbstractSubPage {

	/**
	 * These three are fields because their enabled state changes with the system-default switch;
	 * that switch is kept only as a local.
	 */
	private OnOffOptionView vibrateView;
	private OnOffOptionView soundView;
	private OnOffOptionView ledView;

	NotificationAdvancedSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATIONS_ADVANCED_SETTINGS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_notification_advanced_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.advanced_settings;
	}

	@Override
	protected void initComponents(View rootView) {
		final SettingsManager settings = this.controller.getSettingsManager();
		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.subpage_notification_advanced_settings_container);

		// The rows appear in the order they are added here, with the system-default row first.
		OnOffOptionView systemDefaultView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, container, this.controller.getMainActivity().getString(R.string.use_system_notification_settings));
		this.vibrateView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, container, this.controller.getMainActivity().getString(R.string.vibrate));
		this.soundView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, container, this.controller.getMainActivity().getString(R.string.sound));
		this.ledView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, container, this.controller.getMainActivity().getString(R.string.notification_light));

		// initial states are set before the listeners are attached
		systemDefaultView.setChecked(settings.isNotificationSystemDefault());
		this.vibrateView.setChecked(settings.isNotificationVibrate());
		this.soundView.setChecked(settings.isNotificationSound());
		this.ledView.setChecked(settings.isNotificationUseLED());
		// Applies the starting enabled state; without it the custom switches would stay enabled
		// even when the system default is on.
		this.updateCustomSettingsEnabled(settings.isNotificationSystemDefault());

		systemDefaultView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_USE_SYSTEM_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback) {
				// The setting is saved first, then the other switches are enabled or disabled to
				// match.
				settings.setNotificationSystemDefault(isChecked);
				updateCustomSettingsEnabled(isChecked);
				callback.onUIActionCompleted();
			}
		});
		this.vibrateView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_VIBRATION_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback) {
				// Each custom switch saves its own value, even while the system default makes it
				// inactive.
				settings.setNotificationVibrate(isChecked);
				callback.onUIActionCompleted();
			}
		});
		this.soundView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_SOUND_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback) {
				settings.setNotificationSound(isChecked);
				callback.onUIActionCompleted();
			}
		});
		this.ledView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback) {
				settings.setNotificationUseLED(isChecked);
				callback.onUIActionCompleted();
			}
		});
		this.setWaitViewVisible(false);
	}

	/**
	 * The custom settings only apply when the system default is not used
	 */
	private void updateCustomSettingsEnabled(boolean systemDefault) {
		// Only the enabled state changes. The checked states and stored values are kept, so
		// turning the system default off again brings back the earlier choices.
		this.vibrateView.setEnabled(!systemDefault);
		this.soundView.setEnabled(!systemDefault);
		this.ledView.setEnabled(!systemDefault);
	}
}
