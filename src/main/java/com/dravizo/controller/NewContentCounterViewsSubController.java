package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the new-content counters in the model up to date: it refreshes them when the session
 * connects, when pushes arrive, when the notification center changes and when the school persona
 * changes, and it recomputes the announcement counter locally.
 */
public class NewContentCounterViewsSubController extends AbstractSubController{

	/** The OLL model modelListener implementation */
	private final OLLModelAdapter modelListener = new OLLModelAdapter() {

		////////////////////////////////////////////////////////////////////////////////////
		// START - Update current user, friends, inbox and social groups based on push notifications
		
		@Override
		public void onPushNotificationReceived(PushNotification pushNotification) {
			// The push types are matched by number only, and each one triggers a single refresh.
			// Types that don't match any branch are ignored.
			if (pushNotification.type == 211) {
				controller.webserviceAPISubController.refreshCurrentUserFromWS();
			}
			else if (pushNotification.type == -1) {
				startUpdateCounterInbox();
			}
			else if (pushNotification.type == 201) {
				startUpdateCounterFriends();
			}
		}

		@Override
		public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
			// Type 5 is handled while the push is being intercepted rather than on receipt.
			// Returning false leaves the push uncaptured, so it still goes on to normal handling.
			if (pushNotification.type == 5) {
				startUpdateSocialGroups();
			}
			return false;
		}
		
		
		// END - Update current user, friends, inbox and social groups based on push notifications
		////////////////////////////////////////////////////////////////////////////////////
		
		
		@Override
		public void notificationCenterContentChanged() {
			// The unread counters are set first, straight from the notification center. The
			// announcement counter is then recomputed from that same center's list.
			setCounterUnreadNotifications();
			startUpdateCounterAnnouncements();
		}

	};
	
	/** The session manager listener implementation */
	private final OLLSessionManagerAdapter sessionManagerListener;
	
	
	/**
	 * Constructor
	 * @param controller the controller
	 * @param model the model
	 */
	NewContentCounterViewsSubController(OLLController controller, OLLModel model) {
		// The listeners are registered before the first fetch at the end of this constructor, so a
		// connection change that happens during startup still triggers a refresh. The settings
		// listener is anonymous and is never removed in kill.
		super(controller, model);

		//register model listener
		this.model.addOLLModelListener(this.modelListener);
		
		//register session manager listener
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				startUpdateAllUserData();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		//register listener to re-fetch user notifications or favorites whenever the selected school persona changed
		this.controller.getSettingsManager().addOLLSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// With no current user, only the notifications are re-fetched. With a user, only
				// the favorites are re-fetched.
				if (NewContentCounterViewsSubController.this.controller.getSessionManager().getCurrentUser() == null) {
					startUpdateUserNotifications();
				}
				else {
					startUpdateUserFavorites();
				}
			}
		});
		
		this.startUpdateAllUserData();
	}
	
	/**
	 * Sets the "counter unread notifications" and "counter unread wall notifications" based on what is stored in the notification
	 * center manager. To be called when read notifications or unread notifications counters have changed.
	 */
	private void setCounterUnreadNotifications() {
		this.model.userContent.setCurrentCounterUnreadNotifications(this.controller.getNotificationCenterManager().getUnreadNotificationsCount());
		this.model.userContent.setCurrentCounterUnreadWallNotifications(this.controller.getNotificationCenterManager().getUnreadWallNotificationsCount());
	}
	
	/**
	 * Calls all updating functions with start.
	 */
	private void startUpdateAllUserData() {
		// Connection state 2 is the only state that triggers the fetches. Any other state makes
		// this call a no-op.
		this.startUpdateAllUserData(this.controller.getSessionManager().getConnectionState() == 2);
	}
	
	/**
	 * Calls all updating functions with start, if connected
	 * @param connected boolean saying if connected
	 */
	private void startUpdateAllUserData(boolean connected) {
		if (connected) {
			this.startUpdateUserNotifications();
			this.startUpdateCounterFriends();
			this.startUpdateCounterInbox();
			this.startUpdateSocialGroups();
			this.startUpdateUserFavorites();
		}
	}
	
	/**
	 * Starts the process to update the announcements counter
	 */
	private void startUpdateCounterAnnouncements() {

		// Only type 301 notifications count as announcements. The loop that follows relies on this
		// list being ordered from most to least recent.
		List<UserNotification> notificationsList = this.controller.getNotificationCenterManager().getNotificationsList();
		
		List<UserNotification> announcements = new ArrayList<>();
		for (UserNotification n : notificationsList) {
			if (n.notification_type == 301) {
				announcements.add(n);
			}
		}

		// Both results start empty, so an empty list yields a counter of 0 and a null emergency
		// announcement.
		int counterAnnouncements = 0;
		UserNotification newEmergencyAnnouncement = null;

		if (!announcements.isEmpty()) {
			long regularAnnouncementsReadEpochSeconds = this.model.userContent.getRegularAnnouncementsReadEpochSeconds();
			long emergencyAnnouncementsReadEpochSeconds = this.model.userContent.getEmergencyAnnouncementsReadEpochSeconds();
			
			//we loop on the announcements sorted from more recent to less recent
			for (UserNotification n : announcements) {
				//if a notification is older than the latest read announcement of both types, then we have found all the new announcements
				if ((n.content_updated_time_epoch <= regularAnnouncementsReadEpochSeconds) && (n.content_updated_time_epoch <= emergencyAnnouncementsReadEpochSeconds)) {
					// The loop stops at the first item that is at or before both read marks, so
					// all older items are skipped. For example, with marks 100 and 200, an item at
					// 150 is still checked, but one at 100 ends the loop.
					break;
				}
				
				//if the notification is an emergency announcement
				if (n.extra_obj_id == 0) {
					if (n.content_updated_time_epoch > emergencyAnnouncementsReadEpochSeconds) {
						counterAnnouncements++;
						// Because the list is newest first, this keeps the most recent unread
						// emergency announcement.
						if (newEmergencyAnnouncement == null) {
							newEmergencyAnnouncement = n;
						}
					}
				}
				else {// if the notification is a regular announcement
					if (n.content_updated_time_epoch > regularAnnouncementsReadEpochSeconds) {
						counterAnnouncements++;
					}
				}
			}
		}
		
		this.model.userContent.setCurrentCounterAnnouncements(counterAnnouncements);
		this.model.userContent.setCurrentEmergencyAnnouncement(newEmergencyAnnouncement);
	}
	
	/**
	 * Starts calls to webservice to get the list of current user's favorites
	 */
	private void startUpdateUserFavorites() {
		this.startUpdateUserFavorites(false, null);
	}
	
	/**
	 * Starts calls to webservice to get the list of current user's notifications
	 */
	private void startUpdateUserNotifications() {
		this.controller.getNotificationCenterManager().refreshFromBackend();
	}
	
	@Override
	void kill(boolean wasLoadedSinceAFreeOOLLServiceCall) {
		//unregister model listener
		this.model.removeOLLModelListener(this.modelListener);
		
		//unregister session manager listener
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
	}
	
	/**
	 * Sets the emergency announcements read epoch seconds
	 * @param epochSeconds the epoch seconds up to which emergency announcements are read
	 */
	public void setEmergencyAnnouncementsReadEpochSeconds(long epochSeconds) {
		this.model.userContent.setEmergencyAnnouncementsReadEpochSeconds(epochSeconds);
		// The counter is recomputed right away so it reflects the new read mark.
		this.startUpdateCounterAnnouncements();
	}
	
	/**
	 * Sets the regular announcements read epoch seconds
	 * @param epochSeconds the epoch seconds up to which regular announcements are read
	 */
	public void setRegularAnnouncementsReadEpochSeconds(long epochSeconds) {
		this.model.userContent.setRegularAnnouncementsReadEpochSeconds(epochSeconds);
		this.startUpdateCounterAnnouncements();
	}
	
	
	/**
	 * Method that starts the process to update the friends counters.
	 */
	void startUpdateCounterFriends() {

		//control for number of friend requests.
		this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, 11,
				new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {

			@Override
			protected void requestResult(ResourcesListResource<FriendRequest> result) {
				if (result == null) {
					// A null result leaves the previous friend request counter unchanged.
					return;
				}
				NewContentCounterViewsSubController.this.model.userContent.setCurrentCounterFriendRequests(result.resourcesList.size());
			}
		});

	}

	/**
	 * Method that starts the process to update the inbox counter.
	 */
	void startUpdateCounterInbox() {
		this.controller.getWebserviceAPISubController().getCurrentUserInboxUnreadCount(new CallbackNN<Integer>() {
			
			@Override
			public void result(@NonNull Integer _result) {
				NewContentCounterViewsSubController.this.model.userContent.setCurrentCounterInbox(_result);
			}
		});
	}
	
	/**
	 * Starts the task to fetch the user's social groups from webservice
	 */
	public void startUpdateSocialGroups() {
		this.startUpdateSocialGroups(null);
	}

	/**
	 * Starts the task to fetch the user's social groups from webservice.
	 * 
	 * @param endCallback the callback to call after the data has been fetched and set into the model
	 */
	public void startUpdateSocialGroups(final Callback<Void> endCallback) {
		this.controller.getWebserviceAPISubController().getUserSocialGroups(new Callback<List<SocialGroup>>() {

			@Override
			public void result(@Nullable List<SocialGroup> v) {

				// A null list keeps the previously stored groups. The end callback is still called
				// either way.
				if (v != null) {
					NewContentCounterViewsSubController.this.model.userContent.setUserSocialGroupsList(v);
				}

				if (endCallback != null) {
					endCallback.result(null);
				}
			}

		});
	}
	
	/**
	 * Starts calls to webservice to get the list of current user's favorites
	 * 
	 * @param _includePotentialFavorites true if we want to include "potential favorites" in the webservice request
	 * @param _callback An external callback to be called once the answer from webservice is fetched
	 */
	public void startUpdateUserFavorites(final boolean _includePotentialFavorites, @Nullable final GetRequestCallBack<ResourcesListResource<UserFavorite>> _callback) {
		
		
		GetRequestCallBack<ResourcesListResource<UserFavorite>> getFavoritesCallback = new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserFavorite> resultFavorites) {
				List<UserFavorite> favoritesList;
				if (resultFavorites != null) {
					// When potential favorites are included, entries without an id are dropped
					// before the list is stored. Otherwise the list is stored as returned.
					if (_includePotentialFavorites) {
						//only keep the favorites that have an id
						favoritesList = new ArrayList<>();
						for(UserFavorite resourceIterated : resultFavorites.resourcesList) {
							if (resourceIterated.id != null) {
								favoritesList.add(resourceIterated);
							}
						}
					}
					else {
						favoritesList = resultFavorites.resourcesList;
					}
					// A null result leaves the stored favorites unchanged. The external callback
					// is passed to the web service call separately.
					NewContentCounterViewsSubController.this.model.userContent.setUserFavorites(favoritesList);
				}
			}
		};
		this.controller.getWebserviceAPISubController().getUserFavorites(_includePotentialFavorites, getFavoritesCallback, _callback);
	}
	
}
