/*
 * Reuses the student search to pick a user to message, and clicking a result opens that user's
 * profile sub page. The empty-pattern case is replaced: for a known app user it lists that user's
 * friends instead of searching. A non-empty pattern goes to the inherited search.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.SearchStudentsSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

/**
 * Sub page that allows to do a search on User's with the goal of quickly starting a new conversation from the result
 */
public class SelectMessageRecipientSubPage
    extends SearchStudentsSubPage {

    public SelectMessageRecipientSubPage(final MainView mainView) {
        super(mainView);
    }

    @Override
    protected void actionClickOnSearchResult(@NonNull final User result) {
        // Opens the profile of the clicked user by id; the third argument is passed as 1.
        OtherUserSubPage.openOtherUserSubPage(this.mainView, result.id, 1);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_USER;
    }

    @Nullable
    @Override
    protected String getNoResultsPlaceHolderText() {
        return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
    }

    @Override
    protected int getSearchCharNumberThreshold() {
        // Zero characters are required before a search, so the empty-pattern branch in
        // performSearch can be reached.
        return 0;
    }

    @NonNull
    @Override
    protected String getSearchHintText() {
        return this.controller.getMainActivity().getString(R.string.message_to);
    }

    @Override
    protected void performSearch(final String pattern, final Callback<List<User>> callback) {
        final int currentAppUserId = this.controller.getCurrentAppUserId();

        // The inherited search runs when text was typed, or when the current app user id is 0. In
        // either case there is no user whose friends could be listed.
        if (!Utils.isStringNullOrEmpty(pattern) || currentAppUserId == 0) {
            super.performSearch(pattern, callback);
            return;
        }

        // Empty search: list the current user's friends
        this.controller.getWebserviceAPISubController().getUserFriends(currentAppUserId, currentAppUserId, 1, 50, new GetRequestCallBack<ResourcesListResource<User>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<User> res) {
                // A null response is forwarded as a null result; otherwise only the list inside
                // the response reaches the callback.
                if (res == null) {
                    callback.result(null);
                } else {
                    callback.result(res.resourcesList);
                }
            }
        });
    }

}
