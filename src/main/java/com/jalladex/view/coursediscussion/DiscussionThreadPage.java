/*
 * Shows one discussion thread with its comments and hands binding and loading to a
 * SocialGroupThreadSubpage. The constructor builds that presenter from the thread and its page
 * limit. The page shares the posts layout with the comment page, and initComponents binds the
 * presenter to it. Each refreshUI, including the one viewAdded triggers, runs the base refresh
 * before the presenter's.
 */
package com.jalladex.view.coursediscussion;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupPostsSubpage;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupThreadSubpage;
import com.jalladex.view.subpage.SubPage;

public class DiscussionThreadPage extends SubPage {

    @NonNull
    private final SocialGroupThreadSubpage presenter;

    public DiscussionThreadPage(@NonNull MainViewManager mainViewManager, @NonNull SocialGroupThread thread, @NonNull SocialGroupPostsSubpage.PageLimit pageLimit) {
        super(mainViewManager);
        presenter = new SocialGroupThreadSubpage(this.controller, this, thread, pageLimit);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_DISCUSSIONS_THREAD;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_social_group_posts;
    }

    @Override
    public String getPageUniqueID() {
        // The suffix differs from the comment page's, so the two pages get distinct ids even
        // though they share a layout.
        return super.getPageUniqueID() + "_comments";
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.threads;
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

        refreshUI();
    }
}
