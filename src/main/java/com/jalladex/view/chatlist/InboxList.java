/*
 * Drives the inbox list view. A paging adapter loads the current user's inbox pages from the
 * account controller and binds each UserInbox into a recycled row showing the other user, last
 * message, time and unread count. Tapping a row opens the other user's profile, long-pressing a
 * conversation that has messages offers deletion through DeleteConversationRunnable, and the
 * floating button pushes a user-selection page. Session changes and type 201 notifications reload
 * the most recent page, while opening a chat page or a type -1 notification refreshes only that
 * user's row. The constructor must find both views before setUp wires the listeners and starts the
 * first load.
 */
package com.jalladex.view.chatlist;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.core.ActivityHelper;
import app.action.MainController;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.click.RowLongClickListener;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.chat.SubpageHost;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class InboxList {

    /**
     * Package-visible so DeleteConversationRunnable can reach the activity it builds its dialog
     * on.
     */
    final MainController controller;
    private final MainViewManager mainView;
    private final BasePage parentPage;

    private final PullToRefreshListViewContainer listContainer;
    private final FloatingActionButton fabButton;

    private AbstractFeedArrayAdapter<Object> listAdapter;

    /**
     * The list is looked up in pageContentView, but the new-chat button is looked up through
     * parentPage. setUp runs last because it needs both views and the controller.
     */
    public InboxList(MainViewManager mainView, BasePage parentPage, View pageContentView, @IdRes int listResId, @IdRes int newChatButtonResId) {
        this.mainView = mainView;
        controller = mainView.getHost();
        this.parentPage = parentPage;
        listContainer = pageContentView.findViewById(listResId);
        fabButton = parentPage.findViewById(newChatButtonResId);
        setUp();
    }

    @NonNull
    private AbstractFeedArrayAdapter<Object> createAdapter() {
        return new AbstractFeedArrayAdapter<Object>(controller.getActivity(), listContainer) {

            @Override
            protected View getLoadFailedStateFooterView() {
                // Footer shown when a load fails; it offers a refresh action labelled with the
                // refresh string.
                return createFooterViewForRefreshAction(controller.getActivity(), controller.getActivity().getString(R.string.refresh));
            }

            @Override
            protected int getObjectId(Object item) {
                if (item instanceof UserInbox) {
                    return ((UserInbox) item).id;
                }
                return 0;
            }

            @Override
            protected boolean isIgnoredObject(Object item) {
                // Items of any type other than UserInbox or User are always ignored, and the base
                // class decides for those two types. For example, a String item yields true
                // without reaching super.
                return item instanceof UserInbox || item instanceof User ? super.isIgnoredObject(item) : true;
            }

            @Override
            protected void refreshQuery(final int page, final int pageSize, final Runnable onSuccess, final Runnable onFailure) {
                controller.getAccountController().getCurrentUserInboxList(page, pageSize, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<UserInbox> result) {
                        queryResult(page, pageSize, onSuccess, onFailure, result);
                    }
                });
            }

            @Override
            protected void refreshQuery(final int id) {
                controller.getAccountController().getCurrentUserInboxById(id, new GetRequestCallBack<UserInbox>() {
                    @Override
                    public void requestResult(UserInbox result) {
                        queryResult(id, result);
                    }
                });
            }

            @Override
            protected View createView(int position, Object item, ViewGroup parent, View convertView) {
                return bindRowView(controller, convertView, parent, (UserInbox) item);
            }

            @Override
            protected View getEmptyStateFooterView() {
                return UIBlocksContainer.createUIBlock(controller.getActivity(),
                        new UIBEmptyStateListFooter.Params(controller.getActivity())
                                .setIconImageResId(Integer.valueOf(R.drawable.empty_discussions))
                                .setHintTitleText(Integer.valueOf(R.string.no_messages))
                                .setHintBodyText(Integer.valueOf(R.string.send_private_messages_to_other_students)))
                        .getInflatedView();
            }
        };
    }

    /**
     * Reuses convertView when the list recycles a row, and keeps the ViewHolder in the view's tag
     * so findViewById runs once per inflated row. Every visibility is set on each call because a
     * recycled row still holds the state of the inbox it showed before.
     */
    private static View bindRowView(MainController controller, View convertView, ViewGroup parent, UserInbox userInbox) {
        View v;
        ViewHolder holder;

        if (convertView == null) {
            v = controller.getActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.avatar.setBitmapUrl(userInbox.other_user.avatar_thumb_url);
        holder.badge.setVisibility(userInbox.other_user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
        holder.userName.setText(userInbox.other_user.username);
        holder.messageContainer.setVisibility(View.VISIBLE);

        // A last_message_time of -1 marks a conversation with no messages yet. Such a row shows
        // the chat-with text using the other user's first name and hides the date.
        if (userInbox.last_message_time == -1) {
            holder.lastMessage.setText(controller.getActivity().getString(R.string.chat_with, userInbox.other_user.firstname));
            holder.lastMessageDate.setVisibility(View.GONE);
        } else {
            // Image messages show a fixed emoji in place of the text. last_message_time is in
            // seconds and is converted to a Timestamp before it is formatted as a past time.
            holder.lastMessage.setText(userInbox.last_message_is_image ? "\uD83D\uDCF7" : userInbox.last_message);
            holder.lastMessageDate.setVisibility(View.VISIBLE);
            holder.lastMessageDate.setText(RETimeFormatter.pastMessageTimeToString(
                    controller.getActivity(), RETimeFormatter.Timestamp.fromSeconds(userInbox.last_message_time)));
        }
        // The hint carries a suffix that ActivityHelper derives from num_unread.
        holder.lastMessage.setHint(ActivityHelper.getNewItemsSuffix(controller.getActivity(), userInbox.num_unread));

        // A count of zero or below hides the counter; a positive count is written through
        // setCounterText.
        if (userInbox.num_unread > 0) {
            ViewUtils.setCounterText(controller.getActivity(), holder.unreadCounter, userInbox.num_unread);
        } else {
            holder.unreadCounter.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Holds the row's child views. They are looked up once per inflated row, and the holder is
     * stored in the row view's tag.
     */
    private static class ViewHolder {
        final WebRoundImageView avatar;
        final View badge;
        final View messageContainer;
        final TextView userName;
        final TextView lastMessage;
        final TextView lastMessageDate;
        final TextView unreadCounter;

        ViewHolder(View componentView) {
            avatar = componentView.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
            badge = componentView.findViewById(R.id.component_inbox_list_element_display_avatar_badge);
            messageContainer = componentView.findViewById(R.id.component_inbox_list_element_display_message_container);
            userName = componentView.findViewById(R.id.component_inbox_list_element_display_user_name);
            lastMessage = componentView.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
            lastMessageDate = componentView.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
            unreadCounter = componentView.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
        }
    }

    /**
     * Opens a bottom choice dialog with a single delete option. Picking it runs
     * DeleteConversationRunnable, which asks for confirmation first. rowCallback is completed as
     * soon as the dialog is shown, not when an option is chosen.
     */
    private void showRowOptions(@NonNull ClickCallback rowCallback, @NonNull UserInbox userInbox) {
        final Runnable deleteConversationRunnable = new DeleteConversationRunnable(this, userInbox);

        ViewUtils.ChoiceDialogBuilder allOptions = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
        allOptions.addOption(OLLAAppAction.DIALOG_OPTION_DELETE)
                .setText(R.string.delete_conversation).setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED).setAction(deleteConversationRunnable);
        ViewUtils.showChoiceDialog(allOptions);

        rowCallback.complete();
    }

    /**
     * Only pages that implement SubpageHost are handled. It requests the first page, of size one,
     * of messages with the chat's user, and once a non-null result arrives it refreshes that
     * user's row.
     */
    private void onChatPageOpened(BasePage openedPage) {
        if (!(openedPage instanceof SubpageHost)) {
            return;
        }

        final int otherUserId = ((SubpageHost) openedPage).getChatUserId();
        controller.getAccountController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
            @Override
            protected void requestResult(ResourcesListResource<UserChatMessage> result) {
                if (result != null) {
                    selectConversationRow(otherUserId);
                }
            }
        });
    }

    /**
     * Wires the adapter, dividers, row click and long-click handlers, the floating button and both
     * page listeners, and only then starts the first load with refreshMostRecent.
     */
    private void setUp() {
        listAdapter = createAdapter();

        listContainer.setAdapter(listAdapter);
        listContainer.getListView().setDivider(new ColorDrawable(ViewUtils.getColor(controller.getActivity(), R.color.separator_color)));
        // Dividers are one pixel high and tinted with the separator color.
        listContainer.getListView().setDividerHeight(1);
        listContainer.getListView().setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback rowCallback) {
                // The item is read by position from the list view's own adapter. Rows that are not
                // UserInbox are ignored, and their callback is left uncompleted.
                Object o = listContainer.getListView().getAdapter().getItem(position);
                if (!(o instanceof UserInbox)) {
                    return;
                }
                int userId = ((UserInbox) o).other_user_id;
                // Opens the other user's profile, then completes the click with that user's id.
                openChat(userId);
                rowCallback.completeWithId(userId);
            }
        });

        listContainer.getListView().setOnItemLongClickListener(new RowLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
            @Override
            protected boolean onRowLongClick(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback rowCallback) {
                // Returning false leaves the long press unconsumed, both for rows that are not
                // inboxes and for conversations with no messages.
                Object o = listContainer.getListView().getItemAtPosition(position);
                if (!(o instanceof UserInbox)) {
                    return false;
                }
                UserInbox inbox = (UserInbox) o;
                if (inbox.last_message_time == -1) {
                    return false; // don't allow deleting the empty chats
                }
                showRowOptions(rowCallback, inbox);
                return true;
            }
        });

        fabButton.setOnClickListener(new ActionClickListener(OLLAAppAction.COMMUNITY_MESSAGES_NEW) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                // Pushes a UserSelectPage built on the page navigator, then completes the click.
                controller.getPageNavigator().pushPage(new UserSelectPage(controller.getPageNavigator()));
                clickCallback.complete();
            }
        });
        // The button is tinted with the theme's accent color and white.
        ViewUtils.setFabColors(fabButton, ThemeUtils.getAccentColor(controller.getActivity()),
                ViewUtils.getColor(controller.getActivity(), R.color.white));

        // Any change in session state reloads the most recent inbox page.
        parentPage.addSessionManagerListener(new SessionManagerListener() {
            @Override
            public void onSessionStateChanged() {
                refresh();
            }
        });

        // Page changes go to onChatPageOpened and notifications go to onMessageEvent;
        // onNotification always returns false.
        parentPage.addModelListener(new ModelListener() {
            @Override
            public void onPageChanged(BasePage page) {
                onChatPageOpened(page);
            }

            @Override
            public boolean onNotification(NotificationData data) {
                onMessageEvent(data);
                return false;
            }
        });
        listAdapter.refreshMostRecent();
    }

    /**
     * Type -1 events that carry a user id refresh that user's row, unless a chat with the same
     * user is already the top page; type 201 reloads the most recent page. Other types, and type
     * -1 events without a user id, are ignored. The user id is checked for null first, so unboxing
     * it in the comparison cannot fail.
     */
    private void onMessageEvent(NotificationData event) {
        if (event.type == -1) {

            BasePage topPage = mainView.getPagesContainer().getTopPage();
            Integer chatUserId = event.userId;
            if (chatUserId != null) {
                if (topPage instanceof SubpageHost) {
                    // skip when the chat with this user is already the top page
                    if (((SubpageHost) topPage).getChatUserId() == event.userId) {
                        return;
                    }
                }

                selectConversationRow(chatUserId);
            }

        } else if (event.type == 201) {
            listAdapter.refreshMostRecent();
        }
    }

    /**
     * Deletes every message with the other user in one bulk request. On success it reloads the
     * most recent page so the list reflects the deletion; on failure it shows a toast.
     */
    void deleteConversation(@NonNull UserInbox userInbox) {
        final int otherUserId = userInbox.other_user_id;
        controller.getAccountController().deleteChatMessageBulk(otherUserId, new DeleteRequestCallBack<UserChatMessage>() {
            @Override
            public void requestResult(boolean result) {
                if (result) {
                    listAdapter.refreshMostRecent();
                } else {
                    ViewUtils.showToast(controller.getActivity(), R.string.could_not_delete_chat_message);
                }
            }
        });
    }

    /**
     * Posted to the UI thread because request callbacks and notification handling call it. It
     * scans the rows in order and refreshes, by inbox id, only the first inbox whose other_user_id
     * matches; if nothing matches, it does nothing.
     */
    private void selectConversationRow(final int otherUserId) {
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local variable is the list view's adapter and shadows the field, so the
                // update below goes through InboxList.this.listAdapter.
                ListAdapter listAdapter = listContainer.getListView().getAdapter();
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    Object rowObject = listAdapter.getItem(i);
                    if (rowObject instanceof UserInbox) {
                        UserInbox rowInbox = (UserInbox) rowObject;
                        if (rowInbox.other_user_id == otherUserId) {
                            InboxList.this.listAdapter.updateItemWithId(rowInbox.id);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the other user's profile page through CommunityPermissions, passing source 1.
     */
    void openChat(int otherUserId) {
        CommunityPermissions.openUserProfileWithSource(mainView, otherUserId, 1);
    }

    /**
     * Public entry point that reloads the most recent page of the inbox.
     */
    public void refresh() {
        listAdapter.refreshMostRecent();
    }
}
