/*
 * Runs one chat screen between the current user and one partner. It wires the text field and send
 * buttons to a paged list adapter over a ListView, and listens to chat events from the login
 * controller. Each outgoing message goes through postMessage, which adds it to the start of the
 * list once the controller returns a reference id. A failed send is parked in pendingMessages and
 * posted again when a reconnect or a block event triggers a refresh. sentMessages and readMessages
 * let a reload of the newest page, which replaces the list, show again the messages the server
 * does not list yet. statusText is shared by loads, sends and events, and kill must be called to
 * detach the listeners.
 */
package com.jalladex.view.chat;

import app.action.MainController;
import app.core.controller.chat.ChatEventAdapter;
import app.core.controller.chat.ChatEventListener;
import app.core.controller.chat.event.BlockedEvent;
import app.core.controller.chat.event.ChatEvent;
import app.core.controller.chat.event.ReadEvent;
import app.core.controller.chat.event.ReceivedEvent;
import app.core.controller.chat.event.SendEvent;
import app.core.controller.chat.event.TypingStartEvent;
import app.core.controller.chat.event.TypingStopEvent;
import app.core.model.listener.ModelListener;
import app.core.ui.ListAdapterWrapper;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayoutListener;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayout;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.KillableResource;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.chatlist.ChatListElements;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Component for a chat, with a chat user, able to send messages.
 */
class ChatComponent implements KillableResource {

    /**
     * Typing indicator row. createView recognises it by the id -1, and this single shared instance
     * is the one inserted and removed by the typing and send handlers.
     */
    private final static UserChatMessage PLACEHOLDER_MESSAGE = new UserChatMessage(-1, null, 0, 0, null, 0, false, null, true);

    private final MainController controller;
    private final MainViewManager pageManager;
    private final BasePage chatPage;
    private final AppConfiguration appConfiguration;
    private final User currentUser;
    private final User chatPartner;
    private final ListView chatList;
    private final View emptyMessageView;
    private final EditText inputField;
    private final AbstractFeedArrayAdapter<UserChatMessage> messageAdapter;
    private final ChatEventListener messageListener;
    private final MainActivityEventSource activityListener;
    /**
     * Messages whose send callback reported failure. Every access synchronizes on the list itself,
     * and it is drained by the reconnect and block handlers.
     */
    private final List<UserChatMessage> pendingMessages = new ArrayList<>();
    // Messages shown since they were sent from this page, until a loaded answer lists them (same reference id)
    private final List<UserChatMessage> sentMessages = Collections.synchronizedList(new ArrayList<UserChatMessage>());
    // Of those, the ones the other user has read
    private final List<UserChatMessage> readMessages = Collections.synchronizedList(new ArrayList<UserChatMessage>());
    /**
     * True between a typing-started and a typing-stopped event for this partner. While it is set,
     * every insert moves the placeholder back to the start.
     */
    private boolean typingIndicatorVisible = false;
    /**
     * Set when a send starts and cleared on success or when no reference id is returned.
     * createView shows the sending state only on row 0.
     */
    private boolean isSending = false;
    /**
     * Set by kill. A failed send then takes a different path, because no reconnect handler is left
     * to resend it.
     */
    private boolean killed = false;
    /**
     * Status line shown under the newest own message; null shows none.
     */
    private String statusText = null;

    /**
     * Expects chatPageContent to hold all the looked-up view ids. The optional image is sent only
     * at the end, after the event listeners are registered.
     */
    ChatComponent(final @NonNull MainController controller, final @NonNull MainViewManager pageManager, final @NonNull BasePage chatPage,
                  final @NonNull AppConfiguration appConfiguration, final @NonNull User currentUser, final @NonNull User chatPartner,
                  final View chatPageContent, final @Nullable Bitmap image) {
        this.controller = controller;
        this.pageManager = pageManager;
        this.chatPage = chatPage;
        this.appConfiguration = appConfiguration;
        this.currentUser = currentUser;
        this.chatPartner = chatPartner;
        // Hidden the first time the adapter reports a content change.
        final View waitComponent = chatPageContent.findViewById(R.id.page_wait_component);
        chatList = (ListView)chatPageContent.findViewById(R.id.page_component_chat_list);
        // Both calls are needed so that rows sit flush with no divider drawn or spaced.
        chatList.setDivider(null);
        chatList.setDividerHeight(0);

        // A current user without a jid cannot chat. The compose bar is hidden, an explanation row
        // becomes a list footer, and listContentChanged then keeps the empty view hidden too.
        if (isChatUnavailable()) {
            final View composeBanner = chatPageContent.findViewById(R.id.page_component_chat_bottom_compose_banner_container);
            if (composeBanner != null)
                composeBanner.setVisibility(View.GONE);
            chatList.addFooterView(UIBlocksContainer.createUIBlock(controller.getActivity(), new UIBBaseRowItem.Params(controller.getActivity())
                            .setDescriptionMaxLines(Integer.MAX_VALUE)
                            .setDescription(R.string.error_message_not_allowed_user_has_muted)
                            .setDescriptionTextSizeSP(12.0f)).getInflatedView());
        }

        emptyMessageView = chatPageContent.findViewById(R.id.page_component_chat_empty_message_content);

        // The click callback completes right away, not after a photo has been chosen.
        chatPageContent.findViewById(R.id.page_component_chat_send_image_button).setOnClickListener(new ActionClickListener(OLLAAppAction.CHAT_PICTURE_SEND) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                controller.showPhotoPicker(3);
                clickCallback.complete();
            }
        });

        final View sendTextButton = chatPageContent.findViewById(R.id.page_component_chat_send_text_button);
        sendTextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CHAT_MESSAGE_SEND) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                sendTextMessage();
                clickCallback.complete();
            }
        });
        inputField = (EditText)chatPageContent.findViewById(R.id.page_component_chat_input_textview);
        // The button starts disabled for empty text. The watcher below re-evaluates it on every
        // change.
        sendTextButton.setEnabled(!"".equals(inputField.getText().toString()));
        // sendTextMessage checks the same chat_char_limit again before sending.
        inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(appConfiguration.chat_char_limit)});
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendTextButton.setEnabled(!"".equals(inputField.getText().toString()));
                // Runs on every text change, including the setText("") done after a send, so
                // clearing the field also sends a typing notification.
                controller.getLoginController().notifyTyping(chatPartner);
            }
        });

        // Paged adapter for the chat messages
        messageAdapter = new AbstractFeedArrayAdapter<UserChatMessage>(controller.getActivity(), chatList) {

            @Override
            protected int getListWaitViewPosition() {
                // -1 gives the adapter no wait row position; the page's own waitComponent is
                // hidden in listContentChanged instead.
                return -1;
            }

            @Override
            protected Integer getPositionAfterClearRefresh() {
                // After a clearing refresh the selection goes to the last index, e.g. 99 for 100
                // rows, or -1 for an empty list.
                return getCount() - 1;
            }

            @Override
            protected void listContentChanged() {
                // Posted to the UI thread because content changes can come from request callbacks.
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With the chat unavailable the footer explains the state, so the empty
                        // view stays hidden even with zero rows.
                        if (getCount() == 0 && !isChatUnavailable()) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyMessageView.setVisibility(View.GONE);
                        }

                        // Remove the wait component if it was visible
                        if (waitComponent.getVisibility() == View.VISIBLE)
                            waitComponent.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            protected void refreshQuery(final int pageNumber, final int pageSize, final Runnable onPageLoadSuccess, final Runnable onPageLoadError) {

                // Page sizes come from the two count methods below: 100 for the most recent
                // refresh and 40 for older pages.
                controller.getAccountController().getUserChatMessages(chatPartner.id, pageNumber, pageSize, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

                    @Override
                    protected void requestResult(ResourcesListResource<UserChatMessage> messages) {
                        // A null result means the request failed; queryResult reports it as a
                        // failed query. Only the first page carries the newest message, so
                        // statusText is set from page 1 alone. Older pages must not overwrite it.
                        // An empty first page leaves the previous status as it was.
                        if (messages != null && pageNumber == 1 && !messages.resourcesList.isEmpty()) {
                            final UserChatMessage latestMessage = messages.resourcesList.get(0);
                            if (latestMessage.is_read)
                            	statusText = controller.getActivity().getText(R.string.chat_message_status_read).toString();
                            else
                            	statusText = controller.getActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(controller.getActivity(),
                                        RETimeFormatter.Timestamp.fromSeconds(latestMessage.time)));
                        } 
                            // Called for null results too, so the adapter can treat the load as
                            // failed.
                            queryResult(pageNumber, pageSize, onPageLoadSuccess, onPageLoadError, messages);

                        // A reload's answer replaces the list: the messages sent while it loaded are not in it
                        // and are shown again on top of it
                        if (onPageLoadSuccess != null) {
                            // Posted after queryResult has been handed the page, so the reinserted
                            // messages end up on top of the loaded rows.
                            controller.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSentMessagesNotListed();
                                }
                            });
                        }
                    }
                });
            }

            @Override @UiThread
            protected void setSelectionAfterAdding(int position, int itemCount) {
                // For 3 items added at position 0, the list selects 3 and smooth-scrolls to 2.
                final int pos = position + itemCount;
                listView.setSelection(pos);
                listView.smoothScrollToPosition(pos - 1);
            }

            public boolean hasItemDivider(int position) {
                return false;
            }

            @Override
            protected View createView(int position, UserChatMessage message, ViewGroup parent, View view) {
                // Only the placeholder may use id -1; locally built messages use 0.
                final boolean isTyping = (message.id == PLACEHOLDER_MESSAGE.id);
                // The placeholder never counts as the current user's, even if its sender id
                // happened to match.
                final boolean isCurrentUserTheSender = (currentUser.id == message.from_user_id) && !isTyping;
                final boolean isLatestMessage = position == 0;
                final int nextMessagePosition = position + 1;
                // The last row has no next message and gets null.
                final UserChatMessage nextMessage = nextMessagePosition < getCount() ? getItem(nextMessagePosition) : null;
                // Avatar and badge follow the sender. The sending state and statusText go only to
                // row 0, and statusText only when that row is the current user's.
                return ChatListElements.buildView(
                        pageManager, chatPage, position, message, nextMessage, view, parent,
                        isCurrentUserTheSender, isTyping, (isCurrentUserTheSender ? currentUser : chatPartner).avatar_thumb_url, (isCurrentUserTheSender ? currentUser : chatPartner).hasCCUserBadge(),
                        isSending && isLatestMessage, isCurrentUserTheSender && isLatestMessage ? statusText : null);
            }

            @Override
            protected int getObjectId(UserChatMessage message) {
                // Rows are identified by their server id, which locally built messages have as 0.
                return message.id;
            }

            @Override
            protected int getListRefreshOlderItemCount() {
                return 40;
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                return 100;
            }
        };

        // Stacking from the bottom keeps a short conversation next to the compose bar.
        chatList.setStackFromBottom(true);
        chatList.setAdapter(new ListAdapterWrapper(messageAdapter));

        final ResizeListenableFrameLayout wrappedChatList = (ResizeListenableFrameLayout)chatPageContent.findViewById(R.id.page_component_chat_list_container);
        wrappedChatList.setOnResizeListener(new ResizeListenableFrameLayoutListener() {

            @Override
            public void sizeChanged(int w, int h, int oldw, int oldh) {
                // Only a shrinking container re-pins the view, e.g. a height going from 800 to
                // 500. It does so only when the last row was already visible.
                if (oldh > h) scrollToBottomIfAtEnd(); // the list got shorter
            }
        });

        chatPage.addModelListener(new ModelListener() {
            @Override
            public boolean onNotification(NotificationData data) {
                // Matches only type -1 notifications while this chat is the top page.
                if (data.type == -1 &&
                        pageManager.getPagesContainer().getTopPage() == chatPage) {
                    // Boxing the id makes a null userId compare unequal instead of failing.
                    return Integer.valueOf(chatPartner.id).equals(data.userId);
                } else return false;
            }
        });

        messageListener = new ChatEventAdapter() {
            @Override public void onMessageSent(final @Nullable SendEvent sentMessage) {

                // A null event is ignored.
                if (sentMessage == null) {
                    return;
                }

                // If we're receiving a message from a different chat, ignore it
                if (!isMessageForChat(sentMessage)) {
                    return;
                }

                // Puts the partner's id in the argument slot where sendTextMessage puts the
                // current user's. The row is therefore drawn as the partner's, stamped with device
                // time in seconds.
                final UserChatMessage message =
                        new UserChatMessage(0, sentMessage.refId, chatPartner.id, currentUser.id, sentMessage.message, System.currentTimeMillis() / 1000, sentMessage.imageUrl != null, sentMessage.imageUrl, true);

                // While the activity is resumed, update the typing status with the message reference
                if (controller.getActivity().isResumed()) {
                    // Forwards the event's reference id as the typing status, but only while the
                    // activity is resumed.
                    controller.getLoginController().setTypingStatus(sentMessage.refId, chatPartner);
                }

                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter changes and accessibility announcements run on the UI thread.
                        // Image-only messages have no text and are not announced.
                        messageAdapter.insertAtStart(message);
                        // If this is a text message
                        if (!Utils.isStringNullOrEmpty(message.message)) {
                            // Announce the message
                            AccessibilityUtils.announce(controller.getActivity(),
                                    controller.getActivity().getString(R.string.accessibility_received_new_chat_message_x, message.message));
                        }
                        // If the typing indicator is visible, move it to the bottom
                        if (typingIndicatorVisible) {
                            // Keeps the typing indicator as the newest row after the insert.
                            updatePlaceholderPosition();
                        }
                    }
                });
            }

			@Override
			public void onTypingStarted(TypingStartEvent typingStarted) {
				// If we're receiving a message from a different chat, ignore it
				if (!isMessageForChat(typingStarted)) {
                    return;
                }

                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        typingIndicatorVisible = true;
                        updatePlaceholderPosition();
                        // Refresh the page layout
                        chatPage.getView().requestLayout();
                        // If the scrolling position is at the end, scroll on the next frame
                        if (chatList.getLastVisiblePosition() == chatList.getCount() - 1) {
                            chatList.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatList.setSelection(chatList.getLastVisiblePosition());
                                }
                            });
                        }
                    }
                });
			}

			@Override
			public void onTypingStopped(TypingStopEvent typingStopped) {
                // If we're receiving a message from a different chat, ignore it
                if (!isMessageForChat(typingStopped)) {
                    return;
                }

                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ensure the typing indicator is removed
                        typingIndicatorVisible = false;
                        // Safe to call when no placeholder is shown.
                        messageAdapter.remove(PLACEHOLDER_MESSAGE);
                        // Refresh the page layout
                        chatPage.getView().requestLayout();
                    }
                });
			}

            @Override
            public void onConnectionChanged(boolean connected) {
                // If we're connected, try to send the pending messages again
                if (connected) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Works on a copy under the lock, so a failure callback that re-adds
                            // to pendingMessages cannot disturb the loop. Java monitors are
                            // reentrant, so such a re-add on this thread does not block.
                            synchronized (pendingMessages) {
                                final List<UserChatMessage> temp = new ArrayList<UserChatMessage>(pendingMessages);
                                pendingMessages.clear();
                                for (UserChatMessage message : temp) { postMessage(message); }
                            }
                        }
                    };
                    // The resend runnable is handed to refreshMostRecent instead of being run
                    // directly.
                    messageAdapter.refreshMostRecent(runnable);
                    // An empty reference id resets this client's typing status for the partner.
                    controller.getLoginController().setTypingStatus("", chatPartner);
                }
            }

            @Override
            public void onMessageReceived(final ReceivedEvent receivedEvent) {
                // If we're receiving a message from a different chat, ignore it
                if (!isMessageForChat(receivedEvent)) {
                    return;
                }

                // Update the status of the originating message
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
                    	// The receipt time becomes the Sent line of the newest own message.
                    	statusText = controller.getActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(controller.getActivity(),
                    	        RETimeFormatter.Timestamp.fromSeconds(receivedEvent.time)));
                    	// Rebinds the visible rows so row 0 picks up the new statusText.
                    	notifyListChanged();
						scrollToBottomIfAtEnd();
					}
                });
            }

            @Override
            public void onBlocked(final BlockedEvent blockedEvent) {
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks no chat jid, unlike the other handlers. The refresh and resend
                        // happen only when a reason is given, while the toast always shows.
                        if (blockedEvent != null && blockedEvent.reason != null) {
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (pendingMessages) {
                                        final List<UserChatMessage> temp = new ArrayList<UserChatMessage>(pendingMessages);
                                        pendingMessages.clear();
                                        for (UserChatMessage message : temp) { postMessage(message); }
                                    }
                                }
                            };
                            messageAdapter.refreshMostRecent(runnable);
                            controller.getLoginController().setTypingStatus("", chatPartner);
                        }
                        ViewUtils.showToast(controller.getActivity(), R.string.chat_message_blocked_toast_message);
                    }
                });
            }

            @Override
            public void onMessageRead(final ReadEvent readEvent) {
                // If we're receiving a message from a different chat, ignore it
                if (!isMessageForChat(readEvent)) {
                    return;
                }

                // Update the status of the originating message
                readMessages.addAll(sentMessages);
                statusText = controller.getActivity().getText(R.string.chat_message_status_read).toString();
                // Runs on the event's thread; notifyListChanged posts the adapter update to the UI
                // thread.
                notifyListChanged();
                scrollToBottomIfAtEnd();
            }
        };

        controller.getLoginController().addMessageListener(messageListener);

        activityListener = new ActivityListener() {
            @Override
            public void onForegroundChanged(boolean isForeground) {
                if (isForeground) {
                    // Reset the typing status
                    controller.getLoginController().setTypingStatus("", chatPartner);
                }
            }
        };
        controller.getActivity().addActivityListener(activityListener);

        if (image != null) sendImage(image);
    }

    private void updatePlaceholderPosition() {
        // Update the position of the typing indicator
        final UserChatMessage placeholderMessage = PLACEHOLDER_MESSAGE;
        // The indicator is taken out and put back at the start.
        messageAdapter.remove(placeholderMessage);
        // It scrolls with it only when the list was showing its end.
        if (chatList.getLastVisiblePosition() == chatList.getAdapter().getCount() - 1) {
            messageAdapter.insertAtStart(placeholderMessage);
        } else {
            messageAdapter.insertAtStartWithoutScrolling(placeholderMessage);
        }
    }

    private boolean isMessageForChat(final ChatEvent message) {
        // The match is a prefix test, so an event jid that starts with the partner's jid still
        // counts, while a null event or jid does not.
        return message != null && message.jid != null && message.jid.startsWith(chatPartner.jid);
    }

    private boolean isChatUnavailable() {
        // Chat needs a jid for the current user; a null or empty one disables it.
        return Utils.isStringNullOrEmpty(currentUser.jid);
    }

    private void notifyListChanged() {
        controller.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Posted so it can be called from any thread.
                messageAdapter.notifyDataSetChanged();
            }
        });

    }

    /* Attempts to post the message, adds to pending messages if it fails */
    private void postMessage(final UserChatMessage message) {
        // The newest row shows the sending state with no status line until the result arrives.
        isSending = true;
        statusText = null;
        // The reference id comes back at once, or null if nothing was sent. The result callback
        // runs later.
        final String messageRefId = controller.getLoginController().sendChatMessage(message.message, message.image_url, chatPartner, new ResultCallback<Boolean>() {

            @Override
            public void result(@Nullable Boolean resultObject) {
                // After kill, a failed message is sent once more with a callback that ignores the
                // result, so it is not queued.
                if (Boolean.FALSE.equals(resultObject) && killed) {
                    // Not sent and the page is closed (nothing resends it on reconnect): the chat sends it again
                    controller.getLoginController().sendChatMessage(message.message, message.image_url, chatPartner, new ResultCallback<Boolean>() {
                        @Override
                        public void result(@Nullable Boolean sent) {}
                    });
                } else if (Boolean.FALSE.equals(resultObject)) { // Wasn't able to send the message
                    // The row stays in the list but is no longer tracked as sent. It waits in
                    // pendingMessages for the next reconnect or block refresh, and isSending stays
                    // set.
                    sentMessages.remove(message);
                    synchronized (pendingMessages) {
                        pendingMessages.add(message);
                    }
                } else {
                    // On success, or on a null result, the sending state ends and row 0 is
                    // rebound.
                    isSending = false;
                	notifyListChanged();
                }
            }
        });

        // With no reference id the message is neither shown nor queued.
        if (messageRefId == null) { // the message could not be sent
            isSending = false;
            return;
        } else {
            controller.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // It is tracked and shown on the UI thread; the typing indicator then moves
                    // back above it.
                    sentMessages.add(message);
                    messageAdapter.insertAtStart(message);
                    if (typingIndicatorVisible) {
                        updatePlaceholderPosition();
                    }
                }
            });
            // Set on the calling thread, possibly before the posted insert runs.
            // showSentMessagesNotListed matches the server's copy by this value.
            message.message_ref_id = messageRefId; // set the message ref id
        }
    }

    /**
     * Shows again at the start of the list the sent messages that a reload dropped; those the server lists are no longer kept
     */
    private void showSentMessagesNotListed() {
        // Iterates a copy because entries are removed inside the loop.
        for (UserChatMessage sentMessage : new ArrayList<>(sentMessages)) {
            boolean listed = false;
            for (int i = 0; i < messageAdapter.getCount(); i++) {
                final UserChatMessage shownMessage = messageAdapter.getItem(i);
                // Listed means another object in the list has the same reference id, i.e. the
                // server's copy. The message's own instance is excluded, and a null reference id
                // never matches.
                listed |= shownMessage != sentMessage && sentMessage.message_ref_id != null && sentMessage.message_ref_id.equals(shownMessage.message_ref_id);
            }
            if (listed) {
                // Once the server lists it, the message is no longer tracked, so later reloads
                // leave it alone.
                sentMessages.remove(sentMessage);
            } else if (messageAdapter.getPosition(sentMessage) < 0) {
                // on top again, the line under it tells its own state (Read, or its own Sent time), not the one of the reload's newest message
                statusText = readMessages.contains(sentMessage) ? controller.getActivity().getText(R.string.chat_message_status_read).toString()
                        : controller.getActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(controller.getActivity(),
                        RETimeFormatter.Timestamp.fromSeconds(sentMessage.time)));
                messageAdapter.insertAtStart(sentMessage);
            }
        }
    }

    private void scrollToBottomIfAtEnd() {
        // If the scrolling position is at the end
        if (chatList.getLastVisiblePosition() == chatList.getAdapter().getCount() - 1) {
            // Scroll on the next frame
            chatList.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to run after the pending layout, when the new count is in effect.
                    chatList.setSelection(chatList.getAdapter().getCount() - 1);
                }
            });
        }
    }

    private void sendTextMessage() {
        final String messageText = inputField.getText().toString();
        // Empty text is ignored, and text longer than chat_char_limit gets a dialog instead of
        // being sent.
        if (Utils.isStringNullOrEmpty(messageText)) return;
        if (messageText.length() > appConfiguration.chat_char_limit) {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(R.string.cannot_send_chat_message_too_long));
            return;
        }
        // Clearing fires the text watcher, which disables the send button.
        inputField.setText("");
        // Starts with id 0 and no reference id; postMessage fills in the reference id.
        final UserChatMessage message = new UserChatMessage(0, null, currentUser.id, chatPartner.id, messageText, System.currentTimeMillis()/1000, false, null, false);

        // The Handler is bound to the calling thread's looper, so the send runs after the current
        // click handling finishes.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                postMessage(message);
            }
        });
    }

    /**
     * Updates the header avatar and badge, reloads the newest page and resets the typing status.
     */
    void refreshHeader() {
        chatPage.setHeaderAvatarButtonImage(chatPartner.avatar_thumb_url);
        chatPage.setHeaderAvatarButtonBadgeVisible(chatPartner.hasCCUserBadge());


        messageAdapter.refreshMostRecent();
        controller.getLoginController().setTypingStatus("", chatPartner);
    }

    @Override
    public void kill() {
        // Set first, so send results that arrive later take the killed path.
        killed = true;
        controller.getLoginController().removeMessageListener(messageListener);
        controller.getActivity().removeActivityListener(activityListener);
    }

    void sendImage(@Nullable Bitmap image) {
        if (image == null) return;
        controller.getAccountController().uploadImage(2, image, 1, new PostRequestCallBack<UploadedImage>() {
            @Override
            public void requestResult(UploadedImage uploadedImage, int responseCode, String errorMsg) {
                // A failed upload (null image) sends nothing and gives no feedback.
                if (uploadedImage == null) return;

                // An image message has empty text, the image flag set and the uploaded URL.
                final UserChatMessage message = new UserChatMessage(0, null, currentUser.id, chatPartner.id, "", System.currentTimeMillis()/1000, true, uploadedImage.image_url, false);
                postMessage(message);
            }
        });
    }
}
