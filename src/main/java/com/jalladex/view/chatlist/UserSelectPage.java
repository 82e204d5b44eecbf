package com.jalladex.view.chatlist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.d.personal.UserSearchList;

/**
 * Picks a user to start a new conversation with.
 */
public class UserSelectPage extends UserSearchList {

    public UserSelectPage(MainViewManager mainView) {
        super(mainView);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_USER;
    }

    @Override
    protected int getMinSearchLength() {
        // Zero lets loadItems run even for an empty term, which then lists the user's friends.
        return 0; // allow an empty search term
    }

    @NonNull
    @Override
    protected String getHintText() {
        return controller.getActivity().getString(R.string.message_to);
    }

    @Override
    protected void loadItems(String searchTerm, ResultCallback callback) {
        int userId = controller.getUserId();
        // The friends list is loaded only for an empty term and a known user id (0 means none);
        // otherwise the base class searches the users by the term.
        if (Utils.isStringNullOrEmpty(searchTerm) && userId != 0) {
            // Always asks for the first page of at most 50 users.
            controller.getAccountController().getUserFriends(userId, userId, 1, 50, new GetRequestCallBack<ResourcesListResource<User>>() {
                @Override
                protected void requestResult(@Nullable ResourcesListResource<User> result) {
                    if (result == null) {
                        // A null result is passed on as null rather than an empty list.
                        callback.result(null);
                    } else {
                        callback.result(result.resourcesList);
                    }
                }
            });
        } else {
            super.loadItems(searchTerm, callback);
        }
    }

    @Override
    protected void onItemSelected(@NonNull User user) {
        CommunityPermissions.openUserProfileWithSource(mainView, user.id, 1);
    }
}
