/*
 * Shows a yes/no confirmation dialog about deleting one conversation, built on the given
 * InboxList's activity; the positive action is a Confirm made from this runnable, which can read
 * its package-visible fields.
 */
package com.jalladex.view.chatlist;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.UserInbox;

class DeleteConversationRunnable implements Runnable {

    final InboxList inboxList;
    final UserInbox inbox;

    DeleteConversationRunnable(InboxList inboxList, UserInbox inbox) {
        this.inboxList = inboxList;
        this.inbox = inbox;
    }

    @Override
    public void run() {
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(inboxList.controller.getActivity())
                .setTitle(R.string.delete_conversation).setMessage(R.string.delete_conversation_confirmation_message)
                .setPositiveButton(R.string.yes).setNegativeButton(R.string.no).setPositiveAction(new Confirm(this)));
    }
}
