/*
 * Full-screen transparent overlay that shows the current emergency notification from the
 * notifications model, with its update time and text. Dismissing it requires a long press on the
 * close button, which marks the notification read by its update time, closes the page and
 * dispatches a back/close analytics request. Closing by any path then runs onboarding and the
 * terms-of-use check, so those screens come after the emergency alert.
 */
package com.jalladex.view.page.campusguide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.LongPressableButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.settings.pages.TermsOfUseAcceptancePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBUserNotification;

public class EmergencyNotificationSubPage extends SubPage {
	
	//***************************************
	// CONSTRUCTOR AND INITIALIZATION
	//***************************************
	
	public EmergencyNotificationSubPage(MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Checks the same model value that initComponents reads, so a caller can test it before
	 * opening the page.
	 */
	public static boolean hasEmergencyNotification(@NonNull MainViewManager mainView) {
		return mainView.getHost().getModel().getNotificationsModel().getEmergencyNotification() != null;
	}
	
	
	@Override
	public void closeSubPage() {
		// super runs first, so the page is closed before onboarding is called with false and the
		// terms page is shown if needed.
		super.closeSubPage();
		
		OnboardingSubPage.showOnboarding(mainView, false);
		TermsOfUseAcceptancePage.showIfNeeded(mainView);
	}
	
	@Override
	@NonNull 
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.EMERGENCY_NOTIFICATION; }
	
	@Override
	public boolean isTransparent() { return true; }
	
	@Override
	public boolean isFullScreen() { return true; }
	
	@Override
	public int getInAnimation() { return ANIMATION_TOP_PAGE_FADE; }
	
	@Override
	public int getOutAnimation() { return ANIMATION_TOP_PAGE_FADE; }
	
	@Override
	protected int getLayoutID() { return R.layout.subpage_emergency_notification; }
	
	@Override
	protected void initComponents(View rootView) {
		UserNotification emergencyNotif = controller.getModel().getNotificationsModel().getEmergencyNotification();
		// If the notification is gone by the time the view is built, the page closes at once,
		// which also triggers onboarding and the terms check.
		if(emergencyNotif == null) { closeSubPage(); return; }
		
		final TextView timeTextView = rootView.findViewById(R.id.subpage_emergency_notification_time_textview);
		final TextView descriptionTextView = rootView.findViewById(R.id.subpage_emergency_notification_description_textview);
		final LongPressableButton closeButton = rootView.findViewById(R.id.subpage_emergency_notification_close_button);
		
		// content_updated_time_epoch is read as seconds and shown as a past message time.
		timeTextView.setText(RETimeFormatter.pastMessageTimeToString(controller.getActivity(), RETimeFormatter.Timestamp.fromSeconds(emergencyNotif.content_updated_time_epoch)));
		
		descriptionTextView.setText(UIBUserNotification.getUserNotificationText(controller.getActivity(), emergencyNotif));
		
		closeButton.setOnLongPressAchievedListener(new LongPressableButton.OnLongPressAchievedListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onLongPressAchieved() {
				// The notification is marked read by its update time, not by an id.
				controller.getNotificationController().markEmergencyNotificationRead(emergencyNotif.content_updated_time_epoch);
				
				// The analytics context is read from the button before closeSubPage runs, then
				// passed to dispatchRequest with the back/close action.
				OLLAAppContext analyticsContext = controller.getAnalyticsContext(closeButton);
				closeSubPage();
				controller.dispatchRequest(controller.getActivity(), analyticsContext, OLLAAppAction.BACK_CLOSE_BUTTON, controller.getDefaultAnalyticsContext(), null);
			}
		});
	}
	
}
