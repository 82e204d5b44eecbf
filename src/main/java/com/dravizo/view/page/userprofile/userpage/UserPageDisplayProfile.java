/*
 * Shows another user's profile page: a profile header, a footer of friendship and chat rows, and a
 * block/unblock context action. refreshUIRun copies the friendship state of the parent page's user
 * into local flags, and refreshUIRunLocal rebuilds the footer from those flags. Click handlers
 * change the flags around web service calls and ask for a rebuild through refreshUILocal, which
 * runs it on the UI thread. initComponents must run before any refresh, because the refresh
 * methods use the views it looks up. Local flags last only until the next refreshUIRun, which
 * overwrites them from the user object.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.AndroidUtils.OLLMultiChoiceDialogParams;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.ProfilePageDisplay;

/**
 * Display the user profile
 *
 */
public class UserPageDisplayProfile extends AbstractUserPageDisplay {
    
    // //////////////////////////////////////////////////////////////////////////////////////////
    // Components
    // //////////////////////////////////////////////////////////////////////////////////////////
    
    private ProfilePageDisplay.ProfileDisplay profileDisplay;
    
    /**
     * Holds the accept and decline buttons for an incoming friend request. It is visible only
     * while a request was received or is being answered.
     */
    private View friendshipIncomingRequestContainer;
    private View acceptButton;
    private View declineButton;
    /**
     * Emptied and refilled on every local refresh with the friendship row and, when chat is
     * enabled, the message row.
     */
    private LinearLayout otherOptionsContainer;
    
    // //////////////////////////////////////////////////////////////////////////////////////////
    // Variables
    // //////////////////////////////////////////////////////////////////////////////////////////
    
    @Nullable
    private Integer otherUserId = null;
    /**
     * Friendship flags are set from the user in refreshUIRun and changed locally after successful
     * requests. refreshUIRunLocal picks the footer state from them.
     */
    private boolean isOtherUserFriend = false;
    private boolean friendRequestReceived;
    private boolean friendRequestSent;
    /**
     * True while an add-friend or unfriend request is in flight. While it is set, the add-friend
     * click ignores taps and the working row replaces the add-friend row.
     */
    private boolean friendStatusWorking = false;
    /**
     * True while an accept or decline answer is in flight. While it is set, the request box stays
     * visible with both buttons disabled.
     */
    private boolean answeringFriendRequest = false;
    
    
    /**
     * Constructor
     * 
     * @param controller
     * @param mainView
     * @param parentPage
     */
    UserPageDisplayProfile(OLLController controller, MainView mainView, OtherUserSubPage parentPage) {
        super(controller, mainView, parentPage);
    }

    @Override public void initComponents(View contentView) {
        // Header views are built here by ProfilePageDisplay and filled later in refreshUIRun.
        this.profileDisplay = ProfilePageDisplay.createProfileHeaderView(contentView);
        
        this.friendshipIncomingRequestContainer = contentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
        this.acceptButton = contentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
        this.declineButton = contentView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
        // The cast matches the LinearLayout parameter of addSimpleRow, which adds every footer row
        // to this container.
        this.otherOptionsContainer = (LinearLayout) contentView.findViewById(R.id.component_other_profile_footer_other_options_container);
        
        
        this.acceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
            
            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback clickCallback) {
                // The user is read from the parent page at click time. No dialog is shown while no
                // user is loaded.
                final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                if (otherUser == null) {
                    return;
                }
                // Confirmation dialog. The answer is sent only from its yes runnable; cancel sends
                // nothing.
                AndroidUtils.showOLLDialog(new OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                        .setMessage(R.string.confirm_request_question)
                        .setCancelOptionText(R.string.cancel)
                        .setYesOptionText(R.string.yes)
                        .setYesActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Setting the flag before the call makes the rebuild disable both
                                // answer buttons, so the answer can't be sent twice.
                                UserPageDisplayProfile.this.answeringFriendRequest = true;
                                UserPageDisplayProfile.this.refreshUILocal();
                                FriendshipRequestButtonManager.putFriendRequestAnswer(UserPageDisplayProfile.this.controller, otherUser.id, true, new CallbackNN<Boolean>() {
                                    @Override public void result(@NonNull Boolean success) {
                                        UserPageDisplayProfile.this.answeringFriendRequest = false;
                                        // Like the decline path, only marks the users as friends
                                        // when the result is TRUE.
                                        if (Boolean.TRUE.equals(success)) {
                                            // friendRequestReceived stays set here. Because the
                                            // friend branch is checked first in refreshUIRunLocal,
                                            // the request box is hidden anyway.
                                            UserPageDisplayProfile.this.isOtherUserFriend = true;
                                        }
                                        // Also runs on failure, and then re-enables the buttons
                                        // because answeringFriendRequest is now false.
                                        UserPageDisplayProfile.this.refreshUILocal();
                                    }
                                });
                            }
                        }));
                // Completes the tracked UI action as soon as the dialog is shown, not when the
                // user answers it or the request ends.
                clickCallback.onUIActionCompleted();
            }
        });
        
        this.declineButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
            
            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback clickCallback) {
                final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                if (otherUser == null) {
                    return;
                }
                AndroidUtils.showOLLDialog(new OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                        .setMessage(R.string.decline_request_question)
                        .setCancelOptionText(R.string.cancel)
                        .setYesOptionText(R.string.yes)
                        .setYesActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                UserPageDisplayProfile.this.answeringFriendRequest = true;
                                UserPageDisplayProfile.this.refreshUILocal();
                                // Same flow as accept, with false as the answer.
                                FriendshipRequestButtonManager.putFriendRequestAnswer(UserPageDisplayProfile.this.controller, otherUser.id, false, new CallbackNN<Boolean>() {
                                    @Override public void result(@NonNull Boolean success) {
                                        UserPageDisplayProfile.this.answeringFriendRequest = false;
                                        if (Boolean.TRUE.equals(success)) {
                                            // Clearing this drops the footer to the sent-request
                                            // row or the add-friend row, depending on
                                            // friendRequestSent.
                                            UserPageDisplayProfile.this.friendRequestReceived = false;
                                        }
                                        UserPageDisplayProfile.this.refreshUILocal();
                                    }
                                });
                            }
                        }));
                clickCallback.onUIActionCompleted();
            }
        });
    }

    
    @Override
    public void refreshUIRun() {
        // The user may still be null while it loads. The header is updated with it anyway, and the
        // footer is left as it was.
        User otherUser = this.parentPage.otherUser;
        ProfilePageDisplay.updateHeaderView(this.controller, this.profileDisplay, otherUser, true);
        if (otherUser == null) {
            return;
        }
        
        TextView titleView = this.parentPage.getTitleView();
        if (titleView != null) {
            // Shows the username in the parent page's title, if that page has a title view.
            titleView.setText(otherUser.username);
        }
        
        this.otherUserId = otherUser.id;
        // Boolean.TRUE.equals turns a null field into false. These assignments overwrite any state
        // the click handlers changed locally, so the user object wins on each full refresh.
        this.isOtherUserFriend = Boolean.TRUE.equals(otherUser.is_friend);
        this.friendRequestReceived = Boolean.TRUE.equals(otherUser.pending_friend_request_received);
        this.friendRequestSent = Boolean.TRUE.equals(otherUser.pending_friend_request_sent);
        this.refreshUIRunLocal();
    }
    
    
    private void refreshUILocal() {
        // runOnUiThread runs the rebuild at once when already on the UI thread and posts it
        // otherwise. This lets the web service callbacks below call this method whatever thread
        // they run on.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                UserPageDisplayProfile.this.refreshUIRunLocal();
            }
        });
    }
    
    private void refreshUIRunLocal() {
        // Null until refreshUIRun has seen a user, so no footer is built before then.
        if (this.otherUserId == null) {
            return;
        }
        
        // Every rebuild starts from an empty container. Without this, rows would pile up on each
        // refresh.
        this.otherOptionsContainer.removeAllViews();
        
        // States are checked in a fixed order: friend, answering a request, add/unfriend in
        // flight, request received, request sent, and last the add-friend row. Example: with both
        // friendRequestReceived and friendRequestSent true, the accept/decline box wins and no
        // sent row appears.
        if (this.isOtherUserFriend) {
            this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
            addSimpleRow(this.otherOptionsContainer, R.string.friends, R.drawable.ic_check, new OLLAOnClickListener(OLLAAppAction.OPEN_REMOVE_FRIEND_DIALOG) {
                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback clickCallback) {
                    final User otherUser = UserPageDisplayProfile.this.parentPage.otherUser;
                    if (otherUser == null) {
                        return;
                    }
                    AndroidUtils.showOLLDialog(new OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                            .setMessage(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend_x_question, otherUser.username))
                            .setYesOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend))
                            .setNoOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.cancel))
                            .setYesActionRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // isOtherUserFriend is still true here, so the rebuild keeps
                                    // showing the friends row, not the working row, while the
                                    // unfriend call runs.
                                    UserPageDisplayProfile.this.friendStatusWorking = true;
                                    UserPageDisplayProfile.this.refreshUILocal();
                                    // otherUserId comes from the last refreshUIRun, not from the
                                    // user read at click time.
                                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserUnfriend(UserPageDisplayProfile.this.otherUserId, new PutRequestCallBack<User>() {
                                        @Override protected void requestResult(@Nullable User result) {
                                            // A null result counts as failure. The users then stay
                                            // friends and the friends row remains.
                                            if (result != null) {
                                                UserPageDisplayProfile.this.isOtherUserFriend = false;
                                            }
                                            UserPageDisplayProfile.this.friendStatusWorking = false;
                                            UserPageDisplayProfile.this.refreshUILocal();
                                        }
                                    });
                                }
                            }));
                    clickCallback.onUIActionCompleted();
                }
            });
        }
        else {
            // Only the request box is shown and no friendship row is added, so the footer holds at
            // most the message row.
            if (this.answeringFriendRequest) {
                this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
                this.acceptButton.setEnabled(false);
                this.declineButton.setEnabled(false);
            }
            else if (this.friendStatusWorking) {
                this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                // With a null listener, addSimpleRow gives the row neither a click handler nor a
                // pressed background.
                addSimpleRow(this.otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
            }
            else if (this.friendRequestReceived) {
                this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
                this.acceptButton.setEnabled(true);
                this.declineButton.setEnabled(true);
            }
            else if (this.friendRequestSent) {
                this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                addSimpleRow(this.otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
            }
            else {
                this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
                OLLAOnClickListener addFriendListener = new OLLAOnClickListener(OLLAAppAction.ADD_FRIEND) {
                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback clickCallback) {
                        // Stops a second tap from posting another request before the first
                        // returns.
                        if (UserPageDisplayProfile.this.friendStatusWorking) {
                            return;
                        }
                        
                        UserPageDisplayProfile.this.friendStatusWorking = true;
                        UserPageDisplayProfile.this.refreshUILocal();
                        
                        // postFriendRequest reports through this callback, and refreshUILocal
                        // moves the resulting rebuild onto the UI thread.
                        UserPageDisplayProfile.this.controller.getWebserviceAPISubController().postFriendRequest(UserPageDisplayProfile.this.otherUserId, new PostRequestCallBack<FriendRequest>() {
                            @Override protected void requestResult(@Nullable FriendRequest result) {
                                // Cleared before the result check, so a failed post goes back to
                                // the add-friend row.
                                UserPageDisplayProfile.this.friendStatusWorking = false;
                                if (result != null) {
                                    UserPageDisplayProfile.this.friendRequestSent = true;
                                }
                                UserPageDisplayProfile.this.refreshUILocal();
                            }
                        });
                        clickCallback.onUIActionCompleted();
                    }
                };
                addSimpleRow(this.otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, addFriendListener);
            }
        }
        
        // When the school info enables chat, the message row is added after the friendship row,
        // whatever the friendship state.
        if (this.controller.getModel().getSchoolInfo().isChatEnabled()) {
            OLLAOnClickListener chatListener = new OLLAOnClickListener(OLLAAppAction.OPEN_OTHER_USER_CHAT) {
                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback clickCallback) {
                    OtherUserSubPage.openOtherUserSubPage(UserPageDisplayProfile.this.mainView, UserPageDisplayProfile.this.otherUserId, 1);
                    clickCallback.onUIActionCompleted();
                }
            };
            addSimpleRow(this.otherOptionsContainer, R.string.message, R.drawable.ic_all, chatListener);
        }
    }
    

    @Override
    protected void actionContextButton(@NonNull final User _user, @NonNull OLLAUIActionListenerCallback actionCompletedCallback) {
        // Each branch below picks these four dialog values. The single choice built afterwards
        // then uses them.
        int blocklistChoiceTextID;
        final String dialogBlockMessage;
        final String dialogBlockYesOptionText;
        final String dialogBlockNoOptionText;
        final Runnable dialogBlockYesActionRunnable;
        
        // Only an explicit FALSE takes the block branch. A null is_blocked is offered as unblock.
        if (Boolean.FALSE.equals(_user.is_blocked)) {
            blocklistChoiceTextID = R.string.block_this_user;
            
            dialogBlockMessage = this.controller.getMainActivity().getString(R.string.block_x_question, _user.username);
            dialogBlockYesOptionText = this.controller.getMainActivity().getString(R.string.block);
            dialogBlockNoOptionText = this.controller.getMainActivity().getString(R.string.cancel);
            dialogBlockYesActionRunnable = new Runnable() {
                @Override
                public void run() {
                    // The wait view is turned on before the call. On success the blocklist info
                    // dialog is shown and the page closes; on a null result refreshUI runs
                    // instead.
                    UserPageDisplayProfile.this.parentPage.setWaitViewVisible(true);
                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserBlock(_user.id, new PutRequestCallBack<User>() {
                        // A null result is treated as failure: the sub page is refreshed instead of
                        // showing the blocklist dialog and closing the page.
                        @Override
                        public void requestResult(User result, int responseCode, String message) {
                            if (result == null) {
                                UserPageDisplayProfile.this.parentPage.refreshUI();
                                return;
                            }
                            // inform user
                            AndroidUtils.showOLLDialog(new OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                                    .setTitle(R.string.added_to_blocklist)
                                    .setMessage(R.string.how_to_unblock_message));
                            // return to previous sub page
                            UserPageDisplayProfile.this.parentPage.closeSubPage();
                        }
                    });
                }
            };
        }
        else {
            blocklistChoiceTextID = R.string.unblock_this_user;
            
            dialogBlockMessage = this.controller.getMainActivity().getString(R.string.unblock_x_question, _user.username);
            dialogBlockYesOptionText = this.controller.getMainActivity().getString(R.string.unblock);
            dialogBlockNoOptionText = this.controller.getMainActivity().getString(R.string.cancel);
            dialogBlockYesActionRunnable = new Runnable() {
                @Override
                public void run() {
                    UserPageDisplayProfile.this.parentPage.setWaitViewVisible(true);
                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserUnblock(_user.id, new PutRequestCallBack<User>() {
                        // The result is ignored: the parent page is refreshed whether or not
                        // unblocking worked.
                        @Override
                        public void requestResult(User result, int responseCode, String message) {
                            // refresh this subpage
                            UserPageDisplayProfile.this.parentPage.refreshUI();
                        }
                    });
                }
            };
        }
        
        // Multi-choice dialog with a single choice. Picking it opens a yes/no confirmation whose
        // yes option runs the block or unblock runnable chosen above.
        OLLMultiChoiceDialogParams blocklistDialogParams = new OLLMultiChoiceDialogParams(
                this.controller.getMainActivity(),
                1);
        
        blocklistDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_BLOCK)
                .setName(blocklistChoiceTextID)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.showOLLDialog(new OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                        .setMessage(dialogBlockMessage)
                        .setYesOptionText(dialogBlockYesOptionText)
                        .setNoOptionText(dialogBlockNoOptionText)
                        .setYesActionRunnable(dialogBlockYesActionRunnable));
                    }
                });
        
        AndroidUtils.showMultiChoiceDialog(blocklistDialogParams);
        
        // Completes the action once the dialog is shown, before the user picks anything.
        actionCompletedCallback.onUIActionCompleted();
    }

    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_PROFILE;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_profile;
    }
    
    @Override public int getTitleStringResId() {
        return R.string.profile;
    }
    

    // //////////////////////////////////////////////////////////////////////////////
    // Utils
    // //////////////////////////////////////////////////////////////////////////////
    
    private void addSimpleRow(LinearLayout container, int textStringResId, int iconResId, @Nullable OnClickListener onClick) {
        
        // create the simple list element display params
        SLEDParams.Builder params = new SLEDParams.Builder()
                .setLayout(RowLayout.MEDIUM_ROW)
                .setTitle(this.controller.getMainActivity().getString(textStringResId))
                .setIconSizeDip(32)
                .setIcon(new OLLLoadableImage(iconResId))
                .setIconBackgroundOutline(false)
                ;
        
        // create the view for the simple list element display params
        View displayView = SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), null, container, params);
        // Each row is added before its separator, so every row, the last one included, is followed
        // by its own line.
        container.addView(displayView);
        
        // set an onclick if needed
        if (onClick != null) {
            // Only clickable rows get the light pressed background, so rows without a listener
            // look inert.
            AndroidUtils.setBackgroundDrawable(displayView, OLLRFBGDrawable.createSquareLightBgNoBorder(displayView));
            
            displayView.setOnClickListener(onClick);
        }
        
        // add separator line
        View separator = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, container, false);
        // The separator is inflated with attachToRoot false, which applies the container's layout
        // params but leaves the adding to this line. Each call therefore adds two children to the
        // container.
        container.addView(separator);
    }
    
    // //////////////////////////////////////////////////////////////////////////////
    // End of Utils
    // //////////////////////////////////////////////////////////////////////////////
}
