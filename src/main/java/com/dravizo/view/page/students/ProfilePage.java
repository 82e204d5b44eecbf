/*
 * Shows the user's profile as a root page that hands its display and refreshing to a
 * ProfilePageDisplay. initComponents creates the display and binds it to the page view. It then
 * registers listeners that call the display's refreshUI when the current user changes, the school
 * changes or the social groups list changes. The settings button opens the user settings sub page.
 * BUILDER lets PageFactory rebuild the page from JSON params.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.List;

import org.json.JSONObject;

public final class ProfilePage extends AbstractRootPage {

    /**
     * Set only in initComponents. The listeners there read it, and they are registered after it is
     * created.
     */
    private ProfilePageDisplay profilePageDisplay;

    /**
     * Default Constructor
     *
     * @param mainView
     *            the main view
     */
    public ProfilePage(MainView mainView) {
        // Starts with empty default params.
        this(mainView, new PageParams());
    }

    /**
     * Constructor
     *
     * @param mainView
     *            the main view
     * @param params
     *            the page params
     */
    public ProfilePage(MainView mainView, PageParams params) {
        super(mainView, params);
    }

    @Override
    protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
        this.openPage(new UserSettingsSubPage(this.mainView));
        // Reports the action as complete right after the settings page is opened.
        _callback.onUIActionCompleted();
    }


    @Override
    protected int getSoftInputMode() {
        // The window pans when the soft keyboard shows, instead of resizing.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.page_profile;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.profile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.PROFILE;
    }

    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> list) {
        // Adds the friend-request-accepted tag, paired with the value -2, to the list the caller
        // passes in.
        list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED, Integer.valueOf(-2)));
    }

    @Override
    public void initComponents(View _pageView) {

        this.profilePageDisplay = new ProfilePageDisplay(this.mainView);
        // The display must be created and bound before the listeners below are added, because each
        // of them calls its refreshUI.
        this.profilePageDisplay.initComponents(_pageView);


        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void currentUserChanged() {
                ProfilePage.this.profilePageDisplay.refreshUI();
            }
        });
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void schoolChanged() {
                ProfilePage.this.profilePageDisplay.refreshUI();
            }

            @Override
            public void socialGroupsListChanged() {
                ProfilePage.this.profilePageDisplay.refreshUI();
            }
        });

    }

    /**
     * Page Params for this Root Page
     */
    private static class PageParams extends PageFactory.AbstractPageParams<ProfilePage> {

        /**
         * Base constructor
         */
        PageParams() {
            super();
        }

        /**
         * @param jsonObject
         *            for decoding the page parameter
         */
        PageParams(JSONObject jsonObject) {
            // All JSON decoding is left to the base constructor; this class adds no fields.
            super(jsonObject);
        }
    }

    /**
     * Page Builder for this Root Page
     */
    public static final PageFactory.AbstractPageBuilder<ProfilePage> BUILDER = new PageFactory.AbstractPageBuilder<ProfilePage>() {

        /**
         * {@inheritDoc}
         */
        @Override
        public PageFactory.AbstractPageParams<ProfilePage> buildPageParams(JSONObject jsonObject) {
            return new PageParams(jsonObject);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ProfilePage buildPage(MainView mainView, PageFactory.AbstractPageParams<ProfilePage> params) {
            // The cast expects params made by buildPageParams above. Any other AbstractPageParams
            // subtype would throw ClassCastException here.
            return new ProfilePage(mainView, (PageParams) params);
        }

    };

}
