/*
 * Builds the help screen, which has two parts: a body text whose call-to-action phrase is a
 * tappable span that opens a prefilled support-request URL, and a button that opens the
 * help-center base URL. Both targets come from the school session's app configuration, which is
 * read at click time rather than at setup, so nothing opens while that configuration is null.
 * buildHelpCenterUrl adds the current user's and school's details as encoded query parameters.
 * viewAdded triggers refreshUI each time the page is added.
 */
package com.jalladex.view.help;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.net.URLEncoder;

public class HelpHomePage extends SubPage {

    public HelpHomePage(@NonNull MainViewManager mainViewManager) {
        super(mainViewManager);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.HELP_FAQ;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_help_home;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.help;
    }

    @Override
    protected void initComponents(View pageView) {

        // Other questions section
        RETextView otherQuestionsBodyText = pageView.findViewById(R.id.subpage_help_home_other_questions_body_text);
        // LinkMovementMethod is what lets the ClickableSpan set below receive taps; without it the
        // span is drawn but does nothing.
        otherQuestionsBodyText.setMovementMethod(LinkMovementMethod.getInstance());
        otherQuestionsBodyText.setHandleLinkClickAnalytics(false); // the click is logged in the span's onClick
        otherQuestionsBodyText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        otherQuestionsBodyText.setLinksClickable(true);
        String contactUs = controller.getActivity().getString(R.string.help_page_other_questions_body_cta);
        // The CTA string is formatted into the body, so finding it afterwards gives the span
        // bounds; e.g. a body of "Still stuck? Contact us" with CTA "Contact us" gives linkStart
        // 13 and linkEnd 23.
        String fullText  = controller.getActivity().getString(R.string.help_page_other_questions_body, contactUs);
        int linkStart = fullText.indexOf(contactUs);
        int linkEnd   = linkStart + contactUs.length();
        otherQuestionsBodyText.setText(ViewUtils.withClickableSpan(controller.getActivity(), fullText, linkStart, linkEnd, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The default analytics context is captured before the external URL opens, and it
                // is passed to openPageInContext with the text-link action.
                final OLLAAppContext context = controller.getDefaultAnalyticsContext();
                String helpCenterUrl = buildHelpCenterUrl();
                // A null URL means no configuration is loaded; the browser is skipped, but
                // openPageInContext still runs.
                if (helpCenterUrl != null) {
                    controller.openExternalUrl(helpCenterUrl);
                }
                MainController.openPageInContext(controller.getActivity(), context, OLLAAppAction.TEXT_LINK_CLICK, null);
            }
        }));

        // Help Center button
        pageView.findViewById(R.id.subpage_help_home_open_help_center_button).setOnClickListener(new ActionClickListener(OLLAAppAction.OPEN_HELP_CENTER) {

            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                final AppConfiguration appConfiguration = controller.getModel().getSchoolSession().getConfiguration();
                // Without a configuration the handler returns before clickCallback.complete(), so
                // no URL opens and the click is not completed.
                if (appConfiguration == null) {
                    return;
                }
                
                controller.openExternalUrl(appConfiguration.feature_info.app_help_center_info.app_help_center_base_url);
                clickCallback.complete();
            }

        });
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }

    @Nullable
    private String buildHelpCenterUrl() {
        final AppConfiguration appConfiguration = controller.getModel().getSchoolSession().getConfiguration();
        if (appConfiguration == null) {
            return null;
        }
        // The submit-a-request URL is read before the try block so that the catch can fall back to
        // it without any parameters.
        final String appHelpCenterSubmitARequestUrl = appConfiguration.feature_info.app_help_center_info.app_help_center_submit_a_request_url;
        try {
            // User and school are each optional; a missing one only drops its query parameters.
            String userEmail = null, username = null;
            final User user = controller.getUserController().getCurrentUser();
            if (user != null) {
                userEmail = user.email;
                username = user.username;
            }
            String schoolName = null;
            String schoolId   = null;
            final School school = controller.getModel().getSchoolSession().getSchool();
            if (school != null) {
                schoolName = school.name;
                schoolId = Integer.toString(school.id);
            }
            StringBuilder builder = new StringBuilder();
            builder.append(appHelpCenterSubmitARequestUrl).append("?request_type=app_technical_support");
            if (userEmail != null) {
                builder.append("&email=").append(URLEncoder.encode(userEmail, "UTF-8"));
            }
            if (username != null) {
                builder.append("&user_name=").append(URLEncoder.encode(username, "UTF-8"));
            }
            if (schoolName != null) {
                builder.append("&school_name=").append(URLEncoder.encode(schoolName, "UTF-8"));
            }
            if (schoolId != null) {
                builder.append("&school_id=").append(URLEncoder.encode(schoolId, "UTF-8"));
            }
            return builder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return appHelpCenterSubmitARequestUrl;
        }
    }

}
