/*
 * Keeps the model's school data in step with the backend: the client with its integration data,
 * the school with its personas, the app configuration, the campus security service that
 * configuration links to, and the campus feed post categories. init registers session, activity,
 * model and settings listeners that trigger full or partial refreshes, and kill removes them. Each
 * fetch bumps its own QueueCounter before sending and, on reply, drops the result unless that
 * counter is unchanged, so only the newest reply of each kind reaches the model. The app
 * configuration also drives two one-time prompts: a disabled-app dialog and an update prompt.
 */
package com.dravizo.controller;

import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.queue.QueueCounter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.List;

/**
 * SubController used to update school related info from the backend:
 * client, school, app configuration and social post categories, whenever the current user or connection state changes, the app is put back to the foreground, or a push notification to update the categories is received
 */
class SchoolInfoSubController extends AbstractSubController {

	// Set once the first update has been performed
	private boolean firstRefreshDone = false;
	/**
	 * Set by kill; init returns early once it is set, so listeners are not registered again
	 * afterwards.
	 */
	private boolean killed = false;
	/**
	 * Set the first time the optional-update popup is shown, so that popup appears at most once
	 * per controller.
	 */
	private boolean alreadyPromptedForUpdate = false;
	
	/**
	 * One counter per request kind. A request captures the counter value after incrementing it,
	 * and its reply is ignored if another request of the same kind has moved the counter since,
	 * e.g. a reply that captured n is dropped once the counter reads n+1.
	 */
	private final QueueCounter clientUpdateCounter = new QueueCounter();
	private final QueueCounter wallPostCategoriesUpdateCounter = new QueueCounter();
	private final QueueCounter schoolUpdateCounter = new QueueCounter();
	private final QueueCounter appConfigUpdateCounter = new QueueCounter();
	private final QueueCounter campusSecurityUpdateCounter = new QueueCounter();
	/**
	 * Both flags are set when their prompt is first handled and are never reset in this class, so
	 * each prompt appears once per controller.
	 */
	private boolean disabledAppPromptShown = false;
	private boolean updatePromptShown = false;
	
	/**
	 * Listener instances are kept so that kill can remove exactly the objects init registered.
	 */
	private OLLSessionManagerAdapter sessionManagerListener;
	private OLLActivityListener activityListener;
	private OLLModelAdapter modelListener;
	private OLLSettingsAdapter settingsListener;
	
	SchoolInfoSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}
	
	/**
	 * Updates the client, school, app configuration and campus feed post categories from the backend
	 */
	private void performUpdate() {
		
		// Set before the requests go out, so updateIfNeeded no longer forces a refresh just
		// because this one has not run yet, even if a request later returns nothing.
		this.firstRefreshDone = true;
		this.performUpdateClient();
		this.performUpdateSchool();
		// The campus security service is not fetched here; it is fetched only after a new app
		// configuration has been stored.
		this.performUpdateAppConfig();
		this.performUpdateWallPostCategories();
	}
	
	private void performUpdateAppConfig() {
		
		// Incremented before the request so that replies to any earlier configuration request are
		// discarded.
		final int initialCounter = this.appConfigUpdateCounter.incrementCounter();
		
		// The selected persona id from settings chooses which configuration is fetched.
		this.controller.webserviceAPISubController.getAppConfiguration(this.controller.getSettingsManager().getSelectedSchoolPersonaId(), new Callback<Void>() {
			
			@Override
			public void result(@Nullable Void r) {
				
				
				// Runs without the counter check; the flag inside showDisabledAppPopupIfNecessary
				// limits the dialog to one showing.
				SchoolInfoSubController.this.showDisabledAppPopupIfNecessary();
			}
		}, new GetRequestCallBack<AppConfiguration>() {
			
			@Override
			public void requestResult(AppConfiguration appConfiguration) {
				
				// A null configuration leaves the stored one, the prompts and the security service
				// untouched.
				if (appConfiguration == null) {
					return;
				}
				if (initialCounter != SchoolInfoSubController.this.appConfigUpdateCounter.getCurrentCounterValue()) {
					return;
				}
				// Stored before the security refresh because performUpdateCampusSecurity reads the
				// configuration back from the model, not from this reply.
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setAppConfiguration(appConfiguration);
				SchoolInfoSubController.this.showUpdateAppUIIfNecessary(appConfiguration);
				SchoolInfoSubController.this.performUpdateCampusSecurity();
			}
		});
	}
	
	private void performUpdateCampusSecurity() {
		
		// Incremented even when one of the early returns below clears the service, so a reply
		// still in flight cannot overwrite that cleared value.
		final int initialCounter = this.campusSecurityUpdateCounter.incrementCounter();
		
		AppConfiguration appConfig = this.controller.getModelImpl().schoolInfo.getAppConfiguration();
		// A missing configuration, a missing security link, or a link with no id each store null
		// rather than keep the previous service.
		if (appConfig == null) {
			this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
			return;
		}
		
		
		CampusLink cl = appConfig.getSecurityServiceLink();
		if (cl == null) {
			this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
			return;
		}
		
		Integer id = cl.getIdFromLinkParams();
		if (id == null) {
			this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
			return;
		}
		
		this.controller.getWebserviceAPISubController().getCampusService(id, new GetRequestCallBack<CampusService>() {
			
			@Override
			protected void requestResult(CampusService campusService, int error, String errorMsg) {
				
				// A reply with error -1 is ignored and leaves the stored service as it was.
				if (error == -1) {
					return;
				}
				if (initialCounter != SchoolInfoSubController.this.campusSecurityUpdateCounter.getCurrentCounterValue()) {
					return;
				}
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(campusService);
			}
		});
	}
	
	/**
	 * Retrieves the current client and the client's integrations data.
	 * The client is looked up by the used client id and the used school id.
	 */
	private void performUpdateClient() {
		
		Integer clientId = this.controller.getSessionManager().getUsedClientId();
		Integer schoolId = this.controller.getSessionManager().getUsedSchoolId();
		// Either id is enough for the lookup; only when both are null is the request skipped, and
		// the counter is then left unchanged.
		if (clientId == null && schoolId == null) {
			return;
		}
		final int initialCounter = this.clientUpdateCounter.incrementCounter();
		this.controller.webserviceAPISubController.getClient(clientId, schoolId, new Callback<Tuple2NN<Client, List<IntegrationData>>>() {
			
			@Override
			public void result(@Nullable Tuple2NN<Client, List<IntegrationData>> clientAndIntegrationData) {
				
				if (clientAndIntegrationData == null) {
					return;
				}
				if (initialCounter != SchoolInfoSubController.this.clientUpdateCounter.getCurrentCounterValue()) {
					return;
				}
				// Client and integration data are stored together from the same reply.
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setClient(clientAndIntegrationData.get1(), clientAndIntegrationData.get2());
			}
		});
	}
	
	/**
	 * Retrieves the current school and the school personas.
	 * The school is looked up by the used school id.
	 */
	private void performUpdateSchool() {
		
		Integer schoolId = this.controller.getSessionManager().getUsedSchoolId();
		// Without a used school id nothing is requested and the stored school stays as it is.
		if (schoolId == null) {
			return;
		}
		
		final int initialCounter = this.schoolUpdateCounter.incrementCounter();
		this.controller.webserviceAPISubController.getSchool(schoolId.intValue(), new Callback<Tuple2NN<School, List<SchoolPersona>>>() {
			
			@Override
			public void result(@Nullable Tuple2NN<School, List<SchoolPersona>> schoolAndPersonas) {
				
				if (schoolAndPersonas == null) {
					return;
				}
				if (initialCounter != SchoolInfoSubController.this.schoolUpdateCounter.getCurrentCounterValue()) {
					return;
				}
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchool(schoolAndPersonas.get1(), schoolAndPersonas.get2());
			}
		});
	}
	
	/**
	 * Warn the user the app is now disabled.
	 * It's up to the user to close the app when they are ready
	 */
	private void showDisabledAppPopupIfNecessary() {
		
		// The flag is set before the dialog is built, so further app-configuration callbacks do
		// not stack more dialogs.
		if (this.disabledAppPromptShown) {
			return;
		}
		this.disabledAppPromptShown = true;
		
		AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.app_disabled_message)
				.setCanceledOnTouchOutside(false)
				.setYesOptionText(R.string.close_the_app)
				.setYesActionRunnable(new Runnable(){
					
				    @Override
					public void run() {
				    	
				    	// Ends the whole process; the dialog cannot be dismissed by touching
				    	// outside it, so this button is its intended way out.
				    	System.exit(0);
				    }
				}));
	}
	
	/**
	 * Shows the update app prompt if necessary
	 */
	private void showUpdateAppUIIfNecessary(AppConfiguration appConfig) {

		// init passes whatever configuration is already in the model, which can be null before the
		// first fetch.
		if (appConfig == null) {
			return;
		}
		if (this.updatePromptShown) {
			return;
		}
		// A mandatory update takes precedence: has_update is only checked when is_update_mandatory
		// is false.
		if (appConfig.is_update_mandatory) {
			this.updatePromptShown = true;
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					
					SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
					
					// The main activity is finished after the store page is opened, so the app
					// does not keep running past a mandatory update.
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			
			Runnable runnableCloseApp = new Runnable() {
				
				@Override
				public void run() {
					
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			
			// Both the No button and cancelling finish the main activity, so the app can only
			// continue by leaving for the store.
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
					.setTitle(R.string.app_update)
					.setMessage(R.string.message_update_mandatory)
					.setYesOptionText(R.string.go_to_play_store)
					.setNoOptionText(R.string.close_the_app)
					.setCanceledOnTouchOutside(false)
					.setYesActionRunnable(runnable)
					.setNoActionRunnable(runnableCloseApp)
					.setCancelActionRunnable(runnableCloseApp));
		} else if (appConfig.has_update) {
			// Set even when the popup is skipped below, so later configurations skip this branch
			// through the earlier check.
			this.updatePromptShown = true;

			
			// if we already prompted, do not prompt again
			if (this.alreadyPromptedForUpdate) {
				return;
			}
			this.alreadyPromptedForUpdate = true;
			
			// A non-blocking popup; tapping it opens the store page and the app keeps running
			// either way.
			MainView.showNotificationPopup(this.controller.mainActivity, this.controller.getMainActivity().getText(R.string.new_update_available).toString(), new Runnable() {
				
				@Override
				public void run() {
					
					SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
				}
			});
		}
	}
	
	private void updateIfNeeded() {
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		Integer usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		School currentSchool = this.model.getSchoolInfo().getSchool();
		
		// Because && binds tighter than ||, the last test applies only when a used school id
		// exists. A refresh runs before the first one, when no school or user is known, when the
		// loaded school differs from the user's school, or when it differs from the used school
		// id: e.g. user school_id 5 with loaded school 7 refreshes.
		if (!this.firstRefreshDone || currentSchool == null || currentUser == null || currentSchool.id != currentUser.school_id || usedSchoolId != null && usedSchoolId.intValue() != currentSchool.id) {
			this.performUpdate();
		}
	}
	
	/**
	 * Registers all listeners, shows any update prompt from the stored configuration, then starts
	 * a full refresh.
	 */
	public void init() {
		
		if (this.killed) {
			return;
		}
		
		// on change in the current user or in the connection state, update
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			
			@Override
			public void currentUserChanged() {
				
				SchoolInfoSubController.this.updateIfNeeded();
			}
			
			/* (non-Javadoc)
			 * @see com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter#connectionStateChanged()
			 */
			@Override
			public void connectionStateChanged() {
				
				SchoolInfoSubController.this.updateIfNeeded();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		this.activityListener = new OLLActivityAdapter() {
			
			@Override
			public void activityForegroundStatusChanged(boolean currentForegroundState) {
				// Becoming foreground always triggers a full refresh, without the checks in
				// updateIfNeeded.
				if (currentForegroundState) {
					SchoolInfoSubController.this.performUpdate();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		this.modelListener = new OLLModelAdapter() {
			
			/* (non-Javadoc)
			 * @see com.dravizo.model.listener.OLLModelAdapter#onPushNotificationIntercepted(com.dravizo.controller.service.pushnotification.PushNotification)
			 */
			@Override
			public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
				
				// Type 1 only refreshes categories; returning false in every case leaves the
				// notification to other handlers.
				if (pushNotification.type == 1) {
					// do the update and do not intercept the push notification
					SchoolInfoSubController.this.performUpdateWallPostCategories();
				}
				
				return false;
			}
			
			/* (non-Javadoc)
			 * @see com.dravizo.model.listener.OLLModelAdapter#schoolChanged()
			 */
			@Override
			public void schoolChanged() {
				// Only the school and its personas are refetched; the client and configuration are
				// left alone.
				SchoolInfoSubController.this.performUpdateSchool();
			}
			
			/* (non-Javadoc)
			 * @see com.dravizo.model.listener.OLLModelAdapter#schoolPersonasListChanged()
			 */
			@Override
			public void schoolPersonasListChanged() {
				
				// update the app with the selected school persona
				int personaId;
				
				// A signed-in user's school_persona_id wins; with no user the persona already
				// selected in settings is used, and with neither nothing changes.
				User currentUser = SchoolInfoSubController.this.controller.getSessionManager().getCurrentUser();
				if (currentUser == null) {
					SchoolPersona selectedSchoolPersona = SchoolInfoSubController.this.controller.getSettingsManager().getSelectedSchoolPersona();
					if (selectedSchoolPersona == null) {
						// no select school persona in user case
						return;
					}
					personaId = selectedSchoolPersona.id;
				} else {
					personaId = currentUser.school_persona_id;
				}
				
				// The persona is looked up again by id in the newly loaded list, so settings hold
				// the list's instance.
				SchoolPersona sp = SchoolInfoSubController.this.controller.getModel().getSchoolInfo().getSchoolPersonaById(personaId);
				SchoolInfoSubController.this.controller.getSettingsManager().setSelectedSchoolPersona(sp);
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		this.settingsListener = new OLLSettingsAdapter() {

			/* (non-Javadoc)
			 * @see com.dravizo.controller.service.settings.OLLSettingsAdapter#selectedSchoolPersonaChanged()
			 */
			@Override
			public void selectedSchoolPersonaChanged() {
				
				// Tiles are cleared first, so the previous persona's tiles are gone even when no
				// persona is selected and no new configuration is fetched.
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.clearAppConfigurationTiles();
				
				if (SchoolInfoSubController.this.controller.getSettingsManager().getSelectedSchoolPersona() != null) {
					SchoolInfoSubController.this.performUpdateAppConfig();
				}
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		// Shows a prompt from the stored configuration at once, before the network refresh below
		// has replied.
		this.showUpdateAppUIIfNecessary(this.controller.getModel().getSchoolInfo().getAppConfiguration());
		
		// The initial refresh runs after the listeners are registered, so changes occurring while
		// it is in flight still trigger their own updates.
		this.performUpdate();
	}
	
	/* (non-Javadoc)
	 * @see com.dravizo.controller.AbstractSubController#kill(boolean)
	 */
	@Override
	void kill(boolean withVibrator) {
		
		// Requests already sent are not cancelled here, so their replies can still pass the
		// counter checks and reach the model.
		this.killed = true;
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
	}
	
	/**
	 * Sends a request to obtain the available wall post categories form the backend,
	 */
	void performUpdateWallPostCategories() {
		
		// Called both from performUpdate and from the push-notification listener; the counter
		// keeps only the newest of overlapping requests.
		final int initialCounter = this.wallPostCategoriesUpdateCounter.incrementCounter();
		
		this.controller.getWebserviceAPISubController().getCampusFeedPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
			
			/* (non-Javadoc)
			 * @see com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack#requestResult(com.dravizo.studentlifemobileapi.resource.ResourcesListResource, int, java.lang.String)
			 */
			@Override
			protected void requestResult(ResourcesListResource<SocialPostCategory> categories, int error, String errorMsg) {
				
				// A reply with error -1 is ignored, leaving the stored categories as they were.
				if (error == -1) {
					
					return;
				}
				
				if (initialCounter != SchoolInfoSubController.this.wallPostCategoriesUpdateCounter.getCurrentCounterValue()) {
					return;
				}
				
				// A null resource is stored as a null list rather than being skipped.
				List<SocialPostCategory> categoryList = (categories==null)?null:categories.resourcesList;
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setCampusFeedPostCategories(categoryList);
			}
		});
	}
		
}
