/*
 * Shows the current user's conversation list in a pull-to-refresh list and keeps it current. A
 * feed adapter built here pages inbox entries from the web service and can reload a single row by
 * inbox id, while a per-row view holder binds avatar, name, last message, date and unread count.
 * After initComponents wires the list, clicks open the other user's page, long clicks offer
 * conversation deletion, and session, push notification and page-closed events trigger a full or
 * single-row refresh. The list view and adapter fields stay unset until initComponents runs, so
 * every handler depends on that call having happened first.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

public class InboxDisplay {
    
    /**
     * Caches the row's child views once, at inflation, and is stored as the row's tag so recycled
     * rows skip repeated findViewById lookups.
     */
    private static class InboxViewHolder {
        
        final WebRoundImageView avatarImageView;
        final View messageContainer;
        final TextView userNameTextView;
        final TextView lastMessageTextView;
        final TextView lastMessageDateTextView;
        final TextView unreadCounterTextView;
        
        InboxViewHolder(View view) {
            this.avatarImageView = (WebRoundImageView) view.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
            this.messageContainer = view.findViewById(R.id.component_inbox_list_element_display_message_container);
            this.userNameTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_user_name);
            this.lastMessageTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
            this.lastMessageDateTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
            this.unreadCounterTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
        }
    }
    
    
    /**
     * Kept for page access: push handling reads the top page from it and chat pages are opened
     * through it.
     */
    private final MainView mainView;
    /**
     * Taken from mainView once in the constructor and used for the activity, resources and web
     * service calls.
     */
    private final OLLController controller;
    private final AbstractPage parentPage;
    
    /**
     * Set only by initComponents; it also supplies the adapter that row lookups and click
     * positions are resolved against.
     */
    private PullToRefreshListViewContainer inboxListView;
    /**
     * Created in initComponents after inboxListView is set, because the adapter is built with that
     * container.
     */
    private AbstractFeedArrayAdapter<Object> inboxListViewAdapter;
    
    public InboxDisplay(MainView mainView, AbstractPage parentPage) {
        this.mainView = mainView;
        this.controller = mainView.getController();
        this.parentPage = parentPage;
    }
    
    /**
     * Binds one UserInbox to a row, inflating and tagging a new row only when no recycled view is
     * passed in. Because rows are reused, every visible field is reset on each call: a row
     * recycled from a conversation with messages to one whose last_message_time is -1 gets its
     * date hidden and its text replaced by the "chat with" prompt.
     */
    private static View getInboxView(OLLController controller, View view, ViewGroup parent, UserInbox userInbox) {
        if(view == null) {
            view = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
            view.setTag(new InboxViewHolder(view));
        }
        
        InboxViewHolder viewHolder = (InboxViewHolder) view.getTag();
        
        viewHolder.avatarImageView.setBitmapUrl(userInbox.other_user.avatar_thumb_url);
        viewHolder.userNameTextView.setText(userInbox.other_user.username);
        
        // Forced visible on every bind, so a recycled row never keeps an earlier visibility for
        // this container.
        viewHolder.messageContainer.setVisibility(View.VISIBLE);
        
        // -1 means no message has been exchanged yet
        if(userInbox.last_message_time == -1L) {
            // Builds the prompt from a string resource formatted with the other user's first name.
            viewHolder.lastMessageTextView.setText(controller.getMainActivity().getString(R.string.chat_with, userInbox.other_user.firstname));
            viewHolder.lastMessageDateTextView.setVisibility(View.GONE);
        }
        else {
            if(userInbox.last_message_is_image) {
                // Image messages have no text to show, so a camera symbol stands in for them.
                viewHolder.lastMessageTextView.setText("📷");
            }
            else {
                // Turns emoji aliases in the stored text into Unicode characters before display.
                viewHolder.lastMessageTextView.setText(EmojiParser.parseToUnicode(userInbox.last_message));
            }
            viewHolder.lastMessageDateTextView.setVisibility(View.VISIBLE);
            // last_message_time is read as seconds since the epoch and formatted as a past time
            // relative to now.
            viewHolder.lastMessageDateTextView.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(userInbox.last_message_time)));
        }
        
        // A count of zero or less hides the counter, so only positive counts go to the two-digit
        // counter helper.
        if(userInbox.num_unread > 0) {
            AndroidUtils.updateTextViewWith2DigitsCounter(controller.getMainActivity(), viewHolder.unreadCounterTextView, userInbox.num_unread);
        }
        else {
            viewHolder.unreadCounterTextView.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    /**
     * Handle Inbox long click
     * 
     * This is to warn and confirm the user before
     * the user delete his/her conversation with another user
     *
     * @param _userInboxSelection
     */
    private void handleInboxLongClick(final @NonNull OLLAUIActionListenerCallback actionCallback, final @NonNull UserInbox _userInboxSelection) {
        // The multi-choice dialog holds the single delete option; choosing it opens a yes/no
        // confirmation, and only "yes" runs the deletion.
        AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
        params.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE)
                .setName(R.string.delete_conversation)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(InboxDisplay.this.controller.getMainActivity())
                                .setTitle(R.string.delete_conversation)
                                .setMessage(R.string.delete_conversation_confirmation_message)
                                .setYesOptionText(R.string.yes)
                                .setNoOptionText(R.string.no)
                                .setYesActionRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        performConversationDeletion(_userInboxSelection);
                                    }
                                })
                                );
                    }
                });
        AndroidUtils.showMultiChoiceDialog(params);
        // Reports the action complete as soon as the dialog is shown, not when the user picks an
        // option.
        actionCallback.onUIActionCompleted();
    }
    
    /**
     * When an OtherUserSubPage is closed, refreshes the inbox row
     * of the conversation with that user
     */
    private void handlePageClosed(AbstractPage _page) {
        // Only closing another user's page can change an inbox row, so every other page type is
        // ignored.
        if(!(_page instanceof OtherUserSubPage)) {
            return;
        }
        final int otherUserId = ((OtherUserSubPage) _page).getPageParams().otherUserId;
        // Fetches that user's chat messages, and only a non-null result leads to the row with that
        // user being reloaded; the returned messages are not read.
        this.controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
            @Override
            protected void requestResult(ResourcesListResource<UserChatMessage> _result) {
                if(_result != null) {
                    InboxDisplay.this.updateInboxWithUserId(otherUserId);
                }
            }
        });
    }
    
    /**
     * Handle push notification received
     *
     * Only if the other user's OtherUserSubPage is not on top
     * Or this is from another user
     * 
     * @param notification
     */
    private void managePushNotification(PushNotification notification) {
        // Type -1 reloads only the sender's row, and type 201 reloads the newest part of the list;
        // any other type is ignored.
        if(notification.type == -1) {
            AbstractPage topPage = this.mainView.getPagesContainer().getTopPage();
            // Skips the reload when the page on top is the chat page with the sender; otherwise,
            // or with no OtherUserSubPage on top, the sender's row is reloaded. A null user_id
            // skips it entirely.
            if(notification.user_id != null && (!(topPage instanceof OtherUserSubPage) || ((OtherUserSubPage) topPage).getOtherUserId() != notification.user_id.intValue())) {
                this.updateInboxWithUserId(notification.user_id.intValue());
            }
        }
        else if(notification.type == 201) {
            this.inboxListViewAdapter.refreshMostRecent();
        }
    }
    
    /**
     * Remove entire conversation
     *
     * @param _userInbox
     */
    private void performConversationDeletion(@NonNull final UserInbox _userInbox) {
        // Deletes every message with the other user in one bulk request.
        final int other_user_id = _userInbox.other_user_id;
        this.controller.getWebserviceAPISubController().deleteChatMessageBulk(other_user_id, new DeleteRequestCallBack<UserChatMessage>() {
            @Override
            public void requestResult(boolean _success) {
                if(_success) {
                    // On success the newest part of the list is reloaded; on failure the list is
                    // left as it is and a short toast is shown.
                    InboxDisplay.this.inboxListViewAdapter.refreshMostRecent();
                }
                else {
                    AndroidUtils.showShortToastMessage(InboxDisplay.this.controller.getMainActivity(), R.string.could_not_delete_chat_message);
                }
            }
        });
    }
    
    /**
     * Refreshes the inbox row of the conversation with a certain user
     * 
     * @param _userId
     */
    private void updateInboxWithUserId(final int _userId) {
        // Posted to the UI thread because it reads the list view's adapter and changes rows, and
        // it is called from web service and notification callbacks.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Walks the list view's own adapter, not the feed adapter, so header entries
                // appear as items and are skipped by the UserInbox check.
                ListAdapter pageInboxAdapter = InboxDisplay.this.inboxListView.getListView().getAdapter();
                for(int i = 0; i < pageInboxAdapter.getCount(); i++) {
                    Object o = pageInboxAdapter.getItem(i);
                    if(o instanceof UserInbox) {
                        UserInbox modifiedUserInbox = (UserInbox) o;
                        // Rows are matched by the other user's id, but the adapter reloads by the
                        // inbox entry's own id; the scan stops at the first match.
                        if(modifiedUserInbox.other_user_id == _userId) {
                            InboxDisplay.this.inboxListViewAdapter.updateItemWithId(modifiedUserInbox.id);
                            break;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Order matters: the container must be stored before the adapter is created, and the listeners
     * must exist before the first refresh at the end.
     */
    public void initComponents(PullToRefreshListViewContainer _inboxListView) {
        this.inboxListView = _inboxListView;
        this.inboxListViewAdapter = createArrayAdapter();
        this.inboxListView.setAdapter(this.inboxListViewAdapter);
        // Opens OtherUserSubPage when a row in Inbox is clicked
        this.inboxListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionCallback) {
                // Positions from the ListView include header rows, so the item is read from the
                // ListView's adapter, which counts headers the same way.
                Object o = InboxDisplay.this.inboxListView.getListView().getAdapter().getItem(position);
                if(o instanceof UserInbox) {
                    UserInbox userInbox = (UserInbox) o;
                    int other_user_id = userInbox.other_user_id;
                    InboxDisplay.this.openChatSubPageWithUser(other_user_id);
                    actionCallback.onUIActionCompleted(other_user_id);
                }
            }
        });
        this.inboxListView.getListView().setOnItemLongClickListener(new OLLAOnItemLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
            @Override
            protected boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback actionCallback) {
                Object o = InboxDisplay.this.inboxListView.getListView().getItemAtPosition(position);
                if(o instanceof UserInbox) {
                    UserInbox userInboxSelection = (UserInbox) o;
                    // Rows with no exchanged message have nothing to delete; returning false
                    // leaves the long click unconsumed and shows no dialog.
                    if(userInboxSelection.last_message_time == -1L) {
                        return false;
                    }
                    InboxDisplay.this.handleInboxLongClick(actionCallback, userInboxSelection);
                    return true;
                }
                return false;
            }
        });
        this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                InboxDisplay.this.refreshUI();
            }
        });
        this.parentPage.addModelListener(new OLLModelAdapter() {
            @Override
            public void onPushNotificationReceived(PushNotification _pushNotification) {
                InboxDisplay.this.managePushNotification(_pushNotification);
            }
            
            @Override
            public void pageClosed(AbstractPage _page) {
                InboxDisplay.this.handlePageClosed(_page);
            }
        });
        this.inboxListViewAdapter.refreshMostRecent();
    }
    
    @NonNull
    private AbstractFeedArrayAdapter<Object> createArrayAdapter() {
        // Feed adapter for the inbox; rows are expected to be UserInbox, which createView casts
        // each object to without checking.
        return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), this.inboxListView) {
            @Override
            protected View createView(int position, Object object, ViewGroup parent, View view) {
                return InboxDisplay.getInboxView(InboxDisplay.this.controller, view, parent, (UserInbox) object);
            }
            
            @Override
            protected View getEmptyStateFooterView() {
                return AbstractFeedArrayAdapter.createFooterView(InboxDisplay.this.controller.getMainActivity(), R.drawable.flat_icon_empty_inbox, InboxDisplay.this.controller.getMainActivity().getString(R.string.send_private_messages_to_other_students), null, null);
            }
            
            @Override
            protected View getLoadFailedStateFooterView() {
                return createFooterViewForRefreshAction(InboxDisplay.this.controller.getMainActivity(), InboxDisplay.this.controller.getMainActivity().getString(R.string.refresh));
            }
            
            @Override
            protected int getObjectId(Object object) {
                // Objects other than UserInbox get id 0.
                if(object instanceof UserInbox) {
                    return ((UserInbox) object).id;
                }
                return 0;
            }
            
            @Override
            protected boolean isDuplicateObject(Object _object) {
                // Only UserInbox and User objects go through the base duplicate check; any other
                // object is never treated as a duplicate.
                if(_object instanceof UserInbox || _object instanceof User) {
                    return super.isDuplicateObject(_object);
                }
                return false;
            }
            
            @Override
            protected void refreshQuery(final int _itemId) {
                // Reloads a single entry by inbox id and passes the result, or null, back to the
                // adapter under the same id.
                InboxDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInboxById(_itemId, new GetRequestCallBack<UserInbox>() {
                    @Override
                    public void requestResult(UserInbox _object) {
                        if(_object == null) {
                            queryResult(_itemId, null);
                        }
                        else {
                            queryResult(_itemId, _object);
                        }
                    }
                });
            }
            
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // Loads the inbox range start to end and hands the list, with both runnables, back
                // to the adapter unchanged.
                InboxDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(_start, _end, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<UserInbox> _resourcesList) {
                        queryResult(_start, _end, _preRunnable, _postRunnable, _resourcesList);
                    }
                });
            }
        };
    }
    
    /**
     * Opens a chat sub page with a given user
     *
     * @param userId the other user id
     */
    void openChatSubPageWithUser(final int userId) {
        // Package-private so InboxPage can forward to it.
        OtherUserSubPage.openOtherUserSubPage(this.mainView, userId, 1);
    }
    
    public void refreshUI() {
        // Reloads the newest part of the list; used when the current user changes.
        this.inboxListViewAdapter.refreshMostRecent();
    }
}
