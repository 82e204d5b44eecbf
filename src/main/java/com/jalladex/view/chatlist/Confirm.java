/*
 * Confirms deletion of the whole conversation with the inbox's other user through one bulk delete
 * request, then refreshes the inbox list.
 */
package com.jalladex.view.chatlist;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;

/**
 * Positive action of the delete-conversation dialog: deletes every message exchanged with the
 * other user, then reloads the inbox.
 */
class Confirm implements Runnable {

    /**
     * Supplies both the inbox row (for the other user's id) and the inbox list to refresh.
     */
    private final DeleteConversationRunnable request;

    Confirm(DeleteConversationRunnable request) {
        this.request = request;
    }

    @Override
    public void run() {
        final InboxList inboxList = request.inboxList;
        inboxList.controller.getAccountController().deleteChatMessageBulk(request.inbox.other_user_id, new DeleteRequestCallBack<UserChatMessage>() {
            @Override
            protected void requestResult(@Nullable UserChatMessage result, int errorCode, String responseBody) {
                // Refreshes whatever the result or error code, so after a failed delete the list
                // reloads and shows what the server kept.
                inboxList.refresh();
            }
        });
    }
}
