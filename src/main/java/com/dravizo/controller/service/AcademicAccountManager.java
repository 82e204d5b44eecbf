/*
 * Keeps one AcademicAccountInfo per integration in the model's school info, rebuilding the list
 * when the model's integration list changes, and starts account syncs. The list is guarded by
 * synchronizing on itself. Rebuilds requested by the model listener run on a RunnableQueue, and
 * that queue is also handed to every AcademicAccountInfo created here. onPostModelCreate needs the
 * model: it registers listeners, rebuilds at once and starts syncs for ready accounts. Other
 * getters pick the first matching account in list order, or scan the model's integration list
 * directly.
 */
package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcademicAccountManager extends AbstractOLLServiceManager {

	/**
	 * Entries are replaced with new instances on every rebuild, so a reference kept by a caller
	 * may point to a discarded entry.
	 */
	private final List<AcademicAccountInfo> academicAccountInfoList;
	/**
	 * Named queue shared by rebuilds and all AcademicAccountInfo instances made here.
	 */
	private final RunnableQueue actionsQueue;

	AcademicAccountManager(OLLService _service) {
		super(_service);

		this.actionsQueue = new RunnableQueue("AcademicAccountManager");

		this.academicAccountInfoList = new ArrayList<>();
	}

	@Override
	void onPostModelCreate() {

		// Integration changes only post a rebuild to the queue; the list is rebuilt later on the
		// queue's thread, not in the listener call.
		this.service.model.addOLLModelListener(new OLLModelAdapter() {
			@Override
			public void integrationsListChanged() {
				updateAvailableIntegration();
			}
		});

		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Resync happens only when the connection state equals 2; other states are
				// ignored.
				if (service.sessionManager.getConnectionState() == 2) {

					// The list lock is held for the whole scan so a queued rebuild cannot clear
					// the list mid-iteration.
					synchronized (AcademicAccountManager.this.academicAccountInfoList) {
						for (AcademicAccountInfo ai : AcademicAccountManager.this.getAcademicAccountInfoList()) {
							IntegrationData integrationData = ai.getIntegrationData();

							if (integrationData == null) {
								continue;
							}

							// Integrations with a non-zero auth_method are skipped; the scan goes on
							// with later entries.
							if (integrationData.auth_method != 0) {
								continue;
							}

							// For example, an auth_method 0 integration with has_course_data true
							// is reconfigured with null arguments and resynced with its auth data;
							// one with only grades data is left alone.
							if (integrationData.has_user_data || integrationData.has_course_data || integrationData.has_user_event_data) {
								ai.configureAcademicAccount(null, null);
								ai.startAcademicAccountSync(ai.getIntegrationAuthData());
							}
						}
					}
				}
			}
		});

		// We now have a model. Setup
		synchronized (this.academicAccountInfoList) {
			// This rebuild already fills the list from the integrations, so the loop below only
			// adds an AcademicAccountInfo for an id that is still missing.
			this.updateAvailableIntegrationRun();

			List<IntegrationData> integrations = AcademicAccountManager.this.service.model.getSchoolInfo().getIntegrationsList();
			if (integrations != null) {
				for (IntegrationData integrationData : integrations) {
					// This lookup takes the same lock again, which is allowed because Java
					// monitors are reentrant.
					if (this.getAcademicAccountInfoWithId(integrationData.id) == null) {
						this.academicAccountInfoList.add(new AcademicAccountInfo(AcademicAccountManager.this.service, AcademicAccountManager.this.actionsQueue, integrationData.id));
					}
				}
			}

			// Start synchronization for those that need it
			for (AcademicAccountInfo ai : this.academicAccountInfoList) {
				// Only accounts with status 4 are synced, and of those not ones whose integration
				// uses auth_method 1; entries without integration data are skipped.
				if (ai.getAccountStatus() == 4) {
					IntegrationData integrationData = ai.getIntegrationData();

					if (integrationData == null) {
						continue;
					}

					if (integrationData.auth_method != 1) {
						ai.startAcademicAccountSync(ai.getIntegrationAuthData());
					}
				}
			}
		}
	}

	@Override
	void onUserLogout() {
		// Iterates under the list lock, like the rebuild path.
		synchronized (this.academicAccountInfoList) {
			for (AcademicAccountInfo ai : this.academicAccountInfoList) {
				// Entries are cleared but stay in the list; only a rebuild removes them.
				ai.clearAcademicAccountInfo();
			}
		}
	}

	private void updateAvailableIntegration() {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				updateAvailableIntegrationRun();
			}
		});
	}

	private void updateAvailableIntegrationRun() {

		synchronized (this.academicAccountInfoList) {

			// Old entries are indexed by id so that any left in the map after the new list is
			// built had no matching integration and get cleared. Example: old ids {1, 2}, new
			// integrations {2, 3}: the list becomes new entries 2 and 3, old 1 is cleared, old 2
			// is dropped without clearing.
			Map<Integer, AcademicAccountInfo> academicAccountInfoMap = new HashMap<>();
			for (AcademicAccountInfo academicAccountInfo : this.academicAccountInfoList) {
				academicAccountInfoMap.put(academicAccountInfo.getIntegrationDataId(), academicAccountInfo);
			}
			List<IntegrationData> integrations = this.service.model.getSchoolInfo().getIntegrationsList();
			// If the model has no integration list, the list ends empty and every old entry is
			// cleared.
			this.academicAccountInfoList.clear();

			if (integrations != null) {
				for (IntegrationData integrationData : integrations) {
					AcademicAccountInfo academicAccountInfo = new AcademicAccountInfo(AcademicAccountManager.this.service, AcademicAccountManager.this.actionsQueue, integrationData.id);
					academicAccountInfo.setIntegrationData(integrationData);

					this.academicAccountInfoList.add(academicAccountInfo);
					academicAccountInfoMap.remove(integrationData.id);
				}
			}

			for (AcademicAccountInfo academicAccountInfoWithoutAssociatedData : academicAccountInfoMap.values()) {
				academicAccountInfoWithoutAssociatedData.clearAcademicAccountInfo();
			}
		}
	}

	@Nullable
	public AcademicAccountInfo getAcademicAccountInfoWithId(int integrationId) {
		synchronized (this.academicAccountInfoList) {
			for (AcademicAccountInfo ai : this.academicAccountInfoList) {
				// Matching goes through the entry's integration data, so an entry whose data is
				// null never matches any id.
				if (matchesIntegrationId(ai, integrationId)) {
					return ai;
				}
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getAuthAcademicAccountInfo() {
		// First entry in list order whose integration allows app auth; later matches are ignored.
		for (AcademicAccountInfo ai : this.academicAccountInfoList) {
			IntegrationData integrationData = ai.getIntegrationData();
			if ((integrationData != null) && integrationData.allow_app_auth) {
				return ai;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getEventsAcademicAccountInfo() {
		for (AcademicAccountInfo ai : this.academicAccountInfoList) {
			IntegrationData integrationData = ai.getIntegrationData();
			if ((integrationData != null) && integrationData.has_user_event_data) {
				return ai;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getCoursesAcademicAccountInfo() {
		for (AcademicAccountInfo ai : this.academicAccountInfoList) {
			IntegrationData integrationData = ai.getIntegrationData();
			if ((integrationData != null) && integrationData.has_course_data) {
				return ai;
			}
		}
		return null;
	}

	/**
	 * @return the first academic account info that allow registration; if none
	 * return null
	 */
	@Nullable
	public AcademicAccountInfo getRegistrationAcademicAccountInfo() {
		for (AcademicAccountInfo ai : this.academicAccountInfoList) {
			IntegrationData integrationData = ai.getIntegrationData();
			if ((integrationData != null) && integrationData.allow_registration) {
				return ai;
			}
		}
		return null;
	}

	@Nullable
	public List<IntegrationData> getIntegrationInfoWithClientInt() {
		// Returns null when the model has no integration list, and an empty list when no
		// integration has a non-empty client_int.
		List<IntegrationData> integrationInfoListWithClientInt = new ArrayList<>();

		List<IntegrationData> integrations = AcademicAccountManager.this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrations == null) {
			return null;
		}

		for (IntegrationData integration : integrations) {
			if (!integration.client_int.isEmpty()) {
				integrationInfoListWithClientInt.add(integration);
			}
		}

		return integrationInfoListWithClientInt;
	}

	public IntegrationData getIntegrationInfoWithRegistrationOption() {
		// Scans the model's integrations, not the account list, so it works before any
		// AcademicAccountInfo exists.
		List<IntegrationData> integrations = AcademicAccountManager.this.service.getModel().getSchoolInfo().getIntegrationsList();

		if (integrations == null) {
			return null;
		}
		for (IntegrationData integration : integrations) {
			if (integration.allow_registration) {
				return integration;
			}
		}
		return null;
	}

	public void disableEventIntegrationSettingsReminder() {
		// Turns off the reminder on every event-data account, while
		// shouldPromptForEventIntegration reads only the first.
		for (AcademicAccountInfo integration : this.academicAccountInfoList) {
			IntegrationData integrationData = integration.getIntegrationData();
			if ((integrationData != null) && integrationData.has_user_event_data) {
				integration.setReminderStatus(0);
			}
		}
	}

	public boolean shouldPromptForEventIntegration() {
		AcademicAccountInfo events = this.getEventsAcademicAccountInfo();
		// Prompts only when the first event-data account has reminder status 1 and account status
		// is not 4; e.g. reminder 1 with status 4 gives false.
		if ((events == null) || (events.getReminderStatus() != 1)) {
			return false;
		}
		int status = events.getAccountStatus();
		if (status == 4) {
			return false;
		}
		return true;
	}

	public boolean hasScheduleIntegration() {
		// True if any account carries course data or user event data.
		return (this.getCoursesAcademicAccountInfo() != null) || (this.getEventsAcademicAccountInfo() != null);
	}

	public boolean hasGradesIntegration() {
		List<IntegrationData> integrations = AcademicAccountManager.this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrations == null) {
			return false;
		}

		for (IntegrationData integration : integrations) {
			if (integration.has_grades_data) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCourseAnnouncementsIntegration() {
		for (AcademicAccountInfo aai : this.academicAccountInfoList) {
			IntegrationData integrationData = aai.getIntegrationData();
			if ((integrationData != null) && integrationData.has_announcement_data) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	public IntegrationConfigData getIntegrationConfigDataForExtraDataType(int extraDataType) {
		// Returns the config of the first extra data of the given type, searching integrations in
		// order and each one's extra_data in order.
		List<IntegrationData> integrations = AcademicAccountManager.this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrations != null) {
			for (IntegrationData integration : integrations) {
				for (IntegrationExtraData extraData : integration.extra_data) {
					if (extraData.extra_data_type == extraDataType) {
						return extraData.config_data;
					}
				}
			}
		}
		return null;
	}

	public boolean hasFollettBookStoreIntegration() {
		// Presence is decided only by whether extra data type 3 yields non-null config data.
		return this.getIntegrationConfigDataForExtraDataType(3) != null;
	}

	public boolean hasFinancialInfoIntegration() {
		List<IntegrationData> integrations = AcademicAccountManager.this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrations == null) {
			return false;
		}
		for (IntegrationData integration : integrations) {
			if (integration.has_financial_data) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesIntegrationId(@Nullable AcademicAccountInfo aai, int integration_id) {
		// A null entry simply never matches.
		if (aai == null) {
			return false;
		}
		IntegrationData integrationData = aai.getIntegrationData();
		return (integrationData != null) && (integrationData.id == integration_id);
	}

	public List<AcademicAccountInfo> getAcademicAccountInfoList() {
		// Returns the live list itself, not a copy; the connection listener iterates it while
		// synchronized on that same list.
		return this.academicAccountInfoList;
	}

}
