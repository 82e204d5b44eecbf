/*
 * Shows another user's profile inside a chat subpage and runs the friendship actions for it.
 * updateFromUser copies the friendship flags from host.user into fields, and buildOptions then
 * redraws the footer from those fields. Each network callback (accept, decline, unfriend, add
 * friend) changes the flags and calls refreshOptionsOnUiThread, which runs buildOptions again on
 * the UI thread. buildOptions checks isFriend first, then the two in-progress flags, then the
 * pending-request flags, so a request that is out shows a disabled or "working" state. The
 * overflow menu offers block/unblock and report, each behind a confirmation dialog.
 */
package com.jalladex.view.chat;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.d.personal.ProfileDisplayController;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBLeftNeutralColorIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * Chat - Other user profile subpage
 *
 */
public class OtherUserProfileSubpage extends UserSubpage {

    /**
     * Header views filled by ProfileDisplayController.updateProfile on every updateFromUser call.
     */
    private ProfileDisplayController.ProfileViews headerView;
    /**
     * Footer block holding the accept/decline pair; buildOptions shows it only in the
     * responseInProgress and hasPendingRequestReceived branches.
     */
    private View receiveRequestContainer;
    private View acceptButton;
    private View declineButton;
    /**
     * Holds the status row and the optional message row; buildOptions empties it before refilling
     * it, so rows never pile up across refreshes.
     */
    private LinearLayout otherOptionsContainer;
    /**
     * Both pending flags are first copied from the user in updateFromUser and later changed by
     * request callbacks.
     */
    private boolean hasPendingRequestReceived;
    private boolean hasPendingRequestSent;

    /**
     * Stays null until updateFromUser sees a non-null user, and buildOptions draws nothing while
     * it is null. The unfriend, add-friend and message listeners send this id, not host.user.id.
     */
    @Nullable
    private Integer userId = null;
    private boolean isFriend = false;
    /**
     * True while an unfriend or add-friend call is out; it makes buildOptions show the "working"
     * row and makes the add-friend listener ignore further taps.
     */
    private boolean requestInProgress = false;
    /**
     * True while an accept or decline call is out; it keeps the accept/decline pair visible but
     * disabled, so it cannot be sent twice.
     */
    private boolean responseInProgress = false;

    OtherUserProfileSubpage(MainController controller, MainViewManager mainViewManager, SubpageHost subPage) {
        super(controller, mainViewManager, subPage);
    }

    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_PROFILE;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_profile;
    }

    @Override
    public int getTitleResId() {
        return R.string.profile;
    }

    @Override
    public void initViews(View mainView) {
        // Binds the profile header views from the inflated page so updateFromUser can fill them
        // later.
        headerView = new ProfileDisplayController.ProfileViews(mainView);

        receiveRequestContainer = mainView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
        acceptButton = mainView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
        declineButton = mainView.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
        // Cast to LinearLayout because addOptionRow appends rows and separators to it.
        otherOptionsContainer = (LinearLayout) mainView.findViewById(R.id.component_other_profile_footer_other_options_container);

        // Accept asks for confirmation, then sends the response with true and sets isFriend only
        // on a true result.
        acceptButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ACCEPT) {
            @Override
            public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                // Reads host.user when the button is tapped, so the latest loaded user is used;
                // nothing happens if none is loaded.
                final User user = host.user;
                if (user == null)
                    return;

                ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                        .setMessage(R.string.confirm_request_question)
                        .setNegativeButton(R.string.cancel)
                        .setPositiveButton(R.string.yes)
                        .setPositiveAction(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the call so the refresh disables both buttons while
                                // the response is pending.
                                responseInProgress = true;
                                refreshOptionsOnUiThread();
                                FriendRequestActions.respondToRequest(controller, user.id, true, new ResultCallback2<Boolean>() {
                                    @Override
                                    public void result(@NonNull Boolean accepted) {
                                        // isFriend is only set when the server confirms acceptance.
                                        // Otherwise the enabled accept/decline pair reappears.
                                        responseInProgress = false;
                                        if (Boolean.TRUE.equals(accepted))
                                            isFriend = true;
                                        refreshOptionsOnUiThread();
                                    }
                                });
                            }
                        }));
                // Runs as soon as the dialog is shown, not after the user confirms or the request
                // finishes.
                clickCallback.complete();
            }
        });

        // Decline mirrors accept but sends false, and a true result clears the received-request
        // flag instead of setting isFriend.
        declineButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DECLINE) {
            @Override
            public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                final User user = host.user;
                if (user == null)
                    return;

                ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                        .setMessage(R.string.decline_request_question)
                        .setNegativeButton(R.string.cancel)
                        .setPositiveButton(R.string.yes)
                        .setPositiveAction(new Runnable() {
                            @Override
                            public void run() {
                                responseInProgress = true;
                                refreshOptionsOnUiThread();
                                FriendRequestActions.respondToRequest(controller, user.id, false, new ResultCallback2<Boolean>() {
                                    @Override
                                    public void result(@NonNull Boolean accepted) {
                                        responseInProgress = false;
                                        // Here a true result means the decline went through. The
                                        // footer then falls through to the sent-request row or the
                                        // add-friend row; on false the enabled pair comes back.
                                        if (Boolean.TRUE.equals(accepted))
                                            hasPendingRequestReceived = false;
                                        refreshOptionsOnUiThread();
                                    }
                                });
                            }
                        }));
                clickCallback.complete();
            }
        });
    }

    @Override
    public void updateFromUser() {
        final User user = host.user;
        // Called before the null check, so the header is updated even when there is no user.
        ProfileDisplayController.updateProfile(controller, headerView, user, true);
        if (user == null)
            return;

        userId = user.id;
        // Boolean.TRUE.equals treats a null flag as false; for example, a null is_friend gives
        // isFriend false.
        isFriend = Boolean.TRUE.equals(user.is_friend);
        hasPendingRequestReceived = Boolean.TRUE.equals(user.pending_friend_request_received);
        hasPendingRequestSent = Boolean.TRUE.equals(user.pending_friend_request_sent);

        buildOptions();
    }

    private void refreshOptionsOnUiThread() {
        // Callbacks may arrive off the main thread; runOnUiThread runs the rebuild at once on the
        // UI thread, or posts it there from another thread.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildOptions();
            }
        });
    }

    private void buildOptions() {
        // Guards against drawing rows before any user has been loaded.
        if (userId == null)
            return;

        otherOptionsContainer.removeAllViews();
        // Only one branch runs. For example, a user with a received request and no call in flight
        // reaches the hasPendingRequestReceived branch and gets the enabled pair with no status
        // row.
        if (isFriend) {
            receiveRequestContainer.setVisibility(View.GONE);
            // The "Friends" row opens an unfriend confirmation when tapped.
            addOptionRow(otherOptionsContainer, R.string.friends, R.drawable.ic_check, new ActionClickListener(OLLAAppAction.OPEN_REMOVE_FRIEND_DIALOG) {
                @Override
                public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                    final User user = host.user;
                    if (user == null)
                        return;

                    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                            .setMessage(controller.getActivity().getString(R.string.unfriend_x_question, user.username))
                            .setPositiveButton(controller.getActivity().getString(R.string.unfriend))
                            .setNegativeButton(controller.getActivity().getString(R.string.cancel))
                            .setPositiveAction(new Runnable() {
                                @Override
                                public void run() {
                                    requestInProgress = true;
                                    refreshOptionsOnUiThread();
                                    // A non-null returned user counts as success; a null leaves
                                    // isFriend unchanged.
                                    controller.getAccountController().unfriendUser(userId, new PutRequestCallBack<User>() {
                                        @Override
                                        protected void requestResult(@Nullable User u) {
                                            if (u != null)
                                                isFriend = false;
                                            requestInProgress = false;
                                            refreshOptionsOnUiThread();
                                        }
                                    });
                                }
                            }));

                    clickCallback.complete();
                }
            });
        }
        else if (responseInProgress) {
            // Accept and decline are disabled here but re-enabled by the hasPendingRequestReceived
            // branch once the response clears this flag.
            receiveRequestContainer.setVisibility(View.VISIBLE);
            acceptButton.setEnabled(false);
            declineButton.setEnabled(false);
        }
        else if (requestInProgress) {
            receiveRequestContainer.setVisibility(View.GONE);
            // The "working" row gets a null listener, so tapping it does nothing.
            addOptionRow(otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
        }
        else if (hasPendingRequestReceived) {
            receiveRequestContainer.setVisibility(View.VISIBLE);
            acceptButton.setEnabled(true);
            declineButton.setEnabled(true);
        }
        else if (hasPendingRequestSent) {
            receiveRequestContainer.setVisibility(View.GONE);
            addOptionRow(otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
        }
        else {
            receiveRequestContainer.setVisibility(View.GONE);
            ActionClickListener addFriendListener = new ActionClickListener(OLLAAppAction.ADD_FRIEND) {
                @Override
                public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                    // Ignores taps on a stale add-friend row while a request is already out.
                    if (requestInProgress)
                        return;

                    requestInProgress = true;
                    refreshOptionsOnUiThread();
                    controller.getAccountController().createFriendRequest(userId, new PostRequestCallBack<FriendRequest>() {
                        @Override
                        protected void requestResult(@Nullable FriendRequest friendRequest, int responseCode, String errorMessage) {
                            requestInProgress = false;
                            if (friendRequest == null) {
                                // A 403 shows the blocked-user dialog. Any other failure shows
                                // nothing and, since hasPendingRequestSent is unchanged, the
                                // add-friend row is drawn again.
                                if (responseCode == 403) {
                                    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                                            .setTitle(R.string.error)
                                            .setMessage(R.string.user_is_blocked_cannot_send_request));
                                }
                            }
                            else
                                hasPendingRequestSent = true;

                            refreshOptionsOnUiThread();
                        }
                    });
                    clickCallback.complete();
                }
            };
            addOptionRow(otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, addFriendListener);
        }
        // The message row is appended after whichever status row was drawn, and only when the
        // school session has social features enabled.
        if (controller.getDataSource().getSchoolSession().isSocialEnabled()) {
            ActionClickListener onClickListener = new ActionClickListener(OLLAAppAction.OPEN_OTHER_USER_CHAT) {
                @Override
                public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
                    CommunityPermissions.openUserProfileWithSource(viewManager, userId, 1);
                    clickCallback.complete();
                }
            };

            addOptionRow(otherOptionsContainer, R.string.message, R.drawable.ic_all, onClickListener);
        }
    }

    @Override
    protected void showOverflowMenu(@NonNull final User user, @NonNull ClickCallback clickCallback) {
        // The dialog lists the block option first and the report option second, in the order they
        // are added.
        ViewUtils.ChoiceDialogBuilder cdb = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT);

        addBlockOption(user, cdb);
        addReportOption(user, cdb);

        ViewUtils.showChoiceDialog(cdb);

        clickCallback.complete();
    }

    private void addBlockOption(@NonNull final User user, ViewUtils.ChoiceDialogBuilder cdb) {
        // Anything but an explicit FALSE counts as blocked; for example, a null is_blocked gives
        // isBlocked true and the "unblock this user" label.
        final boolean isBlocked = !Boolean.FALSE.equals(user.is_blocked);
        cdb.addOption(OLLAAppAction.DIALOG_OPTION_BLOCK)
                .setText(isBlocked ? R.string.unblock_this_user : R.string.block_this_user)
                .setStyle(ViewUtils.ButtonStyles.LIGHT_NO_BORDERS)
                .setAction(new Runnable() {
                    @Override
                    public void run() {
                        // isBlocked is captured when the menu is built, so the confirmation and
                        // request use the state shown in the menu, not a fresh read.
                        confirmBlockToggle(user, isBlocked);
                    }
                });
    }

    private void addReportOption(@NonNull final User user, ViewUtils.ChoiceDialogBuilder cdb) {
        cdb.addOption(OLLAAppAction.DIALOG_OPTION_REPORT)
                .setText(R.string.report_this_user)
                .setStyle(ViewUtils.ButtonStyles.LIGHT_NO_BORDERS)
                .setId(user.id)
                .setAction(new Runnable() {
                    @Override
                    public void run() {
                        confirmReportUser(user);
                    }
                });
    }

    /**
     * Each call appends two views, the row and then a separator, so two rows leave four children
     * in the container.
     */
    private void addOptionRow(LinearLayout container, int titleResId, int iconResId, @Nullable ActionClickListener onClickListener) {
        UIBLeftNeutralColorIconRowItem.Params row = (UIBLeftNeutralColorIconRowItem.Params) new UIBLeftNeutralColorIconRowItem.Params(controller.getActivity())
                .setIconImageResId(iconResId)
                .setTitle(titleResId)
                .setOnClickListener(onClickListener);
        container.addView(UIBlocksContainer.createUIBlock(controller.getActivity(), row).getInflatedView());
        container.addView(UIBlocksContainer.createUIBlock(
                controller.getActivity(), new UIBHorizontalSeparator.Params(controller.getActivity())).getInflatedView());
    }

    private void confirmBlockToggle(@NonNull final User user, final boolean isBlocked) {
        // The message, button text and later request all follow isBlocked: unblock wording and
        // unblockUser when true, block wording and blockUser when false.
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                .setMessage(controller.getActivity().getString(isBlocked ? R.string.unblock_x_question : R.string.block_x_question, user.username))
                .setPositiveButton(controller.getActivity().getString(isBlocked ? R.string.unblock : R.string.block))
                .setNegativeButton(controller.getActivity().getString(R.string.cancel))
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        blockOrUnblockUser(user, isBlocked);
                    }
                }));
    }

    private void blockOrUnblockUser(@NonNull final User user, final boolean isBlocked) {
        // On success the wait view is not hidden in the callback. The page relies on the refresh
        // or the close that follows.
        host.setWaitViewVisible(true);

        PutRequestCallBack<User> putRequestCallBack = new PutRequestCallBack<User>() {
            @Override
            public void requestResult(User responseUser, int responseCode, String errorMessage) { // a null result means the request failed
                // On failure the wait view is hidden and a title-only error dialog is shown; no
                // state is changed.
                if (responseUser == null) {
                    host.setWaitViewVisible(false);
                    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                            .setTitle(R.string.error));
                    return;
                }
                if (isBlocked) // we were trying to unblock the user: so reload current page
                    host.refreshUI();
                else { // we were trying to block a user: so show message
                    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                            .setTitle(R.string.added_to_blocklist)
                            .setMessage(R.string.how_to_unblock_message));
                    host.closeSubPage();
                }
            }
        };
        // Both branches share one callback, which uses the same isBlocked value to pick refresh or
        // close.
        if (isBlocked)
            controller.getAccountController().unblockUser(user.id, putRequestCallBack);
        else
            controller.getAccountController().blockUser(user.id, putRequestCallBack);
    }

    private void confirmReportUser(@NonNull final User user) {

        ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                .setMessage(controller.getActivity().getString(R.string.report_user_x_question, user.username))
                .setPositiveButton(controller.getActivity().getString(R.string.report_action))
                .setNegativeButton(controller.getActivity().getString(R.string.cancel))
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        reportUser(user);
                    }
                }));
    }

    private void reportUser(@NonNull final User user) {
        // The task shows a "processing" message while its runnable executes; the runnable itself
        // only waits and then shows the confirmation.
        controller.postTask(new MainController.ProgressTask().setMessageResId(R.string.processing).setRunnable(new Runnable() {
            @Override
            public void run() {
                // Waits 300 ms before the confirmation dialog is shown.
                Utils.sleep(300L);

                String message = controller.getActivity().getString(R.string.report_user_x_confirmation, user.username);
                ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                        .setMessage(message));
            }
        }));
    }

}
