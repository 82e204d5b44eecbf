/*
 * Shows one course announcement, chosen by id, on its own sub-page. The constructor is private, so
 * callers must use openAnnouncementDetails, which marks the announcement read in the user data
 * before it shows the page. When the view is added, a refresh fetches the announcement and draws
 * it on the UI thread into the blocks container found in initComponents. A failed fetch closes the
 * page with the HTTP error code.
 */
package com.jalladex.view.courseannouncement;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * The general announcement details page.
 */
public class AnnouncementDetailsPage extends SubPage {
    private final        int                  announcementId;
    @Nullable private final String title;
    private                  UIBlocksContainer uiBlocksContainer;
    
    public static void openAnnouncementDetails(@NonNull final MainViewManager mainViewManager, @Nullable final String title, final int announcementId) {
        // The read mark is written before the page is shown. A caller can therefore check
        // isAnnouncementRead right after this returns and get true, as the list page does to
        // update its row.
        mainViewManager.getHost().getModel().getUserData().markAnnouncementRead(announcementId);
        mainViewManager.showPage(new AnnouncementDetailsPage(mainViewManager, title, announcementId));
    }
    
    private AnnouncementDetailsPage(@NonNull final MainViewManager mainViewManager, @Nullable final String title, final int announcementId) {
        super(mainViewManager);
        
        this.title = title;
        this.announcementId = announcementId;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_ANNOUNCEMENT_DETAILS;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_school_course_announcement_details;
    }
    
    @Override
    protected String getTitleString() {
        // A null or empty title falls back to the generic label. The list page passes the course
        // name here, and that name is null while course names are not yet loaded.
        if (Utils.isStringNullOrEmpty(title)) {
            return controller.getMainActivity().getString(R.string.announcement_details);
        } else {
            return title;
        }
    }
    
    @Override
    protected void initComponents(final View root) {
        uiBlocksContainer = (UIBlocksContainer) root.findViewById(R.id.subpage_school_course_announcement_details_uiblock);
    }
    
    private void showAnnouncement(@NonNull SchoolCourseAnnouncement scAnn) {
        // Clearing first keeps a repeated refresh from stacking a second copy of the announcement
        // block.
        uiBlocksContainer.clearContent();
        uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), AbstractUIBCourseAnnouncement.createUIBPFromSchoolCourseAnnouncement(controller.getMainActivity(), scAnn));
    }
    
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable runnable) {
        setWaitViewVisible(true);
        
        controller.getAccountController().getSchoolCourseAnnouncement(announcementId, new GetRequestCallBack<SchoolCourseAnnouncement>() {
            
            @Override
            protected void requestResult(@Nullable final SchoolCourseAnnouncement scAnn, final int errorCode, final String resultString) {
                // A null announcement is treated as a failed request, and the page is closed using
                // the error code.
                if (scAnn == null) {
                    closeSubPageWithHttpErrorCode(errorCode);
                    return;
                }
                // View changes are posted to the UI thread. The block is drawn before the wait
                // view is hidden and before the caller's runnable runs.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAnnouncement(scAnn);
                        
                        setWaitViewVisible(false);
                        runnable.run();
                    }
                });
            }
        });
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }
    
}
