/*
 * Shows the discussion threads of a course's social group. The group is not known when the page is
 * built. The first refresh asks for the social groups of the stored id, takes the first one, and
 * on the UI thread builds, binds and refreshes a SocialGroupThreadsSubpage. Later refreshes reuse
 * that presenter and only refresh it, unless no group was found.
 */
package com.jalladex.view.coursediscussion;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupPostsSubpage;
import com.jalladex.view.socialgrouppostssubpage.SocialGroupThreadsSubpage;
import com.jalladex.view.subpage.SubPage;

public class DiscussionThreadsPage extends SubPage {
    /**
     * Passed to getSocialGroupsBySchoolCourseId, so it is used as a school course id.
     */
    private final int groupId;

    /**
     * Stays null until a group has been fetched; once set it is reused, and later refreshes skip
     * the group request.
     */
    @Nullable
    private SocialGroupThreadsSubpage presenter;

    public DiscussionThreadsPage(@NonNull MainViewManager mainViewManager, int groupId) {
        super(mainViewManager);

        this.groupId = groupId;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_DISCUSSIONS_HOME;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_school_course_discussions;
    }

    @Override
    public String getPageUniqueID() {
        return super.getPageUniqueID() + "_threads";
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.discussions;
    }

    /**
     * Binding waits until the group has been fetched, so nothing is bound here.
     */
    @Override
    protected void initComponents(View root) {
    }

    @Override
    protected void refreshUIImpl(@NonNull Runnable runnable) {
        if (presenter != null) {
            presenter.refresh();
            runnable.run();
        } else {
            controller.getAccountController().getSocialGroupsBySchoolCourseId(groupId, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
                @Override
                protected void requestResult(@Nullable ResourcesListResource<SocialGroup> resource) {
                    // A failed request and an empty list both give a null group. Only the first
                    // group in the list is used.
                    SocialGroup socialGroup = resource != null && !resource.resourcesList.isEmpty() ? resource.resourcesList.get(0) : null;

                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page limit comes from the group's maximum message length, or -1
                            // when there is no group. The presenter is still built, bound and
                            // refreshed with a null group.
                            presenter = new SocialGroupThreadsSubpage(controller, DiscussionThreadsPage.this, socialGroup,
                                    new SocialGroupPostsSubpage.PageLimit(socialGroup != null ? GroupFeedPage.getGroupMessageMaxLength(socialGroup) : -1));
                            presenter.bindViews(view);
                            presenter.refresh();
                            // Clearing the presenter after a missing group makes the next refresh
                            // fetch again. For example, if the first call returns an empty list, a
                            // presenter with limit -1 is bound, refreshed and dropped, and the
                            // next refreshUIImpl repeats the request.
                            if (socialGroup == null) {
                                presenter = null;
                            }

                            setWaitViewVisible(false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        refreshUI();
    }
}
