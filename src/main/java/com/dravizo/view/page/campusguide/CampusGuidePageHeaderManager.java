/*
 * Runs the campus guide page header: the announcements button with its counter, and the visibility
 * of the QR and security buttons on the parent page. The constructor finds the header views in the
 * parent page's view, wires the announcements click, registers session and model listeners on the
 * parent page, then applies the initial state. Each listener calls only the update methods its
 * event affects, so constructing the object is all the setup it needs.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;

class CampusGuidePageHeaderManager {

    @NonNull
    private final OLLController controller;
    @NonNull
    private final MainView mainView;
    @NonNull
    private final AbstractPage parentPage;

    //header campus announcements views
    private final View announcementsButtonContainer;
    private final TextView announcementsCountTextView;

    /**
     * The parent page's view must already be inflated, because every header view is looked up in
     * it here.
     */
    CampusGuidePageHeaderManager(@NonNull MainView mainView, @NonNull AbstractPage parentPage) {
        this.controller = mainView.getController();
        this.mainView = mainView;
        this.parentPage = parentPage;

        //find header components in page layout
        this.announcementsButtonContainer = this.parentPage.getView().findViewById(R.id.header_campus_guide_announcements_button_container);
        this.announcementsCountTextView = (TextView)this.parentPage.getView().findViewById(R.id.header_campus_guide_announcements_counter_textview);

        final View announcementsButton = this.parentPage.getView().findViewById(R.id.header_campus_guide_announcements_button);
        announcementsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_ANNOUNCEMENT_BUTTON) {
            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
                CampusGuidePageHeaderManager.this.mainView.openPage(new CampusAnnouncementsSubPage(CampusGuidePageHeaderManager.this.mainView));
                callback.onUIActionCompleted();
            }
        });

        // Signing in or out changes both QR availability and whether the announcements button is
        // shown.
        this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                updateQRCodeButtonVisibility();
                refreshAnnouncementsView();
            }
        });

        this.parentPage.addModelListener(new OLLModelAdapter() {

            @Override
            public void appConfigurationChanged() {
                updateQRCodeButtonVisibility();
                // the shield also needs the configuration's featured security tile
                updateSecurityButtonVisibility();
            }

            @Override
            public void counterAnnouncementsChanged() {
                refreshAnnouncementsView();
            }

            @Override
            public void schoolSecurityServiceV2Changed() {
                updateSecurityButtonVisibility();
            }

        });

        // refresh UI
        refreshAnnouncementsView();
        updateSecurityButtonVisibility();
        updateQRCodeButtonVisibility();
    }

    /**
     * The announcements button shows only while no user is signed in. Its visibility change is
     * posted to the UI thread, while the counter update runs on the calling thread and is skipped
     * when the button is hidden.
     */
    private void refreshAnnouncementsView() {
        final boolean visible = this.controller.getSessionManager().getCurrentUser() == null;
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CampusGuidePageHeaderManager.this.announcementsButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

        if(!visible) {
            return;
        }

        //update counter
        AndroidUtils.updateTextViewWith2DigitsCounter(this.controller.getMainActivity(), this.announcementsCountTextView, this.controller.getModel().getUserContent().getCurrentCounterAnnouncements());

    }

    private void updateQRCodeButtonVisibility() {
        // The QR button needs both a signed-in user and the scan feature to be available.
        boolean qrButtonVisible = this.controller.getSessionManager().getCurrentUser() != null && OLLController.isScanFeatureAvailable(this.controller);
        this.parentPage.setQRButtonVisible(qrButtonVisible);
    }

    private void updateSecurityButtonVisibility() {
        // Follows isCampusSecurityFeatureAvailable alone; it is recomputed on configuration
        // changes and on security service v2 changes.
        boolean campusSecurityFeatureAvailable = OLLController.isCampusSecurityFeatureAvailable(this.controller);
        this.parentPage.setSecurityButtonVisible(campusSecurityFeatureAvailable);
    }

}
