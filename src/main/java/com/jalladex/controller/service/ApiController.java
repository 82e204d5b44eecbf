package com.jalladex.controller.service;

import app.core.model.listener.ModelListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.utils.queue.RunnableQueue;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of REService that holds the user's integration (academic) accounts: one account
 * manager per integration of the school session's client, all running their work on one queue.
 */
public class ApiController extends BaseService {

	private final RunnableQueue taskRunner = new RunnableQueue("ApiController");
	private final Map<Integer, IntegrationAccountManager> accounts = new HashMap<>();
	/**
	 * The integrations the accounts were made for, in their order.
	 */
	@NonNull
	private List<IntegrationData> integrations = new ArrayList<>();
	@Nullable
	private List<IntegrationData> loadedIntegrations;

	private final SessionManagerListener sessionListener = new SessionManagerListener() {
		/**
		 * Once connected, the accounts of password-less integrations that bring user, course or
		 * event data sync again; integrations that need a password are skipped.
		 */
		@Override
		public void onSessionStateChanged() {
			if (service.getUserController().getSessionState() != 2) {return;}

			for (IntegrationData data : getIntegrations()) {
				if (data.auth_method != 0) {
					continue;
				}
				if (data.has_user_data || data.has_course_data || data.has_user_event_data) {
					getAccount(data).retrySync(null);
				}
			}
		}
	};

	/**
	 * The accounts are made as the client's integrations load, so that each holds its integration's
	 * data (set on the queue) by the time a page asks for it (the sign-up asks at once).
	 */
	private final ModelListener modelListener = new ModelListener() {
		@Override
		public void clientChanged() {
			getIntegrations();
		}
	};

	ApiController(@NonNull REService service) {
		super(service);
	}

	@Override
	void onInit() {
		service.getUserController().addListener(sessionListener);
		service.appComponents.addModelListener(modelListener);
	}

	/**
	 * The user's accounts are forgotten with their session.
	 */
	@Override
	protected void onReset() {
		service.getUserController().removeListener(sessionListener);
		service.appComponents.removeModelListener(modelListener);
		for (IntegrationAccountManager account : getIntegrationAccounts()) {
			account.reset();
		}
	}

	/**
	 * An integration account changed (signed in, synced, removed): the model listeners are told, as a
	 * change of the integrations and of the app's data (the integration's page refreshes on the latter).
	 * The accounts queue their changes on the task runner: they are told once the changes queued so far are made.
	 */
	public void notifyStateChanged() {
		taskRunner.postRunnable(new Runnable() {
			@Override
			public void run() {
				service.appComponents.onIntegrationsChanged();
				service.appComponents.onModelChanged();
			}
		});
	}

	/**
	 * The integrations of the loaded client. When they changed since the last call, each new one
	 * gets its account (an integration seen before keeps its account) and the accounts of the
	 * integrations gone are reset.
	 */
	@NonNull
	private synchronized List<IntegrationData> getIntegrations() {
		final List<IntegrationData> current = service.appComponents.getSchoolSession().getIntegrations();
		if (current != loadedIntegrations) {
			loadedIntegrations = current;
			integrations = current == null ? new ArrayList<IntegrationData>() : new ArrayList<>(current);

			final Map<Integer, IntegrationAccountManager> previous = new HashMap<>(accounts);
			accounts.clear();
			for (IntegrationData data : integrations) {
				IntegrationAccountManager account = previous.remove(data.id);
				if (account == null) {
					account = new IntegrationAccountManager(service, taskRunner, data.id);
				}
				account.setIntegrationData(data);
				accounts.put(data.id, account);
			}
			for (IntegrationAccountManager gone : previous.values()) {
				gone.reset();
			}
		}
		return integrations;
	}

	@NonNull
	private synchronized IntegrationAccountManager getAccount(@NonNull IntegrationData data) {
		return accounts.get(data.id);
	}

	@NonNull
	public List<IntegrationAccountManager> getIntegrationAccounts() {
		final List<IntegrationAccountManager> result = new ArrayList<>();
		for (IntegrationData data : getIntegrations()) {
			result.add(getAccount(data));
		}
		return result;
	}

	/**
	 * The account of the first integration users can register with, or null.
	 */
	@Nullable
	public IntegrationAccountManager getIntegrationAccountManager() {
		for (IntegrationData data : getIntegrations()) {
			if (data.allow_registration) {return getAccount(data);}
		}
		return null;
	}

	/**
	 * The account of the first integration that brings the user's courses, or null.
	 */
	@Nullable
	public IntegrationAccountManager getPrimaryIntegrationAccount() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_course_data) {return getAccount(data);}
		}
		return null;
	}

	/**
	 * The account of the first integration that brings the user's events, or null.
	 */
	@Nullable
	public IntegrationAccountManager getSecondaryIntegrationAccount() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_user_event_data) {return getAccount(data);}
		}
		return null;
	}

	/**
	 * The account of the first integration that brings the user's own data (the profile shows it, connected or
	 * not, with its extra rows), or null.
	 */
	@Nullable
	public IntegrationAccountManager getCurrentIntegration() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_user_data) {return getAccount(data);}
		}
		return null;
	}

	/**
	 * Whether an integration brings the user's schedule (courses or events).
	 */
	public boolean hasCourses() {
		return getPrimaryIntegrationAccount() != null || getSecondaryIntegrationAccount() != null;
	}

	public boolean hasGrades() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_grades_data) {return true;}
		}
		return false;
	}

	public boolean hasFinances() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_financial_data) {return true;}
		}
		return false;
	}

	/**
	 * The integration the user can register (and sign in) with, whose data fills the profile.
	 */
	@Nullable
	public IntegrationData getIntegrationData() {
		for (IntegrationData data : getIntegrations()) {
			if (data.allow_registration) {return data;}
		}
		return null;
	}

	public boolean isAnnouncementsEnabled() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_announcement_data) {return true;}
		}
		return false;
	}

	/**
	 * Quizzes are listed from the user's events, which an integration's user event data brings.
	 */
	public boolean isQuizzesEnabled() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_user_event_data) {return true;}
		}
		return false;
	}

	/**
	 * A course roster comes with an integration's course data.
	 */
	public boolean isCourseRosterEnabled() {
		for (IntegrationData data : getIntegrations()) {
			if (data.has_course_data) {return true;}
		}
		return false;
	}

	/**
	 * Type 3 of the integrations' extra data is the bookstore.
	 */
	public boolean isBookstoreEnabled() {
		return getIntegrationConfig(3) != null;
	}

	/**
	 * The first extra data of the given type among the integrations, or null.
	 */
	@Nullable
	private IntegrationExtraData getExtraData(int extraDataType) {
		for (IntegrationData data : getIntegrations()) {
			for (IntegrationExtraData extraData : data.extra_data) {
				if (extraData.extra_data_type == extraDataType) {return extraData;}
			}
		}
		return null;
	}

	@Nullable
	public Integer getExtraDataIdForType(int extraDataType) {
		final IntegrationExtraData extraData = getExtraData(extraDataType);
		return extraData == null ? null : extraData.id;
	}

	@Nullable
	public IntegrationConfigData getIntegrationConfig(int extraDataType) {
		final IntegrationExtraData extraData = getExtraData(extraDataType);
		return extraData == null ? null : extraData.config_data;
	}
}
