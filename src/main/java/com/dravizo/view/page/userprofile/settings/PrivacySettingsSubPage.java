/*
 * A privacy settings page with a group-membership visibility toggle and entries for blocked users,
 * password change, the privacy policy and account closure. refreshUIRun sets the toggle from the
 * current user while refreshingUI is raised, so the toggle's listener ignores that change. A user
 * toggle disables the switch, sends a PUT and asks for a refresh. Session and model listeners
 * re-run the refresh. The static helpers build per-group visibility toggles by reusing
 * NotificationSettingsSubPage's listener factory, with a requester that writes the server's answer
 * back into the given SocialGroup.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLController.BGTaskParams;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester;

public class PrivacySettingsSubPage extends AbstractSubPage {

    PrivacySettingsSubPage(MainView parent) {
        super(parent);
    }


    private OnOffOptionView groupsOnOffOptionView;

    /**
     * Raised only while refreshUIRun sets the switch, so the check listener can tell a
     * programmatic change from a user's tap.
     */
    private boolean refreshingUI = false;


    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_edit_privacy;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.privacy;
    }

    @Override
    public void initComponents(View arg_view) {
        this.groupsOnOffOptionView = arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);

        arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BLOCKED_USERS_BUTTON) {

            @Override
            public void onClickImpl(View arg_view, OLLAUIActionListenerCallback arg_callback) {
                actionClickBlockListOption();
                arg_callback.onUIActionCompleted();
            }

        });

        User u = this.controller.getSessionManager().getCurrentUser();
        // The password row is removed both when no user is signed in and when the server marks
        // "password" as read-only.
        if (u != null && !u.read_only_fields.contains("password")) {
            //Change password is allowed
            arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_PASSWORD_BUTTON) {

                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback arg_callback) {
                    PrivacySettingsSubPage.this.mainView.openPage(new ChangePasswordSubPage(PrivacySettingsSubPage.this.mainView));
                    arg_callback.onUIActionCompleted();
                }

            });
        }
        else {
            arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_container).setVisibility(View.GONE);
        }

        arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_POLICY_BUTTON) {

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback arg_callback) {
                // The action is reported done before the URL opens. Any failure in building or
                // opening the URL is printed and swallowed.
                arg_callback.onUIActionCompleted();
                try {
                    PrivacySettingsSubPage.this.controller.openUrlWithSystemDefault(OLLAppConstants.getPrivacyPolicyURL(PrivacySettingsSubPage.this.controller.getMainActivity()));
                } catch (Throwable arg_e) {
                    arg_e.printStackTrace();
                }
            }

        });

        arg_view.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLOSE_ACCOUNT_BUTTON) {

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback arg_callback) {
                PrivacySettingsSubPage.this.actionClickCloseAccountOption();
                arg_callback.onUIActionCompleted();
            }

        });


        // Any change in modification state redraws, which disables the toggle while a change is in
        // flight and re-enables it afterwards.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void currentUserModificationOnGoing(boolean _onGoing) {
                PrivacySettingsSubPage.this.refreshUI();
            }

            @Override
            public void currentUserChanged() {
                PrivacySettingsSubPage.this.refreshUI();
            }

        });

        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void socialGroupsListChanged() {
                PrivacySettingsSubPage.this.refreshUI();
            }

        });

        this.refreshUI();

        // Attached after the first refresh request. Changes made while refreshingUI is set are
        // dropped by the check below.
        this.groupsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_GROUPS_TOGGLE) {

            @Override
            protected void onCheckedChangedImpl(CompoundButton arg_buttonView, boolean isChecked, OLLAUIActionListenerCallback arg_callback) {

                if (PrivacySettingsSubPage.this.refreshingUI) {
                    return;
                }

                // The switch is disabled so repeated taps cannot stack requests. The refresh turns
                // it back on only when no user modification is running. The checked state is sent
                // as 1 or 0.
                PrivacySettingsSubPage.this.groupsOnOffOptionView.setEnabled(false);
                PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserMemberShipVisibility(isChecked? 1 : 0);
                arg_callback.onUIActionCompleted();
                PrivacySettingsSubPage.this.refreshUI();

            }

        });
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.PRIVACY_SETTINGS;
    }

    /**
     * Refresh UI
     */
    @Override
    protected void refreshUIRun() {

        super.refreshUIRun();

        this.refreshingUI = true;


        User user = this.controller.getSessionManager().getCurrentUser();
        // A missing user or a running modification keeps the switch disabled and leaves the wait
        // view as it is.
        if (user == null || this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
            this.groupsOnOffOptionView.setEnabled(false);
        }
        else {
            // A null visibility value is shown as visible.
            this.groupsOnOffOptionView.setChecked(user.is_membership_visible == null || user.is_membership_visible);
            this.groupsOnOffOptionView.setEnabled(true);
            this.setWaitViewVisible(false);
        }

        this.refreshingUI = false;
    }


    /**
     * Actions
     */
    private void actionClickBlockListOption() {
        this.parent.openPage(new BlockListSubPage(this.mainView));
    }

    /**
     * Confirmation dialog with a text input for the reason. Only a non-null answer starts the
     * background delete.
     */
    private void actionClickCloseAccountOption() {

        final MainActivity activity = this.controller.getMainActivity();
        OLLDialogParams args = new OLLDialogParams(activity);
        args.setTitle(R.string.close_account);
        args.setMessage(R.string.account_close_confirmation);
        args.setInputTextHint(R.string.reason_for_closing);
        args.setYesOptionText(R.string.yes);
        args.setCancelOptionText(R.string.no);
        args.setOutputTextCallback(new Callback<String>() {

            @Override
            public void result(@Nullable final String _result) {
                if (_result == null) {
                    return; //User cancelled
                }

                final DeleteRequestCallBack<User> deleteRequestCallBack = new DeleteRequestCallBack<User>() {

                    @Override
                    public void requestResult(boolean success) {
                        // On success the app logs out first and then reports the closure. A failed
                        // delete shows nothing.
                        if (success) {
                            activity.actionLogout();
                            AndroidUtils.showOLLDialog(new OLLDialogParams(activity).setMessage(R.string.account_closed));
                        }
                    }

                };

                //Run this in background with a loading dialog
                PrivacySettingsSubPage.this.controller.runTaskInBackgroundWithWaitDialog(new BGTaskParams()
                    .setTitleTextResId(R.string.please_wait)
                    .setMessageTextResId(R.string.closing_account)
                    .setTaskRunnable(new Runnable() {

                        @Override
                        public void run() {
                            PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().deleteCurrentUserAccount(_result, deleteRequestCallBack);
                            // Blocks the background task until the delete callback fires, so the
                            // wait dialog stays up for the whole request.
                            deleteRequestCallBack.waitForRequestCompletion();
                        }

                    })
                );
            }
        });
        AndroidUtils.showOLLDialog(args);
    }



    /**
     * Builds a toggle listener for one group's membership visibility, logged as
     * GROUP_PRIVACY_TOGGLE.
     */
    public static OLLAOnCheckListener createOnCheckedChangedListener(final OLLController _controller, final OnOffOptionView _onOffOptionView, @NonNull final SocialGroup _socialGroup) {
        return NotificationSettingsSubPage.createOnCheckedChangedListener(_controller, OLLAAppAction.GROUP_PRIVACY_TOGGLE, _onOffOptionView, _socialGroup, createRequester(_controller, _socialGroup));
    }

    private static OnOffSettingPutRequester createRequester(final OLLController _controller, final SocialGroup _socialGroup) {
        return new OnOffSettingPutRequester<SocialGroup>() {

            @Override
            public void executeRequest(int _resourceId, boolean _isChecked, final Callback<SocialGroup> _callback) {
                _controller.getWebserviceAPISubController().putSocialGroupMembershipVisibility(_resourceId, _isChecked, new PutRequestCallBack<SocialGroup>() {

                    @Override
                    protected void requestResult(SocialGroup _result) {
                        // Copies the server's value into the shared SocialGroup so later calls to
                        // initSocialGroupSettingView show it. A null result leaves the group
                        // unchanged and is passed on as null.
                        if (_result != null) {
                            _socialGroup.is_membership_visible = _result.is_membership_visible;
                        }
                        _callback.result(_result);
                    }

                });
            }

            @Override
            public int getId(@NonNull SocialGroup _result) {
                return _result.id;
            }

            @Override
            public boolean isChecked(@NonNull SocialGroup _result) {
                return _result.is_membership_visible;
            }

        };
    }

    /**
     * Sets the switch from the group's stored visibility, which createRequester keeps updated
     * after each successful PUT.
     */
    public static void initSocialGroupSettingView(SocialGroup _socialGroup, OnOffOptionView _onOffOptionView) {
        _onOffOptionView.setChecked(_socialGroup.is_membership_visible);
    }
}
