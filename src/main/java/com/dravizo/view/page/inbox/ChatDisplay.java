/*
 * Builds the rows of chat and announcement lists from one recycled layout and handles their
 * long-press actions. Store announcements and user chat messages are first turned into
 * ChatMessageUIInfo, which fills either the left-side or right-side fields.
 * createViewForArrayAdapter then renders that info into a ChatMessageViewHolder cached as the
 * row's tag. Every bind resets the visibility of the holder's views, because a recycled row may
 * still carry the state of another message or of the composing row. A long press offers copy and,
 * for deletable messages, a confirmed delete that works by id or, failing that, by reference id
 * looked up among nearby messages.
 */
package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

public class ChatDisplay {

    /**
     * Half-width of the message window fetched when a message must be found by reference id: this
     * many positions on each side of the pressed row.
     */
    private static final int REFRESH_ON_DELETE_RANGE_INTERVAL = 10;

    /**
     * Reports through one DeleteRequestCallBack, which refreshes parentPage on success and shows a
     * toast on failure. Deletion only works from an OtherUserSubPage, because the window lookup
     * needs the other user's id.
     */
    private static void actionDeleteChatMessage(final OLLController controller, final AbstractPage parentPage, final int position, final ChatMessageUIInfo chatMessageUIInfo) {
        final DeleteRequestCallBack<UserChatMessage> deleteRequestCallBack = new DeleteRequestCallBack<UserChatMessage>() {
            @Override
            public void requestResult(boolean success) {
                if (success) {
                    parentPage.refreshUI();
                } else {
                    AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.could_not_delete_chat_message);
                }
            }
        };

        Integer otherUserId = null;
        if (parentPage instanceof OtherUserSubPage) {
            otherUserId = ((OtherUserSubPage) parentPage).getOtherUserId();
        }
        // Any page that is not an OtherUserSubPage, or one without another user id, ends here with
        // the failure toast and no request.
        if (otherUserId == null) {
            deleteRequestCallBack.requestResult(false);
            return;
        }

        // A message with a server id is deleted directly. Without one, its reference id is used to
        // find the server copy first. isDeletable guarantees that at least one of the two is set
        // before this method is reached.
        if (chatMessageUIInfo.id != null) {
            controller.getWebserviceAPISubController().deleteChatMessage(chatMessageUIInfo.id, deleteRequestCallBack);
        } else if (chatMessageUIInfo.messageRefId != null) {
            // Converts the 0-based list position to a range starting at 1 and clamps the low end.
            // For position 3: start = max(1, 4 - 10) = 1 and end = 14. For position 20: start = 11
            // and end = 31.
            int start = Math.max(1, position + 1 - REFRESH_ON_DELETE_RANGE_INTERVAL);
            int end = position + 1 + REFRESH_ON_DELETE_RANGE_INTERVAL;

            controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, start, end, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
                @Override
                protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> result, int requestStatusCode, String errorMessage) {
                    if (result == null) {
                        deleteRequestCallBack.requestResult(false);
                        return;
                    }
                    // When no message in the window matches the reference id, the failure callback
                    // runs, so a toast appears.
                    for (UserChatMessage chatMessage : result.resourcesList) {
                        // Only the first message whose message_ref_id matches is deleted, by its
                        // server id.
                        if (Utils.isObjectsEqual(chatMessage.message_ref_id, chatMessageUIInfo.messageRefId)) {
                            controller.getWebserviceAPISubController().deleteChatMessage(chatMessage.id, deleteRequestCallBack);
                            return;
                        }
                    }
                    deleteRequestCallBack.requestResult(false);
                }
            });
        }
    }

    /**
     * The time is taken as epoch seconds and formatted as a relative past time, so two messages
     * close in time can produce the same string.
     */
    private static String chatTimeStampToString(@NonNull Context context, long time) {
        return RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.REDate.fromEpochSeconds(time));
    }

    /**
     * When composing is true, only mainView, convertView, parent and avatarURL are used to draw
     * the typing row. Otherwise sending drives the progress indicator, and sentTimeMessage becomes
     * the status text.
     */
    public static View createChatMessageViewForArrayAdapter(MainView mainView, AbstractPage parentPage, int position, UserChatMessage chatMessage, @Nullable UserChatMessage nextChatMessage, View convertView, ViewGroup parent, boolean messageRight, boolean composing, String avatarURL, boolean sending, String sentTimeMessage) {
        if (composing) {
            return createViewForArrayAdapterComposing(mainView, convertView, parent, avatarURL);
        } else {
            ChatMessageUIInfo chatMessageUIInfo = new ChatMessageUIInfo(chatMessage, messageRight, avatarURL);
            // The next message is wrapped with the current row's side and avatar. Only its
            // sentTime is read, to decide whether this row's timestamp is hidden.
            ChatMessageUIInfo nextChatMessageUIInfo = nextChatMessage == null ? null : new ChatMessageUIInfo(nextChatMessage, messageRight, avatarURL);
            return createViewForArrayAdapter(mainView, parentPage, position, chatMessageUIInfo, nextChatMessageUIInfo, convertView, parent, sending, sentTimeMessage);
        }
    }

    /**
     * Announcements have no next message and no status, so every announcement row shows its own
     * timestamp and no status area.
     */
    public static View createStoreAnnouncementViewForArrayAdapter(MainView mainView, AbstractPage parentPage, int position, StoreAnnouncement storeAnnouncement, View convertView, ViewGroup parent) {
        ChatMessageUIInfo chatMessageUIInfo = new ChatMessageUIInfo(storeAnnouncement);
        return createViewForArrayAdapter(mainView, parentPage, position, chatMessageUIInfo, null, convertView, parent, false, null);
    }

    /**
     * showReadReceiptForRightMessage shows the sending progress bar. readReceiptText, when not
     * null, is shown next to a checkmark instead.
     */
    private static View createViewForArrayAdapter(final MainView mainView, final AbstractPage parentPage, final int position, final ChatMessageUIInfo chatMessageDisplayUIInfo, ChatMessageUIInfo nextChatMessageDisplayUIInfo, View convertView, ViewGroup parent, boolean showReadReceiptForRightMessage, String readReceiptText) {
        final OLLController controller = mainView.getController();

        // A new row is inflated only when the list has no view to recycle. The holder is stored as
        // its tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
            convertView.setTag(new ChatMessageViewHolder(convertView));
        }
        ChatMessageViewHolder chce = (ChatMessageViewHolder) convertView.getTag();

        String textMessage = chatTimeStampToString(controller.getMainActivity(), chatMessageDisplayUIInfo.sentTime);
        // The timestamp is hidden when the next message formats to the same text. For example, if
        // two consecutive messages both format as "5 min", only the later one shows it.
        if (nextChatMessageDisplayUIInfo != null && textMessage.equals(chatTimeStampToString(controller.getMainActivity(), nextChatMessageDisplayUIInfo.sentTime))) {
            chce.timeStampTextView.setVisibility(View.GONE);
        } else {
            chce.timeStampTextView.setVisibility(View.VISIBLE);
            chce.timeStampTextView.setText(textMessage);
        }

        // messageRight and imageRightUrl both null mean a left-hand message; ChatMessageUIInfo
        // fills only one side's fields.
        if (chatMessageDisplayUIInfo.messageRight == null && chatMessageDisplayUIInfo.imageRightUrl == null) {
            // message on left

            chce.leftContainer.setVisibility(View.VISIBLE);
            // The background is set on every bind because the composing row puts a different
            // drawable on this same container.
            chce.leftContainer.setBackgroundResource(R.drawable.oll4chatbubble);

            chce.leftAvatarImageView.setVisibility(View.VISIBLE);
            chce.rightContainer.setVisibility(View.GONE);
            chce.rightTextView.setVisibility(View.GONE);
            chce.rightAvatarImageView.setVisibility(View.GONE);
            // Announcement infos never carry a left avatar, so every announcement row shows the
            // alert icon.
            if (chatMessageDisplayUIInfo.avatarURLLeft == null) {
                chce.leftAvatarImageView.setImageResource(R.drawable.ic_alert);
            } else {
                chce.leftAvatarImageView.setBitmapUrl(chatMessageDisplayUIInfo.avatarURLLeft);
            }

            if (chatMessageDisplayUIInfo.imageLeftUrl == null) {
                chce.leftTextView.setVisibility(View.VISIBLE);
                chce.leftImageView.setVisibility(View.GONE);
                // A subject is shown on the line before the message, and the whole text turns
                // blue. The colour is set in both branches so a recycled row never keeps the other
                // colour.
                if (chatMessageDisplayUIInfo.subject == null) {
                    setChatTextViewText(chce.leftTextView, chatMessageDisplayUIInfo.messageLeft);
                    chce.leftTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.default_text_color));
                } else {
                    String textWithSubject = chatMessageDisplayUIInfo.subject + "\n" + chatMessageDisplayUIInfo.messageLeft;
                    setChatTextViewText(chce.leftTextView, textWithSubject);
                    chce.leftTextView.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.blue));
                }
            } else {
                chce.leftTextView.setVisibility(View.GONE);
                chce.leftImageView.setVisibility(View.VISIBLE);
                chce.leftImageView.setBitmapUrl(chatMessageDisplayUIInfo.imageLeftUrl);
                // A tap opens the picture full screen and reports the message id to the click
                // callback.
                chce.leftImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_CLICK) {
                    @Override
                    public void onClickImpl(View v, OLLAUIActionListenerCallback listener_callback) {
                        parentPage.openPage(new FullImageDisplaySubPage(mainView, chatMessageDisplayUIInfo.imageLeftUrl));
                        listener_callback.onUIActionCompleted(chatMessageDisplayUIInfo.id);
                    }
                });
            }

        } else {
            // message on right

            chce.leftContainer.setVisibility(View.GONE);
            // Every view from the left branch is hidden again, since the recycled row may have
            // been a left message.
            chce.leftAvatarImageView.setVisibility(View.GONE);
            chce.leftTextView.setVisibility(View.GONE);

            chce.rightContainer.setVisibility(View.VISIBLE);
            chce.rightAvatarImageView.setVisibility(View.VISIBLE);
            // Both sub-branches set the right avatar URL.
            if (chatMessageDisplayUIInfo.imageRightUrl == null) {
                chce.rightTextView.setVisibility(View.VISIBLE);
                chce.rightImageView.setVisibility(View.GONE);
                setChatTextViewText(chce.rightTextView, chatMessageDisplayUIInfo.messageRight);
                chce.rightAvatarImageView.setBitmapUrl(chatMessageDisplayUIInfo.avatarURLRight);
            } else {
                chce.rightTextView.setVisibility(View.GONE);
                chce.rightImageView.setVisibility(View.VISIBLE);
                chce.rightImageView.setBitmapUrl(chatMessageDisplayUIInfo.imageRightUrl);
                chce.rightAvatarImageView.setBitmapUrl(chatMessageDisplayUIInfo.avatarURLRight);
                chce.rightImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_CLICK) {
                    @Override
                    public void onClickImpl(View v, OLLAUIActionListenerCallback listener_callback) {
                        parentPage.openPage(new FullImageDisplaySubPage(mainView, chatMessageDisplayUIInfo.imageRightUrl));
                        listener_callback.onUIActionCompleted(chatMessageDisplayUIInfo.id);
                    }
                });
            }
        }

        // While sending, the status text is INVISIBLE rather than GONE, so it keeps its space and
        // the row does not shift when the text appears.
        if (showReadReceiptForRightMessage) {
            chce.messageStatusContainer.setVisibility(View.VISIBLE);
            chce.messageSendProgressBar.setVisibility(View.VISIBLE);
            chce.messageStatusCheckmark.setVisibility(View.GONE);
            chce.messageStatusTextView.setVisibility(View.INVISIBLE);
        } else {
            // With no status text, the container is hidden. The checkmark is also hidden, so a
            // recycled row cannot keep one from an earlier bind.
            if (readReceiptText == null) {
                chce.messageStatusContainer.setVisibility(View.GONE);
                chce.messageStatusCheckmark.setVisibility(View.GONE);
            } else {
                chce.messageStatusContainer.setVisibility(View.VISIBLE);
                chce.messageSendProgressBar.setVisibility(View.GONE);

                chce.messageStatusTextView.setVisibility(View.VISIBLE);
                chce.messageStatusTextView.setText(readReceiptText);

                chce.messageStatusCheckmark.setVisibility(View.VISIBLE);
            }
        }

        // The info is stored on the views themselves so the long-click listener reads whatever
        // message the recycled view holds at press time.
        chce.leftTextView.setTag(chatMessageDisplayUIInfo);
        chce.leftImageView.setTag(chatMessageDisplayUIInfo);
        chce.rightTextView.setTag(chatMessageDisplayUIInfo);
        chce.rightImageView.setTag(chatMessageDisplayUIInfo);

        // Listeners are set again on every bind so that the captured position matches the current
        // row.
        setChatMessageLongClickListener(controller, parentPage, chce.leftTextView, position);
        setChatMessageLongClickListener(controller, parentPage, chce.leftImageView, position);
        setChatMessageLongClickListener(controller, parentPage, chce.rightTextView, position);
        setChatMessageLongClickListener(controller, parentPage, chce.rightImageView, position);

        return convertView;
    }

    /**
     * Draws the other user's typing indicator. The left container is kept, but its text, image,
     * timestamp and status are hidden.
     */
    private static View createViewForArrayAdapterComposing(MainView mainView, View convertView, ViewGroup parent, String avatarURL) {
        OLLController controller = mainView.getController();

        if (convertView == null) {
            convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
            convertView.setTag(new ChatMessageViewHolder(convertView));
        }
        ChatMessageViewHolder chce = (ChatMessageViewHolder) convertView.getTag();

        chce.timeStampTextView.setVisibility(View.GONE);

        chce.leftContainer.setVisibility(View.VISIBLE);
        // Uses a different background from the chat bubble, which the normal left-message bind
        // sets again.
        chce.leftContainer.setBackgroundResource(R.drawable.oll4inputcomposing);

        chce.leftAvatarImageView.setVisibility(View.VISIBLE);
        chce.rightContainer.setVisibility(View.GONE);
        chce.rightTextView.setVisibility(View.GONE);
        chce.rightAvatarImageView.setVisibility(View.GONE);
        chce.leftAvatarImageView.setBitmapUrl(avatarURL);

        chce.leftTextView.setVisibility(View.GONE);
        chce.leftImageView.setVisibility(View.GONE);

        chce.messageStatusContainer.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * EmojiParser.parseToUnicode turns emoji aliases in the text into Unicode emoji characters
     * before display.
     */
    private static void setChatTextViewText(TextView tv, String s) {
        tv.setText(EmojiParser.parseToUnicode(s));
    }

    /**
     * Builds a multi-choice dialog per long press. Its options depend on the view type and on the
     * message the view currently holds.
     */
    private static void setChatMessageLongClickListener(final OLLController controller, final AbstractPage parentPage, final View targetView, final int position) {
        targetView.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
            @Override
            public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // Views whose tag is not a ChatMessageUIInfo do not consume the long press.
                Object tag = targetView.getTag();
                if (!(tag instanceof ChatMessageUIInfo)) {
                    return false;
                }

                final ChatMessageUIInfo chatMessageUIInfo = (ChatMessageUIInfo) tag;
                final String copyText;
                // Only text views offer copying. The text is read as displayed, so emoji aliases
                // have already been converted.
                if (targetView instanceof TextView) {
                    copyText = ((TextView) targetView).getText().toString();
                } else {
                    copyText = null;
                }

                AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 0);
                // Null or empty text gets no copy option, so an image press or an empty message
                // offers only delete, if that is allowed.
                if (!Utils.isStringNullOrEmpty(copyText)) {
                    dialogParams.addChoice(OLLAAppAction.COPY_TO_CLIPBOARD).setName(R.string.copy_to_clipboard).setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.copyTextToClipboard(controller.getMainActivity(), copyText);
                        }
                    });
                }
                // Announcements are never deletable. User messages need a server id or a reference
                // id for the delete option to appear.
                if (chatMessageUIInfo.isDeletable()) {
                    dialogParams.addChoice(OLLAAppAction.DELETE_CHAT_MESSAGE).setName(R.string.delete_chat_message).setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Deletion runs only after the user confirms with Yes.
                            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setTitle(R.string.delete_chat_message).setMessage(R.string.delete_chat_message_confirmation).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    actionDeleteChatMessage(controller, parentPage, position, chatMessageUIInfo);
                                }
                            }));
                        }
                    });
                }

                AndroidUtils.showMultiChoiceDialog(dialogParams);
                // Reports the action as completed once the dialog has been shown, not after any
                // choice is made.
                callback.onUIActionCompleted();
                return true;
            }
        });
    }

    /**
     * Caches the child views of one inflated row so each bind can reach them without lookups. It
     * lives as the row view's tag.
     */
    static final class ChatMessageViewHolder {

        final TextView timeStampTextView;
        final View leftContainer;
        final WebRoundImageView leftAvatarImageView;
        final TextView leftTextView;
        final WebImageView leftImageView;
        final View rightContainer;
        final TextView rightTextView;
        final WebImageView rightImageView;
        final WebRoundImageView rightAvatarImageView;
        final View messageStatusContainer;
        final TextView messageStatusTextView;
        final View messageStatusCheckmark;
        final View messageSendProgressBar;

        ChatMessageViewHolder(View convertView) {
            this.timeStampTextView = convertView.findViewById(R.id.component_chat_list_element_timestamp_textview);
            this.leftContainer = convertView.findViewById(R.id.component_chat_list_element_left_container);
            this.leftAvatarImageView = convertView.findViewById(R.id.component_chat_list_element_left_avatar_imageview);
            this.leftTextView = convertView.findViewById(R.id.component_chat_list_element_left_textview);
            this.leftImageView = convertView.findViewById(R.id.component_chat_list_element_left_imageView);
            this.rightContainer = convertView.findViewById(R.id.component_chat_list_element_right_container);
            this.rightTextView = convertView.findViewById(R.id.component_chat_list_element_right_textview);
            this.rightImageView = convertView.findViewById(R.id.component_chat_list_element_right_imageView);
            this.rightAvatarImageView = convertView.findViewById(R.id.component_chat_list_element_right_avatar_imageview);
            this.messageStatusContainer = convertView.findViewById(R.id.component_chat_list_element_message_status_container);
            this.messageStatusTextView = convertView.findViewById(R.id.component_chat_list_element_read_message_status);
            this.messageStatusCheckmark = convertView.findViewById(R.id.component_chat_list_element_read_message_status_check);
            this.messageSendProgressBar = convertView.findViewById(R.id.component_chat_list_element_send_message_progressbar);
        }
    }

    /**
     * Holds one message in a side-neutral form. Only the left-side fields or the right-side fields
     * are filled, and rendering uses the null ones to pick the side.
     */
    private static final class ChatMessageUIInfo {

        /**
         * Null when the source id is 0, meaning there is no server id to delete by.
         */
        @Nullable
        final Integer id;
        @Nullable
        final String messageRefId;

        final long sentTime;
        final String avatarURLLeft;
        final String subject;
        final String messageLeft;
        final String imageLeftUrl;
        final String messageRight;
        final String imageRightUrl;
        final String avatarURLRight;

        /**
         * Raw flag from the source type. isDeletable() also requires an id or a reference id.
         */
        private final boolean isDeletable;

        @SuppressWarnings("ConstantConditions")
        private ChatMessageUIInfo(
                int id,
                @Nullable String messageRefId,
                long sentTime,
                String avatarURLLeft, String subject, String messageLeft, String imageLeftUrl,
                String messageRight, String imageRightUrl, String avatarURLRight,
                boolean isDeletable) {

            // An id of 0 becomes null. For example, a locally created message with id 0 falls back
            // to its reference id for deletion.
            this.id = (id == 0) ? null : id;
            this.messageRefId = messageRefId;

            this.sentTime = sentTime;
            // Empty URLs become null, so the rendering code's null checks treat empty and missing
            // URLs the same way.
            this.avatarURLLeft = toNullUrlIfEmpty(avatarURLLeft);
            this.subject = subject;
            this.messageLeft = messageLeft;
            this.imageLeftUrl = toNullUrlIfEmpty(imageLeftUrl);
            this.messageRight = messageRight;
            this.imageRightUrl = toNullUrlIfEmpty(imageRightUrl);
            this.avatarURLRight = toNullUrlIfEmpty(avatarURLRight);

            this.isDeletable = isDeletable;
        }

        /**
         * Announcements always fill the left side and never carry a reference id or avatar, and
         * they are never deletable.
         */
        ChatMessageUIInfo(@NonNull StoreAnnouncement chatAnnouncement) {
            this(
                    chatAnnouncement.id,
                    null,
                    chatAnnouncement.sent_time,
                    null, chatAnnouncement.subject, chatAnnouncement.message, null,
                    null, null, null,
                    false);
        }

        /**
         * messageRight decides which side receives the text, image and avatar. The other side's
         * fields stay null.
         */
        ChatMessageUIInfo(@NonNull UserChatMessage ucm, boolean messageRight, String avatarUrl) {
            this(
                    ucm.id,
                    ucm.message_ref_id,
                    ucm.time,
                    messageRight ? null : avatarUrl, null, messageRight ? null : ucm.message, messageRight ? null : ucm.image_url,
                    messageRight ? ucm.message : null, messageRight ? ucm.image_url : null, messageRight ? avatarUrl : null,
                    true);
        }

        private static String toNullUrlIfEmpty(String url) {
            return Utils.isStringNullOrEmpty(url) ? null : url;
        }

        /**
         * Example: an announcement gives false because of its flag. A user message with id 0 and
         * no reference id also gives false.
         */
        boolean isDeletable() {
            return this.isDeletable && (this.id != null || this.messageRefId != null);
        }

    }

}
