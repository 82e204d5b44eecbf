/*
 * Shows the replies to one comment in a course discussion and hands all list work to a
 * SocialGroupCommentSubpage. The constructor builds that presenter from this page, the comment and
 * its page limit. initComponents binds the presenter to the inflated layout, and refreshUI
 * refreshes it. When the view is added, the presenter reloads and opens the reply box directly
 * rather than going through refreshUI.
 */
package com.jalladex.view.coursediscussion;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupCommentSubpage;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupPostsSubpage;
import com.jalladex.view.subpage.SubPage;

public class DiscussionCommentPage extends SubPage {

    @NonNull
    private final SocialGroupCommentSubpage presenter;

    public DiscussionCommentPage(@NonNull MainViewManager mainViewManager, @NonNull SocialGroupComment comment, @NonNull SocialGroupPostsSubpage.PageLimit pageLimit) {
        super(mainViewManager);
        presenter = new SocialGroupCommentSubpage(controller, this, comment, pageLimit);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_DISCUSSION_THEAD_COMMENTS;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_social_group_posts;
    }

    @Override
    public String getPageUniqueID() {
        // The suffix keeps this page's id apart from the base id, which the thread page extends
        // with a different suffix.
        return super.getPageUniqueID() + "_subcomments";
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.comments;
    }

    @Override
    protected void initComponents(View root) {
        presenter.bindViews(root);
    }

    @Override
    public void refreshUI() {
        super.refreshUI();

        presenter.refresh();
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        presenter.reload();
        presenter.openReplyBox();
    }
}
