/*
 * Privacy settings page: it opens the blocked-users list and the password change page, opens the
 * school's privacy policy link, and closes the account. Closing takes a reason through a
 * confirmation dialog, asks a second time for users with a CC admin id, and then runs the delete
 * request inside a progress task. The static helpers build and bind the per-group
 * membership-visibility toggle through ToggleRows for use by other pages. Session and model
 * changes both call refreshUI.
 */
package com.jalladex.view.settings.pages;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.notifications.ToggleRows;
import app.action.MainController;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;

public class PrivacySettingsSubpage extends SubPage {

	PrivacySettingsSubpage(MainViewManager mainView){
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.PRIVACY_SETTINGS;
	}

	@Override
	public int getLayoutID(){
		return R.layout.subpage_user_profile_edit_privacy;
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.privacy;
	}
	
	@Override
	public void initComponents(View view){
		view.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new ActionClickListener(OLLAAppAction.BLOCKED_USERS_BUTTON){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				openBlockedUsers();
				onCompleteCallback.complete();
			}
		});
		User user = controller.getUserController().getCurrentUser();
		// The change-password row is hidden when there is no user or when the server lists
		// "password" as read-only; only otherwise does it get a click handler.
		if(user == null || user.read_only_fields.contains("password")){
			view.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_container).setVisibility(View.GONE);
		}
		else{
			view.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_option).setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_PASSWORD_BUTTON){
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
					mainView.showPage(new ChangePasswordPage(mainView));
					onCompleteCallback.complete();
				}
			});
		}
		view.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new ActionClickListener(OLLAAppAction.PRIVACY_POLICY_BUTTON){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				// The click is reported complete before the link is opened. Any failure while
				// reading the client or opening the URL is only logged, and a null client opens
				// nothing.
				onCompleteCallback.complete();
				try{
					Client client = controller.getDataSource().getSchoolSession().getClient();
					if(client != null){
						controller.openExternalUrl(client.privacy_policy_url);
					}
				}
				catch (Throwable t){
					t.printStackTrace();
				}
			}
		});

		view.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new ActionClickListener(OLLAAppAction.CLOSE_ACCOUNT_BUTTON){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onCompleteCallback){
				closeAccount();
				onCompleteCallback.complete();
			}
		});
		// the layout's groups visibility switch is wired by D's page only
		view.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview).setVisibility(View.GONE);
		
		addSessionManagerListener(new SessionManagerListener(){
			@Override
			public void onUserUpdated(){
				refreshUI();
			}
			
			@Override
			public void onSessionChanged(boolean userChanged){
				refreshUI();
			}
		});
		
		addModelListener(new ModelListener(){
			@Override
			public void onModelUpdated(){
				refreshUI();
			}
		});

		refreshUI();
	}
	
	private void openBlockedUsers(){
		parent.pushPage(new BlockListPage(mainView));
	}
	
	/**
	 * Without a current user, the close-account button does nothing.
	 */
	private void closeAccount(){
		User user = controller.getUserController().getCurrentUser();
		if(user == null){
			return;
		}
		confirmCloseAccount(user);
	}
	
	private void confirmCloseAccount(@NonNull final User user){
		ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getActivity());
		builder.setTitle(R.string.close_account);
		builder.setMessage(R.string.account_close_confirmation);
		builder.setInputHint(R.string.reason_for_closing);
		builder.setPositiveButton(R.string.yes);
		builder.setNegativeButton(R.string.no);
		builder.setInputCallback(new ResultCallback<String>(){
			@Override
			public void result(@Nullable String input){
				// A null input ends the flow without any request. Any non-null text, including an
				// empty one, is sent as the reason.
				if(input == null) return;
				
				requestCloseAccount(user, input);
			}
		});
		ViewUtils.showDialog(builder);
	}
	
	/**
	 * Users without a CC admin id are deleted straight away with the cascade flag false. Users who
	 * have one must confirm a second dialog, and only its positive button deletes, with the flag
	 * true.
	 */
	private void requestCloseAccount(@NonNull final User user, final String reason){
		if(!user.hasCCAdminId()){
			deleteAccount(reason, false);
			return;
		}
		
		ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getActivity());
		builder.setTitle(R.string.close_account);
		builder.setMessage(R.string.account_close_confirmation_cascade);
		builder.setPositiveButton(R.string.yes);
		builder.setNegativeButton(R.string.no);
		builder.setPositiveAction(new Runnable(){
			@Override
			public void run(){
				deleteAccount(reason, true);
			}
		});
		ViewUtils.showDialog(builder);
	}
	
	/**
	 * Returns a change listener for a group's visibility switch. ToggleRows receives the view, the
	 * group and the handler below, and records the GROUP_PRIVACY_TOGGLE action.
	 */
	public static CheckedChangeListener createPrivacyToggle(MainController controller, OnOffOptionView view, @NonNull SocialGroup group){
		return ToggleRows.createToggleTask(controller, OLLAAppAction.GROUP_PRIVACY_TOGGLE, view, group, createPrivacyCallback(controller, group));
	}
	
	private static ToggleRows.ToggleHandler<SocialGroup> createPrivacyCallback(final MainController controller, final SocialGroup socialGroup){
		return new ToggleRows.ToggleHandler<SocialGroup>(){
			@Override
			public void applyToggle(int id, boolean newToggleVal, final ResultCallback<SocialGroup> onCompleteCallback){
				controller.getAccountController().updateSocialGroupMembershipVisibility(id, newToggleVal, new PutRequestCallBack<SocialGroup>(){
					@Override
					protected void requestResult(SocialGroup result){
						if(result != null){ //copy the returned visibility into the given group
							socialGroup.is_membership_visible = result.is_membership_visible;
						}
						onCompleteCallback.result(result);
					}
				});
			}

			@Override
			public int getRowId(@NonNull SocialGroup object){
				// Rows are keyed by the group's id, and the toggle state is its
				// is_membership_visible flag.
				return object.id;
			}

			@Override
			public boolean isToggledFor(@NonNull SocialGroup object){
				return object.is_membership_visible;
			}
		};
	}
	
	/**
	 * Sets the switch from the group's current flag.
	 */
	public static void bindPrivacyToggle(SocialGroup group, OnOffOptionView view){
		view.setChecked(group.is_membership_visible);
	}
	
	/**
	 * On success the activity UI is reset before the "account closed" message is shown. On failure
	 * a generic API error dialog is shown instead.
	 */
	private void deleteAccount(final String reason, final boolean hasConfirmedInCascade){
		final MainActivity activity = controller.getActivity();
		final DeleteRequestCallBack<User> deleteCallback = new DeleteRequestCallBack<User>(){
			@Override
			public void requestResult(boolean success){
				ViewUtils.DialogBuilder dialog;
				if(success){
					activity.resetUi();
					dialog = new ViewUtils.DialogBuilder(activity).setMessage(R.string.account_closed);
				}
				else{
					dialog = new ViewUtils.DialogBuilder(activity).setTitle(R.string.generic_api_failure_title).setMessage(R.string.generic_api_failure_message);
				}
				ViewUtils.showDialog(dialog);
			}
		};
		controller.postTask(new MainController.ProgressTask().setTitleResId(R.string.please_wait).setMessageResId(R.string.closing_account)
				.setRunnable(new Runnable(){
					@Override
					public void run(){
						controller.getAccountController().deleteCurrentUser(reason, hasConfirmedInCascade, deleteCallback);
						// The runnable starts the delete and then waits on the same callback
						// before returning, so the progress task lasts for the whole request
						// rather than only its sending.
						deleteCallback.waitForRequestCompletion();
					}
				}));
	}

}
