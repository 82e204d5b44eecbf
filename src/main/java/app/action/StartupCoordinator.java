/*
 * Keeps the shared store's client, school, persona, app configuration, security service and social
 * category data current. register attaches listeners for session, foreground, model and settings
 * events, shows an update prompt for any client already stored, and calls loadAll. Each event runs
 * only the loaders it concerns. Each loader has its own RefreshThrottle: it returns early when
 * canRun is false, and its callback starts the loader again instead of storing when consumeRetry
 * is true. setActive detaches all four listeners and sets attached, after which register does
 * nothing.
 */
package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.core.components.AppComponents;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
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
import com.dravizo.studentlifemobileapi.resource.subresource.ClientUpdatePromptData;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.utils.throttle.RefreshThrottle;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

class StartupCoordinator extends ActionHandler {

	private SessionManagerListener sessionListener;
	private MainActivityEventSource mainActivityListener;
	private ModelListener campusListener;
	private OLLSettingsAdapter serviceListener;
	/**
	 * Set by loadAll; while false, any session or user event reloads everything.
	 */
	private boolean started = false;
	/**
	 * Once true, register returns at once, so listeners are never attached again by this instance.
	 */
	private boolean attached = false;

	private boolean optionalPromptShown = false;

	/**
	 * One throttle per loader lets a busy load of one kind not block the others.
	 */
	private final RefreshThrottle integrationGuard = new RefreshThrottle();
	private final RefreshThrottle socialGuard = new RefreshThrottle();
	private final RefreshThrottle personaGuard = new RefreshThrottle();
	private final RefreshThrottle configGuard = new RefreshThrottle();
	private final RefreshThrottle servicesGuard = new RefreshThrottle();

	/**
	 * Both flags keep their dialog to one showing per instance, whatever number of responses
	 * arrive.
	 */
	private boolean disabledShown = false;
	private boolean updatePromptShown = false;


	StartupCoordinator(MainController controller, AppComponents components) {
		super(controller, components);
	}

	/**
	 * Uses the prompt text from the client when present and the given string resource when it is
	 * null or empty; promptTitleOrDefault does the same for the title.
	 */
	private String promptMessageOrDefault(@NonNull Client client, @StringRes int defaultMessageId) {
		String message = ClientUpdatePromptData.getPromptMessage(client);
		if (Utils.isStringNullOrEmpty(message)) {
			message = controller.getActivity().getString(defaultMessageId);
		}
		return message;
	}

	private String promptTitleOrDefault(@NonNull Client client, @StringRes int defaultTitleId) {
		String title = ClientUpdatePromptData.getPromptTitle(client);
		if (Utils.isStringNullOrEmpty(title)) {
			title = controller.getActivity().getString(defaultTitleId);
		}
		return title;
	}

	/**
	 * Security services are left out on purpose: they depend on the stored configuration and are
	 * loaded from its callback.
	 */
	private void loadAll() {
		started = true;
		loadClientData();
		loadSchoolData();
		loadAppConfiguration();
		loadSocialCategories();
	}

	private void loadAppConfiguration() {
		if (!configGuard.canRun()) {
			return;
		}

		// The configuration is requested for the persona currently selected in the app settings.
		controller.accountManager.getAppConfigurationCached(controller.getAppSettings().getSelectedSchoolPersonaId(), new GetRequestCallBack<AppConfiguration>() {
			@Override
			public void requestResult(AppConfiguration configuration) {
				if (configGuard.consumeRetry()) {
					loadAppConfiguration();
					return;
				}
				if (configuration == null) {
					return;
				}
				controller.getDataSourceImpl().store.setAppConfiguration(configuration);
				// Channels come with the configuration, so the user's channels asked for before it
				// was set are loaded again.
				controller.getCommunityModel().reloadChannels();
				// Must follow setAppConfiguration, since loadSecurityServices reads the
				// configuration back from the store.
				loadSecurityServices();
			}
		});
	}

	private void loadSecurityServices() {
		if (!servicesGuard.canRun()) {
			return;
		}

		// No configuration, no security link, or no service ids in its parameters all clear the
		// stored services to null, then retry only if a retry is pending.
		AppConfiguration config = controller.getDataSourceImpl().store.getConfiguration();
		if (config == null) {
			controller.getDataSourceImpl().store.setSecurityServices(null);
			if (servicesGuard.consumeRetry()) {
				loadSecurityServices();
			}
			return;
		}

		CampusLink link = config.getSecurityServiceLink();
		if (link == null) {
			controller.getDataSourceImpl().store.setSecurityServices(null);
			if (servicesGuard.consumeRetry()) {
				loadSecurityServices();
			}
			return;
		}

		List<Integer> serviceIds = link.getServiceIdsFromLinkParams();
		if (serviceIds == null) {
			controller.getDataSourceImpl().store.setSecurityServices(null);
			if (servicesGuard.consumeRetry()) {
				loadSecurityServices();
			}
			return;
		}

		controller.getAccountController().getCampusServicesByIds(serviceIds, new GetRequestCallBack<ResourcesListResource<CampusService>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusService> res, int httpCode, String errorMessage) {
				if (servicesGuard.consumeRetry()) {
					loadSecurityServices();
					return;
				}
				// A code of -1 keeps the previously stored services; any other code stores the
				// list, or null when no resource came back.
				if (httpCode == -1) {
					return;
				}
				List<CampusService> services = res == null ? null : res.resourcesList;
				controller.getDataSourceImpl().store.setSecurityServices(services);
			}
		});
	}

	// loadClientData
	private void loadClientData() {
		final Integer clientId = controller.getUserController().getClientId();
		final Integer schoolId = controller.getUserController().getSchoolId();
		// At least one of the two ids is needed; a null is passed on for the one that is missing.
		if (clientId == null && schoolId == null) {
			return;
		}

		if (!integrationGuard.canRun()) {
			return;
		}

		// The first callback signals that the app is disabled and shows the dialog whatever its
		// argument; the second carries the client and its integration data.
		controller.accountManager.loadClientOrSchoolData(clientId, schoolId, new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void error) {
				showAppDisabledDialog();
			}
		}, new ResultCallback<Tuple2<Client, List<IntegrationData>>>() {
			@Override
			public void result(@Nullable Tuple2<Client, List<IntegrationData>> data) {
				if (integrationGuard.consumeRetry()) {
					loadClientData();
					return;
				}
				if (data == null) {
					return;
				}
				// The client is stored before the prompt is shown, so the store and the dialog
				// agree.
				controller.getDataSourceImpl().store.setIntegrationData(data.get1(), data.get2());
				showUpdatePrompt(data.get1());
			}
		});
	}

	//loadSchoolData
	private void loadSchoolData() {
		Integer schoolId = controller.getUserController().getSchoolId();
		if (schoolId == null) {
			return;
		}

		if (!personaGuard.canRun()) {
			return;
		}

		// The school and its personas arrive as a pair and are stored together.
		controller.accountManager.loadSchoolWithPersonas(schoolId, new ResultCallback<Tuple2<School, List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable Tuple2<School, List<SchoolPersona>> pair) {
				if (personaGuard.consumeRetry()) {
					loadSchoolData();
					return;
				}
				if (pair == null) {
					return;
				}
				controller.getDataSourceImpl().store.setSchoolAndPersonas(pair.get1(), pair.get2());
			}
		});
	}

	private void showAppDisabledDialog() {
		if (disabledShown) {
			return;
		}
		// Set before building the dialog, so a second disabled signal shows nothing.
		disabledShown = true;

		Runnable closeAction = new Runnable() {
			@Override
			public void run() {
				// Both the close button and the negative action end the whole process with status
				// 0.
				System.exit(0);
			}
		};

		ViewUtils.showDialog(new DialogBuilder(controller.getActivity())
				.setMessage(R.string.app_disabled_message)
				.setPositiveButton(R.string.close_the_app).setPositiveAction(closeAction).setNegativeAction(closeAction)
		);
	}

	private void showUpdatePrompt(@Nullable Client client) {
		if (client == null) {
			return;
		}
		if (updatePromptShown) {
			return;
		}
		final DialogBuilder dialog;
		// A mandatory update cannot be cancelled: update calls rateApp then finishes the activity,
		// and the negative action only finishes it.
		if (client.is_update_mandatory) {
			updatePromptShown = true;

			dialog = new DialogBuilder(controller.getActivity())
					.setTitle(promptTitleOrDefault(client, R.string.app_update_prompt_mandatory_title))
					.setMessage(promptMessageOrDefault(client, R.string.app_update_prompt_mandatory_message))
					.setPositiveButton(R.string.update).setCancelable(false)
					.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							controller.rateApp();
							controller.getActivity().finish();
						}
					})
					.setNegativeAction(new Runnable() {
						@Override
						public void run() {
							controller.getActivity().finish();
						}
					});
		} else if (client.has_update) {
			// The optional prompt is cancelable and shown once; its neutral button does nothing,
			// and only update calls rateApp.
			updatePromptShown = true;
			if (optionalPromptShown) {
				return;
			}
			optionalPromptShown = true;

			dialog = new DialogBuilder(controller.getActivity())
					.setTitle(promptTitleOrDefault(client, R.string.app_update_prompt_optional_title))
					.setMessage(promptMessageOrDefault(client, R.string.app_update_prompt_optional_message))
					.setCancelable(true)
					.setPositiveButton(R.string.update).setNeutralText(R.string.not_now)
					.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							controller.rateApp();
						}
					});
		} else {
			// When the client has no update, no flag is set, so a later client response can still
			// prompt.
			return;
		}
		ViewUtils.showDialog(dialog);
	}

	/**
	 * Reloads everything when loading has not started, when school or user is missing, or when the
	 * stored school differs from the user's school or the session school id; for example, user
	 * school_id 5 with stored school 7 triggers loadAll.
	 */
	private void reloadIfSchoolChanged() {
		User user = controller.getUserController().getCurrentUser();
		Integer schoolId = controller.getUserController().getSchoolId();
		School current = components.getModel().getSchool();
		if (!started || current == null || user == null || current.id != user.school_id || (schoolId != null && current.id != schoolId)) {
			loadAll();
		}
	}


	@Override
	void setActive(boolean afterUserLogout) {
		attached = true;
		controller.getUserController().removeListener(sessionListener);
		controller.getActivity().removeActivityListener(mainActivityListener);
		controller.getDataSourceImpl().removeModelListener(campusListener);
		controller.getAppSettings().removeOLLSettingsListener(serviceListener);
	}

	public void register() {
		if (attached) {
			return;
		}
		sessionListener = new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				reloadIfSchoolChanged();
			}

			@Override
			public void onUserUpdated() {
				reloadIfSchoolChanged();
			}
		};
		controller.getUserController().addListener(sessionListener);

		mainActivityListener = new ActivityListener() {
			@Override
			public void onForegroundChanged(boolean isForeground) {
				// Returning to the foreground reloads every kind of data; each throttle decides
				// whether its request really runs.
				if (isForeground) {
					loadAll();
				}
			}
		};
		controller.getActivity().addActivityListener(mainActivityListener);

		campusListener = new ModelListener() {
			@Override
			public boolean onNotification(NotificationData data) {
				// notification type 1 refreshes the social post categories
				if (data.type == 1) {
					loadSocialCategories();
				}
				return false;
			}

			@Override
			public void onSchoolChanged() {
				loadSchoolData();
			}

			@Override
			public void onSchoolSessionChanged() {
				// a new session dropped the loaded configuration (AppComponents.reloadSession) so
				// that it is loaded again
				loadAppConfiguration();
			}

			@Override
			public void onCategoriesChanged() {
				loadSocialCategories();
			}

			@Override
			public void onPersonaChanged() {
				// A logged-in user's persona id wins; without a user, the persona id comes from
				// the settings, and with neither, nothing changes.
				User u = controller.getUserController().getCurrentUser();
				int id;
				if (u == null) {
					SchoolPersona dummyPersona = controller.getAppSettings().getSelectedSchoolPersona();
					if (dummyPersona == null) {
						return;
					}
					id = dummyPersona.id;
				} else {
					id = u.school_persona_id;
				}
				// The persona is looked up again in the store and written back to the settings,
				// even when the lookup returns null.
				SchoolPersona persona = controller.getDataSourceImpl().store.getPersonaById(id);
				controller.getAppSettings().setSelectedSchoolPersona(persona);
			}
		};
		controller.getDataSourceImpl().addModelListener(campusListener);

		serviceListener = new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// Clears every stored value, not only the configuration; with no persona selected,
				// the store stays empty.
				controller.getDataSourceImpl().store.clear();
				if (controller.getAppSettings().getSelectedSchoolPersona() == null) {
					return;
				}
				loadAppConfiguration();
			}
		};
		controller.getAppSettings().addOLLSettingsListener(serviceListener);

		// A client already in the store can prompt before the network load that loadAll starts.
		showUpdatePrompt(controller.getDataSourceImpl().store.getClient());

		loadAll();
	}

	// loadSocialCategories
	void loadSocialCategories() {
		if (!socialGuard.canRun()) {
			return;
		}
		controller.getAccountController().getSocialPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialPostCategory> result, int code, String error) {
				if (socialGuard.consumeRetry()) {
					loadSocialCategories();
					return;
				}
				// A code of -1 keeps the stored categories; any other code replaces them with the
				// list or null.
				if (code == -1) {
					return;
				}
				List<SocialPostCategory> categories = result == null ? null : result.resourcesList;
				controller.getDataSourceImpl().store.setSocialCategories(categories);
			}
		});
	}

}
