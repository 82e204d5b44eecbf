/*
 * Builds the notification settings screen for the signed-in user. It copies the user's flags onto
 * on/off switches and gives each switch a listener that sends the new value to the web service,
 * then sets the switch from the server's reply. The static factories are shared with other sub
 * pages: a requester object for each kind of target (user preference, post category, social group)
 * supplies the id, the request and how to read the flag. The generic listener runs the request,
 * ignores further toggles while it is in flight and runs follow-up runnables on the UI thread. The
 * app-wide switch shows or hides the container of per-app settings, and the email switch is
 * disabled while the session manager reports a user modification in progress.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class NotificationSettingsSubPage extends AbstractSubPage {

	/**
	 * Views kept as fields are read again later, by refreshUIRun, the visibility helpers or
	 * listeners; views needed only during setup stay local in initComponents.
	 */
	private OnOffOptionView chatNotificationsOnOffOptionView;
	private OnOffOptionView appWideNotificationsOnOffOptionView;
	
	private OnOffOptionView emailNotificationsOnOffOptionView;
	private View campusFeedNotificationsButton;
	private View groupsFeedNotificationsButton;
	
	/**
	 * Shown only while the app-wide switch is checked; adjustCheckboxesVisibility sets this after
	 * setup and after each app-wide reply.
	 */
	private View appNotificationsContainer;
	
	
	public NotificationSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_notification_settings;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATIONS_SETTINGS;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initComponents(View rootView) {
		this.appWideNotificationsOnOffOptionView = rootView.findViewById(R.id.subpage_user_profile_notification_settings_app_wide_notifications_onoffsettingsview);
		this.appNotificationsContainer = rootView.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container);
		View advancedSettingsButton = rootView.findViewById(R.id.subpage_user_profile_notification_advanced_settings);
		this.campusFeedNotificationsButton = rootView.findViewById(R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button);
		this.groupsFeedNotificationsButton = rootView.findViewById(R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button);
		this.chatNotificationsOnOffOptionView = rootView.findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		OnOffOptionView campusAnnouncementsOnOffOptionView = rootView.findViewById(R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview);
		this.emailNotificationsOnOffOptionView = rootView.findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);

		
		// The email switch's enabled state follows the session manager's modification flag, so it
		// is re-evaluated each time that flag changes.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void currentUserModificationOnGoing(boolean ongoing) {
				NotificationSettingsSubPage.this.setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
			}
			
		});
		// Applies the current state once at setup, because the session listener only fires on
		// later changes.
		this.setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
		

		
		// Setting the listeners
		this.campusFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_FEED_NOTIFICATION_SETTINGS) {
			
			@Override
			public void onClickImpl(View button, OLLAUIActionListenerCallback callback) {
				// Opening the child page is the whole action, so completion is reported right
				// after the call.
				NotificationSettingsSubPage.this.openPage(new NotificationTreeCampusFeedSettingsSubPage(mainView));
				callback.onUIActionCompleted();
			}
			
		});
		
		
		this.groupsFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GROUP_FEED_NOTIFICATION_SETTINGS) {
			
			@Override
			public void onClickImpl(View button, OLLAUIActionListenerCallback callback) {
				NotificationSettingsSubPage.this.openPage(new NotificationTreeSocialGroupsSettingsSubPage(mainView));
				callback.onUIActionCompleted();
			}
			
		});		
		advancedSettingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_ADVANCED_SETTINGS) {
			
			@Override
			public void onClickImpl(View button, OLLAUIActionListenerCallback callback) {
				// Each press creates a new advanced settings page instance.
				NotificationSettingsSubPage.this.openPage(new NotificationAdvancedSettingsSubPage(mainView));
				callback.onUIActionCompleted();
			}
			
		});
		
		
		// Initializing button states depending on User
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		// With no signed-in user the switches keep their layout defaults and get no listeners;
		// viewAdded then closes this page, and refreshUIRun hides several entries.
		if (currentUser == null) {
			return;
		}

		
		// The stored value is applied before the listener is attached, so setting the initial
		// state cannot start a web request.
		this.chatNotificationsOnOffOptionView.setChecked(currentUser.chat_notify);
		this.chatNotificationsOnOffOptionView.setOnCheckedChangeListener(
				NotificationSettingsSubPage.this.createOnCheckedChangedListener(this.controller, this.chatNotificationsOnOffOptionView, OLLAAppAction.NOTIFICATION_SETTINGS_CHAT_CHECK, currentUser, UserNotificationPreferenceType.CHAT)
		);
		
		// The announcements switch is only wired here and never touched again, so it is not kept
		// in a field.
		campusAnnouncementsOnOffOptionView.setChecked(currentUser.announcement_notify);
		campusAnnouncementsOnOffOptionView.setOnCheckedChangeListener(
				NotificationSettingsSubPage.this.createOnCheckedChangedListener(this.controller, campusAnnouncementsOnOffOptionView, OLLAAppAction.NOTIFICATION_SETTINGS_ANNOUNCEMENT_CHECK, currentUser, UserNotificationPreferenceType.ANNOUNCEMENTS)
		);
		
		this.emailNotificationsOnOffOptionView.setChecked(currentUser.receive_app_social_emails);
		this.emailNotificationsOnOffOptionView.setOnCheckedChangeListener(
				NotificationSettingsSubPage.this.createOnCheckedChangedListener(this.controller, this.emailNotificationsOnOffOptionView, OLLAAppAction.NOTIFICATION_SETTINGS_EMAIL_CHECK, currentUser, UserNotificationPreferenceType.SOCIAL_EMAILS)
		);	
		
		// Unlike the other switches, the app-wide switch passes a runnable, so the per-app
		// container is re-shown or hidden after each server reply, including a failed one.
		this.appWideNotificationsOnOffOptionView.setChecked(currentUser.global_notify);
		this.appWideNotificationsOnOffOptionView.setOnCheckedChangeListener(
				NotificationSettingsSubPage.this.createOnCheckedChangedListener(this.controller, this.appWideNotificationsOnOffOptionView, OLLAAppAction.NOTIFICATION_SETTINGS_APP_WIDE_CHECK, currentUser, UserNotificationPreferenceType.GLOBAL, new Runnable() {
					@Override
					public void run() {
						NotificationSettingsSubPage.this.adjustCheckboxesVisibility();
					}
				})
		);
		
		// Sets the container's initial visibility from the value just applied, since no reply has
		// arrived yet.
		this.adjustCheckboxesVisibility();		
		
	}
	
	/**
	 * Adjust the visibility of checkboxes views
	 */
	private void adjustCheckboxesVisibility() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// GONE removes the container from layout entirely, so the settings below it move
				// up when app-wide notifications are off.
				NotificationSettingsSubPage.this.appNotificationsContainer.setVisibility(NotificationSettingsSubPage.this.appWideNotificationsOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
			}
			
		});
	}
	
	/**
	 * Chooses which User flag a user-level requester reads and writes and which web service call
	 * it makes.
	 */
	public enum UserNotificationPreferenceType {
		GLOBAL,
		CAMPUS_WALL,
		GROUPS_WALL,
		CHAT,
		ANNOUNCEMENTS,
		SOCIAL_EMAILS;
	}
	
	/**
	 * Builds the listener for one user-level preference by pairing the switch with a requester for
	 * the given type. The optional runnables run on the UI thread after every reply, whether it
	 * succeeded or not.
	 */
	static OLLAOnCheckListener createOnCheckedChangedListener(@NonNull OLLController controller, @NonNull final OnOffOptionView onOffSettingView, @NonNull OLLAAppAction appAction, @NonNull final User currentUser, @NonNull final UserNotificationPreferenceType notificationType, @NonNull Runnable... onWebServiceActionCompletedRunnables) {
		return NotificationSettingsSubPage.createOnCheckedChangedListener(
				controller,
				appAction,
				onOffSettingView,
				currentUser,
				NotificationSettingsSubPage.createRequester(controller, currentUser, notificationType),
				onWebServiceActionCompletedRunnables
		);
	}
	
	/**
	 * Listener for a social group's subscription switch, with a fixed analytics action and no
	 * follow-up runnables.
	 */
	public static OLLAOnCheckListener createOnCheckedChangedListener(@NonNull OLLController controller, final OnOffOptionView onOffSettingView, @NonNull final SocialGroup socialGroup) {
		return NotificationSettingsSubPage.createOnCheckedChangedListener(
				controller,
				OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUP_SUBSCRIBE_CHECK,
				onOffSettingView,
				socialGroup,
				NotificationSettingsSubPage.createRequester(controller, socialGroup)
		);
	}
	
	/**
	 * Listener for a campus feed category switch, with a fixed analytics action and no follow-up
	 * runnables.
	 */
	static OLLAOnCheckListener createOnCheckedChangedListener(@NonNull OLLController controller, final OnOffOptionView onOffSettingView, @NonNull final SocialPostCategory socialPostCategory) {
		return NotificationSettingsSubPage.createOnCheckedChangedListener(
				controller,
				OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHANNEL_SUBSCRIBE_CHECK,
				onOffSettingView,
				socialPostCategory,
				NotificationSettingsSubPage.createRequester(controller, socialPostCategory)
		);
	}	
	
	/**
	 * Abstract class for requester classes
	 */
	public static abstract class OnOffSettingPutRequester<T> {
		/**
		 * Implementations send the new state for the object with this id and must call
		 * setStateCallback.result with the server's copy, or with null on failure. The generic
		 * listener re-enables its switch only from that callback, so a missing call leaves the
		 * switch disabled.
		 */
		abstract public void executeRequest(int id, boolean checked, Callback<T> setStateCallback);
		abstract public int getId(@NonNull T t);
		/**
		 * Reads the flag that the switch mirrors, from either the local object or a server reply.
		 */
		abstract public boolean isChecked(@NonNull T t);
	}
	
	/**
	 * Requester for one flag of the current user. The id argument is not passed to these put
	 * calls, because each endpoint acts on the current user.
	 */
	private static OnOffSettingPutRequester<User> createRequester(OLLController controller, User currentUser, UserNotificationPreferenceType notificationType) {
		return new OnOffSettingPutRequester<User>() {

			@Override
			public void executeRequest(int id, boolean checked, Callback<User> setStateCallback) {
				PutRequestCallBack<User> putRequestCallBack = new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User user) {
						// On a reply, only the flag matching this type is copied into the shared
						// currentUser object, so the user's other flags keep their local values.
						if (user != null) {
							if (notificationType == UserNotificationPreferenceType.GLOBAL) {
								currentUser.global_notify = user.global_notify;
							} else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
								currentUser.campus_wall_notify = user.campus_wall_notify;
							} else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
								currentUser.group_wall_notify = user.group_wall_notify;
							} else if (notificationType == UserNotificationPreferenceType.CHAT) {
								currentUser.chat_notify = user.chat_notify;
							} else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
								currentUser.announcement_notify = user.announcement_notify;
							} else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
								currentUser.receive_app_social_emails = user.receive_app_social_emails;
							}
						}
						// Called even when the reply is null, so the listener can restore the
						// switch and re-enable it.
						setStateCallback.result(user);
					}
				};

				// Each preference type has its own endpoint; the chosen call receives only the new
				// boolean and the callback.
				if (notificationType == UserNotificationPreferenceType.GLOBAL) {
					controller.getWebserviceAPISubController().putCurrentUserNotifPrefGlobal(checked, putRequestCallBack);
				} else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
					controller.getWebserviceAPISubController().putCurrentUserNotifPrefCampusWall(checked, putRequestCallBack);
				} else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
					controller.getWebserviceAPISubController().putCurrentUserNotifPrefGroupWall(checked, putRequestCallBack);
				} else if (notificationType == UserNotificationPreferenceType.CHAT) {
					controller.getWebserviceAPISubController().putCurrentUserNotifPrefChat(checked, putRequestCallBack);
				} else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
					controller.getWebserviceAPISubController().putCurrentUserNotifPrefAnnouncements(checked, putRequestCallBack);
				} else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
					controller.getWebserviceAPISubController().putCurrentUserReceiveSocialEmails(checked, putRequestCallBack);
				}
			}

			@Override
			public int getId(@NonNull User t) {
				return t.id;
			}

			@Override
			public boolean isChecked(@NonNull User t) {
				if (notificationType == UserNotificationPreferenceType.GLOBAL) {
					return t.global_notify;
				} else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
					return t.campus_wall_notify;
				} else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
					return t.group_wall_notify;
				} else if (notificationType == UserNotificationPreferenceType.CHAT) {
					return t.chat_notify;
				} else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
					return t.announcement_notify;
				} else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
					return t.receive_app_social_emails;
				}
				// Reached only when notificationType is null, since every enum value has a branch
				// above.
				return false;
			}
		};
	}	
	
	/**
	 * Requester for a campus feed category. The request is made with the category's id, and a
	 * successful reply updates receive_notification on the same category object that was passed
	 * in.
	 */
	private static OnOffSettingPutRequester<SocialPostCategory> createRequester(OLLController controller, SocialPostCategory socialPostCategory) {
		return new OnOffSettingPutRequester<SocialPostCategory>() {

			@Override
			public void executeRequest(int id, boolean checked, Callback<SocialPostCategory> setStateCallback) {
				controller.getWebserviceAPISubController().putSocialPostCategoryReceiveNotifications(id, checked, new PutRequestCallBack<SocialPostCategory>() {

					@Override
					protected void requestResult(SocialPostCategory socialPostCategory_result) {
						// A null result means failure, so the local flag stays unchanged and the
						// listener reverts the switch to it.
						if (socialPostCategory_result != null) {
							socialPostCategory.receive_notification = socialPostCategory_result.receive_notification;
						}
						setStateCallback.result(socialPostCategory_result);
					}
				});
			}

			@Override
			public int getId(@NonNull SocialPostCategory t) {
				return t.id;
			}

			@Override
			public boolean isChecked(@NonNull SocialPostCategory t) {
				return t.receive_notification;
			}
			
			
		};
	}
	
	/**
	 * Requester for a social group. It works like the category requester but uses the group
	 * endpoint and updates the group's receive_notification.
	 */
	private static OnOffSettingPutRequester<SocialGroup> createRequester(OLLController controller, SocialGroup socialGroup) {
		return new OnOffSettingPutRequester<SocialGroup>() {

			@Override
			public void executeRequest(int id, boolean checked, Callback<SocialGroup> setStateCallback) {
				controller.getWebserviceAPISubController().putSocialGroupReceiveNotifications(id, checked, new PutRequestCallBack<SocialGroup>() {

					@Override
					protected void requestResult(SocialGroup socialGroup_result) {
						if (socialGroup_result != null) {
							socialGroup.receive_notification = socialGroup_result.receive_notification;
						}
						setStateCallback.result(socialGroup_result);
					}
				});
			}

			@Override
			public int getId(@NonNull SocialGroup t) {
				return t.id;
			}

			@Override
			public boolean isChecked(@NonNull SocialGroup t) {
				return t.receive_notification;
			}
			
			
		};
	}	
	
	
	
	/**
	 * Generic listener: on a toggle it disables the switch and sends the new state through the
	 * requester. On the reply it sets the switch, on the UI thread, from the server's value, or
	 * from the unchanged local object on failure. Example: a switch turned from off to on whose
	 * request returns null is set back to off, because notifObj still holds false.
	 */
	public static <T> OLLAOnCheckListener createOnCheckedChangedListener(
			OLLController controller,
			OLLAAppAction appAction, 
			final OnOffOptionView onOffSettingView, 
			@NonNull final T notifObj, 
			final OnOffSettingPutRequester<T> requester, 
			@NonNull Runnable... onWebServiceActionCompletedRunnables
	) {
		return new OLLAOnCheckListener(appAction) {
			
			// Belongs to this one listener instance, so each switch tracks its own request
			// separately.
			private boolean doingRequest = false;
			
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				
				// if a request is still in progress
				if (this.doingRequest) {
					return;
				}
				// Set before the request starts, so toggles that arrive before the reply are
				// ignored rather than sending a second request.
				this.doingRequest = true;
				
				// disable the views
				onOffSettingView.setEnabled(false);
				
				// do request to change subscribe
				requester.executeRequest(requester.getId(notifObj), isChecked, new Callback<T>() {
					// May be called off the UI thread, so all view changes are posted to the main
					// activity.
					@Override
					public void result(@Nullable T result) {
						// Run back on UI thread
						controller.getMainActivity().runOnUiThread(new Runnable() {
							
							// The switch is set while doingRequest is still true, so if setChecked
							// notifies the listener, that change is ignored and no new request is
							// sent.
							@Override
							public void run() {
								// if result is null (error) fall back to object state 
								onOffSettingView.setChecked(
										result == null ? requester.isChecked(notifObj) : requester.isChecked(result)
								);
								
								// process is finished
								doingRequest = false;
								// enable view again
								onOffSettingView.setEnabled(true);
								

								// run provided runnables 
								for (Runnable runnable : onWebServiceActionCompletedRunnables) {
									// Runs after the switch is re-enabled, so a runnable that
									// reads the switch sees the final value.
									runnable.run();
								}
					    	}
						});
						
					}
				});
				
				
				
				// Reports the UI action as completed with the object's id straight away, without
				// waiting for the web service reply.
				callback.onUIActionCompleted(requester.getId(notifObj));
			}
			
		};
	}	
	
	/**
	 * Sets only the initial checked state; the caller attaches the listener afterwards, so this
	 * cannot trigger a request.
	 */
	public static void initSocialGroupSettingView(final SocialGroup socialGroup, final OnOffOptionView onOffSettingView) {
		onOffSettingView.setChecked(socialGroup.receive_notification);
	}
	
	/**
	 * Creates a labelled switch indented 16dp on the left and appends it full width to the
	 * container, followed by a 1dp separator line. It returns the switch so the caller can set its
	 * state and listener.
	 */
	public static OnOffOptionView addNotificationSettingView(OLLController controller, ViewGroup container, @NonNull String settingName) {
		OnOffOptionView onOffSettingView = new OnOffOptionView(controller.getMainActivity());
		onOffSettingView.setText(settingName);
		final int margin = (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 16);
		onOffSettingView.setPadding(margin, 0, 0, 0);
		container.addView(onOffSettingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(
			AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp, container, false),
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 1))
		);
		return onOffSettingView;
	}
	
	/**
	 * The email switch is enabled only while no current user modification is in progress, read
	 * fresh from the session manager on the UI thread.
	 */
	private void setEmailNotifWaitViewVisibleAccordingToIfModifyingUser() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				NotificationSettingsSubPage.this.emailNotificationsOnOffOptionView.setEnabled((! NotificationSettingsSubPage.this.controller.getSessionManager().isCurrentUserModificationOnGoing()));
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// Skips the update while the user is being modified; the session listener keeps the email
		// switch disabled during that time.
		if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			return;
		}
		// Only these four entries are hidden; the app-wide and announcements switches stay
		// visible.
		if (this.controller.getSessionManager().getCurrentUser() == null) {
			// Hide buttons when there is no current user
			this.emailNotificationsOnOffOptionView.setVisibility(View.GONE);
			this.chatNotificationsOnOffOptionView.setVisibility(View.GONE);
			this.campusFeedNotificationsButton.setVisibility(View.GONE);
			this.groupsFeedNotificationsButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		// With no signed-in user the page closes before refreshing, because initComponents left
		// the switches without state or listeners.
		if (NotificationSettingsSubPage.this.controller.getSessionManager().getCurrentUser() == null) {
			this.closeSubPage();
			return;
		}
		this.refreshUI();
	}



}
