/*
 * Holds school-related state (client, school, personas, integrations, security service, campus
 * feed categories, app configuration) and caches each as JSON in the model's shared preferences so
 * the constructor can restore it on the next start. Setters compare with the current value,
 * persist the new one, then fire the matching event on the model's fireer. Setting the school or
 * the app configuration calls updateServicesStatus, which derives feature flags from the app
 * configuration, persists those that changed and fires schoolFeatureEnabledChanged if any differ.
 * School, personas and app configuration are saved with the app's version code and are rewritten
 * when it changes, even if equal.
 */
package com.dravizo.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppBranding;
import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SchoolInfoSubModel extends AbstractSubModel {
	/**
	 * Paired with KEY_APP_CONFIG: stores the app version code under which the cached configuration
	 * was written.
	 */
	private static final String KEY_APP_CONFIG_APP_VERSION = "app_configuration_app_version";

	private static final String KEY_APP_CONFIG = "app_configuration";
	
	private static final String KEY_CAMPUS_FEED_POST_CATEGORIES = "campus_feed_post_categories";
	
	private static final String KEY_CAMPUS_WALL_ENABLED = "school_info_campus_wall_enabled";
	private static final String KEY_GROUP_WALL_ENABLED = "school_info_group_wall_enabled";
	private static final String KEY_EVENTS_ENABLED = "school_info_events_enabled";
	private static final String KEY_EVENTS_ATTENDANCE_ENABLED = "school_info_event_attendance_enabled";
	private static final String KEY_CHAT_ENABLED = "school_info_chat_enabled";
	
	private static final String KEY_HOME_DEFAULT_TAB = "home_default_tab";
	
	private static final String KEY_SCHOOL_APP_VERSION = "school_info_school_app_version";
	private static final String KEY_SCHOOL = "school_info_school";
	
	private static final String KEY_SCHOOL_PERSONAS_LIST = "school_personas_list";
	private static final String KEY_SCHOOL_PERSONAS_APP_VERSION = "school_personas_app_version";
	
	private static final String KEY_INTEGRATIONS_LIST = "school_integrations_list";
	
	private static final String KEY_CLIENT = "client";
	private static final String KEY_SECURITY_SERVICEV2 = "school_info_security_serviceV2";
	
	
	
	/**
	 * Null until restored from preferences or set; the constructor leaves it null when the cached
	 * JSON is missing or fails to parse.
	 */
	@Nullable
	private Client client = null;
	@Nullable
	private School school = null;
	@Nullable
	private List<IntegrationData> integrationsList = null;
	@Nullable
	private List<SchoolPersona> schoolPersonasList = null;
	@Nullable
	private CampusService schoolSecurityServiceV2 = null;
	/**
	 * Final and never null, and also used as its own lock; readers get copies taken under that
	 * lock.
	 */
	@NonNull
	private final List<SocialPostCategory> campusFeedPostCategories = new ArrayList<>();
	@Nullable
	private AppConfiguration appConfiguration = null;
	
	/**
	 * Version code in effect when the school was last written; 0 when never stored, so a first
	 * setSchool always rewrites.
	 */
	private int schoolObjectAppVersion;
	private int schoolPersonasObjectAppVersion;
	private int appConfigObjectAppVersion;
	
	/**
	 * Feature flags derived by updateServicesStatus from the app configuration; restored from
	 * preferences with default false until a configuration arrives.
	 */
	private boolean campusWallEnabled;
	private boolean groupWallEnabled;
	private boolean eventsEnabled;
	private boolean attendanceEnabled;
	private boolean chatEnabled;
	
	private boolean homeDefaultTab;
	
	/**
	 * Serializes updateServicesStatus so two concurrent callers cannot interleave their
	 * read-compare-write of the flags.
	 */
	private final Object servicesStatusUpdateMutex = new Object();
	
	
	
	public SchoolInfoSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);

		// Each cached value is parsed in its own try block, so one corrupt entry leaves only that
		// field null (or the category list empty) while the rest still load.
		String jsonStr = this.model.getSharedPreferenceString(KEY_CLIENT, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.client = new Client(jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		jsonStr = this.model.getSharedPreferenceString(KEY_SCHOOL, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.school = new School(jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// Branding is recomputed once client and school are restored, before the remaining cached
		// values are read.
		OLLAppBranding.updateBrandingColor(this.ollService, this.client, this.school, this.ollService.getSettingsManager().isSandboxMode());
		
		this.schoolObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_SCHOOL_APP_VERSION, 0);
		this.schoolPersonasObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_SCHOOL_PERSONAS_APP_VERSION, 0);
		
		jsonStr = this.model.getSharedPreferenceString(KEY_INTEGRATIONS_LIST, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.integrationsList = ResourceFactory.createResourcesListFromJSON(IntegrationData.class, jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		jsonStr = this.model.getSharedPreferenceString(KEY_SCHOOL_PERSONAS_LIST, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.schoolPersonasList = ResourceFactory.createResourcesListFromJSON(SchoolPersona.class, jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		jsonStr = this.model.getSharedPreferenceString(KEY_SECURITY_SERVICEV2, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.schoolSecurityServiceV2 = new CampusService(jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		jsonStr = this.model.getSharedPreferenceString(KEY_CAMPUS_FEED_POST_CATEGORIES, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				// Added into the existing final list instead of replacing it, since the field is
				// final and serves as a lock.
				this.campusFeedPostCategories.addAll(ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, jsonStr));
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		jsonStr = this.model.getSharedPreferenceString(KEY_APP_CONFIG, null);
		if (Utils.isStringNullOrEmpty(jsonStr) == false) {
			try {
				this.appConfiguration = new AppConfiguration(jsonStr);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		this.appConfigObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_APP_CONFIG_APP_VERSION, 0);
		
		this.campusWallEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_WALL_ENABLED, false);
		this.groupWallEnabled = this.model.getSharedPreferenceBoolean(KEY_GROUP_WALL_ENABLED, false);
		this.eventsEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ENABLED, false);
		this.attendanceEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ATTENDANCE_ENABLED, false);
		this.chatEnabled = this.model.getSharedPreferenceBoolean(KEY_CHAT_ENABLED, false);
		
		this.homeDefaultTab = this.model.getSharedPreferenceBoolean(KEY_HOME_DEFAULT_TAB, false);
	}
	
	//---------- ATTENDANCE ENABLED ----------//
	private void setAttendanceEnabled(boolean attendanceEnabled) {
		this.attendanceEnabled = this.setBooleanPropertieIfChanged(this.attendanceEnabled, attendanceEnabled, KEY_EVENTS_ATTENDANCE_ENABLED);
	}
	
	/**
	 * Returns the value the caller should store, and writes the preference only when it differs;
	 * e.g. current false, new true writes true and returns true, while false to false writes
	 * nothing.
	 */
	private boolean setBooleanPropertieIfChanged(boolean currentValue, boolean newValue, String key) {
		if (currentValue == newValue) {
			return currentValue;
		}
		
		this.model.writeBooleanSharedPreference(key, newValue);
		return newValue;
	}
	
	//---------- CAMPUS WALL ENABLED ----------//
	private void setCampusWallEnabled(boolean campusWallEnabled) {
		this.campusWallEnabled = this.setBooleanPropertieIfChanged(this.campusWallEnabled, campusWallEnabled, KEY_CAMPUS_WALL_ENABLED);
	}
	
	//---------- CHAT ENABLED ----------//
	private void setChatEnabled(boolean chatEnabled) {
		this.chatEnabled = this.setBooleanPropertieIfChanged(this.chatEnabled, chatEnabled, KEY_CHAT_ENABLED);
	}
	
	//---------- EVENTS ENABLED ----------//
	private void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = this.setBooleanPropertieIfChanged(this.eventsEnabled, eventsEnabled, KEY_EVENTS_ENABLED);
	}
	
	//---------- GROUP WALL ENABLED ----------//
	private void setGroupWallEnabled(boolean groupWallEnabled) {
		this.groupWallEnabled = this.setBooleanPropertieIfChanged(this.groupWallEnabled, groupWallEnabled, KEY_GROUP_WALL_ENABLED);
	}
	
	private void setHomeDefaultTab(boolean homeDefaultTab) {
		this.homeDefaultTab = this.setBooleanPropertieIfChanged(this.homeDefaultTab, homeDefaultTab, KEY_HOME_DEFAULT_TAB);
	}
	
	private void updateServicesStatus() {
		
		synchronized (this.servicesStatusUpdateMutex) {
			// With no configuration the flags keep their persisted values; this is also why
			// onUserLogout resets them explicitly.
			if (this.appConfiguration == null) {
				return;
			}
			
			// Snapshot before the setters run, since the setters overwrite these fields and the
			// comparison below needs the old values.
			boolean currentCampusWallStatus = this.campusWallEnabled;
			boolean currentGroupWallStatus = this.groupWallEnabled;
			boolean currentEventsStatus = this.eventsEnabled;
			boolean currentAttendanceStatus = this.attendanceEnabled;
			boolean currentChatStatus = this.chatEnabled;
			boolean currentHomeDefaultStatus = this.homeDefaultTab;
			
			boolean newCampusWallStatus = this.appConfiguration.feature_info.campus_wall_enabled;
			boolean newGroupWallStatus = this.appConfiguration.feature_info.group_wall_enabled;
			// Events need both the feature switch and at least one campus event; enabled with
			// num_campus_events 0 gives false.
			boolean newEventsStatus = this.appConfiguration.feature_info.campus_events_enabled && this.appConfiguration.service_status.num_campus_events > 0;
			boolean newAttendanceStatus = this.appConfiguration.feature_info.attendance_verification_enabled;
			// Chat counts as enabled whenever the configuration names a non-empty xmpp_host, with
			// no separate feature switch.
			boolean newChatStatus = Utils.isStringNullOrEmpty(this.appConfiguration.xmpp_host) == false;
			boolean is_home_default_tab = this.appConfiguration.is_home_default_tab;
			
			
			//Notify listeners only if one of the statuses changed
			boolean fireEventToListeners = currentCampusWallStatus != newCampusWallStatus ||
					currentGroupWallStatus != newGroupWallStatus ||
					currentEventsStatus != newEventsStatus ||
					currentAttendanceStatus != newAttendanceStatus ||
					currentChatStatus != newChatStatus || 
					currentHomeDefaultStatus != is_home_default_tab;
			
			
			// Fields are updated and persisted before the event fires, so listeners calling the
			// is* getters see the new values.
			this.setCampusWallEnabled(newCampusWallStatus);
			this.setGroupWallEnabled(newGroupWallStatus);
			this.setEventsEnabled(newEventsStatus);
			this.setAttendanceEnabled(newAttendanceStatus);
			this.setChatEnabled(newChatStatus);
			this.setHomeDefaultTab(is_home_default_tab);
			
			if (fireEventToListeners) {
				this.model.fireer.schoolFeatureEnabledChanged();
			}
		}
		
	}
	
	
	
	/**
	 * Removes the "personalized_guide" entry by round-tripping through JSON and passing the
	 * rebuilt object to setAppConfiguration, which handles persistence, flag updates and events;
	 * any failure is only printed and the current configuration stays.
	 */
	public void clearAppConfigurationTiles() {
		if (this.appConfiguration == null) {
			return;
		}
		
		try {
			JSONObject appConfig = this.appConfiguration.toJSONObject();
			appConfig.remove("personalized_guide");
			setAppConfiguration(new AppConfiguration(appConfig));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	@Nullable
	public AppConfiguration getAppConfiguration() {
		return this.appConfiguration;
	}
	@NonNull
	public List<SocialPostCategory> getCampusFeedPostCategories() {
		// Returns a copy taken under the lock, so callers can iterate while
		// setCampusFeedPostCategories replaces the contents.
		synchronized (this.campusFeedPostCategories) {
			return new ArrayList<>(this.campusFeedPostCategories);
		}
	}
	@Nullable
	public SocialPostCategory getCampusFeedPostCategory(int id) {
		synchronized (this.campusFeedPostCategories) {
			// Linear scan under the same lock; first category with a matching id wins, null when
			// none match.
			for (SocialPostCategory category : this.campusFeedPostCategories) {
				if (category.id == id) {
					return category;
				}
			}
			
			return null;
		}
	}
	
	@Nullable
	public Client getClient() {
		return this.client;
	}
	@Nullable
	public List<IntegrationData> getIntegrationsList() {
		return this.integrationsList;
	}
	@Nullable
	public School getSchool() {
		return this.school;
	}
	
	@Nullable
	public SchoolPersona getSchoolPersonaById(int id) {
		// Null when personas were never loaded or were cleared, as well as when no id matches
		// below.
		if (this.schoolPersonasList == null) {
			return null;
		}
		
		for (SchoolPersona persona : this.schoolPersonasList) {
			if (persona.id == id) {
				return persona;
			}
		}
		
		return null;
	}
	@Nullable
	public List<SchoolPersona> getSchoolPersonasList() {
		return this.schoolPersonasList;
	}
	@Nullable
	public CampusService getSchoolSecurityServiceV2() {
		return this.schoolSecurityServiceV2;
	}
	
	
	public boolean isAttendanceEnabled() {
		return this.attendanceEnabled;
	}
	
	public boolean isCampusWallEnabled() {
		return this.campusWallEnabled;
	}
	
	public boolean isChatEnabled() {
		return this.chatEnabled;
	}
	
	public boolean isEventsEnabled() {
		return this.eventsEnabled;
	}
	
	public boolean isGroupWallEnabled() {
		return this.groupWallEnabled;
	}
	
	public boolean isHomeDefaultTab() {
		return this.homeDefaultTab;
	}
	
	
	// ---------- UPDATE SCHOOL INFO ----------//
	public void onUserLogout() {
		// Each setter gets null, so it persists the cleared state and fires its change event where
		// it detects a change.
		this.setClient(null, null);
		this.setSchool(null, null);
		this.setAppConfiguration(null);
		this.setSchoolSecurityServiceV2(null);
		this.setCampusFeedPostCategories(null);
		
		// Needed because setAppConfiguration(null) leads to updateServicesStatus, which returns
		// early on a null configuration and would leave the old flags in place.
		this.setCampusWallEnabled(false);
		this.setGroupWallEnabled(false);
		this.setEventsEnabled(false);
		this.setAttendanceEnabled(false);
		this.setChatEnabled(false);
		this.setHomeDefaultTab(false);
	}
	// ---------- UPDATE SCHOOL INFO ----------//
	
	
	public void setAppConfiguration(@Nullable AppConfiguration appConfig) {
		// Read each call so the stored version can be compared with the running app's.
		int currentAppVersion = OLLAppConstants.getAppVersionCode(this.ollService);
		
		// Skips only when the same object is passed, or an equal one is passed and it was stored
		// under the current version code; after an upgrade from code 10 to 11 an equal
		// configuration saved under 10 is rewritten and events fire.
		if (this.appConfiguration == appConfig || (this.appConfiguration != null && this.appConfiguration.equals(appConfig) && this.appConfigObjectAppVersion == currentAppVersion)) {
			return;
		}
		
		this.appConfiguration = appConfig;
		
		try {
			// A cleared configuration is stored as null, which the constructor's empty check reads
			// back as absent.
			this.model.writeStringSharedPreference(KEY_APP_CONFIG, this.appConfiguration == null ? null : this.appConfiguration.toJSONString());
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		this.appConfigObjectAppVersion = currentAppVersion;
		
		try {
			this.model.writeIntegerSharedPreference(KEY_APP_CONFIG_APP_VERSION, this.appConfigObjectAppVersion);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		// Flags are refreshed before appConfigurationChanged fires, so its listeners see flags
		// that match the new configuration.
		this.updateServicesStatus();
		this.model.fireer.appConfigurationChanged();
	}
	
	public void setCampusFeedPostCategories(@Nullable List<SocialPostCategory> categories) {
		// Runs on every call, with no equality check, so it always rewrites the preference and
		// fires the event; null becomes an empty list stored as an empty JSON array.
		synchronized (this.campusFeedPostCategories) {
			this.campusFeedPostCategories.clear();
			if (categories != null) {
				this.campusFeedPostCategories.addAll(categories);
			}
			
			try {
				this.model.writeStringSharedPreference(KEY_CAMPUS_FEED_POST_CATEGORIES, AbstractResource.resourceListToJSONArray(this.campusFeedPostCategories).toString());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			
			// Fired while holding the lock; a listener on the same thread may call the getters
			// because Java monitors are reentrant.
			this.model.fireer.campusFeedPostCategoriesChanged();
		}
	}
	
	public void setClient(@Nullable Client client, @Nullable List<IntegrationData> integrations) {
		
		// Outer check is by reference; the inner checks use equals, and treat a null current value
		// as changed.
		if (this.client != client || this.integrationsList != integrations) {
			if (this.client == null || this.client.equals(client) == false) {
				this.client = client;
				
				// Branding depends on both client and school, so it is recomputed whenever either
				// changes.
				OLLAppBranding.updateBrandingColor(this.ollService, this.client, this.school, this.ollService.getSettingsManager().isSandboxMode());
				
				try {
					// A cleared client is stored as an empty string, which the constructor's
					// isStringNullOrEmpty check treats as absent.
					String jsonStr = this.client == null ? "" : AbstractResource.toJSONObject(this.client).toString();
					this.model.writeStringSharedPreference(KEY_CLIENT, jsonStr);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				this.model.fireer.clientChanged();
			}
			
			// Handled independently of the client, so integrations can change and fire their own
			// event while the client stays the same.
			if (this.integrationsList == null || this.integrationsList.equals(integrations) == false) {
				this.integrationsList = integrations;
				try {
					String jsonStr = this.integrationsList == null ? "" : AbstractResource.resourceListToJSONArray(this.integrationsList).toString();
					this.model.writeStringSharedPreference(KEY_INTEGRATIONS_LIST, jsonStr);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				this.model.fireer.integrationsListChanged();
			}
		}
	}
	public void setSchool(@Nullable School school, @Nullable List<SchoolPersona> schoolPersonas) {
		// The reference check alone gates the work; the school and personas branches then decide
		// separately whether to write.
		if (this.school != school || this.schoolPersonasList != schoolPersonas) {
			int currentAppVersion = OLLAppConstants.getAppVersionCode(this.ollService);
			
			// Also rewrites an equal school whose stored version code differs from the running
			// app's.
			if (this.school == null || this.school.equals(school) == false || this.schoolObjectAppVersion != currentAppVersion) {
				this.school = school;
				
				OLLAppBranding.updateBrandingColor(this.ollService, this.client, this.school, this.ollService.getSettingsManager().isSandboxMode());
				
				try {
					// A cleared school is stored as null rather than an empty string; both read
					// back as absent.
					String jsonStr = this.school == null ? null : this.school.toJSONString();
					this.model.writeStringSharedPreference(KEY_SCHOOL, jsonStr);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				this.schoolObjectAppVersion = currentAppVersion;
				try {
					this.model.writeIntegerSharedPreference(KEY_SCHOOL_APP_VERSION, this.schoolObjectAppVersion);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				// schoolChanged fires before updateServicesStatus, so any
				// schoolFeatureEnabledChanged arrives after it.
				this.model.fireer.schoolChanged();
				this.updateServicesStatus();
			}
			
			// Same rule as the school: a new list, a null current list or a version-code mismatch
			// causes a rewrite.
			if (this.schoolPersonasList == null || this.schoolPersonasList.equals(schoolPersonas) == false || this.schoolPersonasObjectAppVersion != currentAppVersion) {
				this.schoolPersonasList = schoolPersonas;
				
				try {
					// A cleared list is stored as an empty string, read back as absent by the
					// constructor.
					String jsonStr = this.schoolPersonasList == null ? "" : AbstractResource.resourceListToJSONArray(this.schoolPersonasList).toString();
					this.model.writeStringSharedPreference(KEY_SCHOOL_PERSONAS_LIST, jsonStr);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				this.schoolPersonasObjectAppVersion = currentAppVersion;
				try {
					this.model.writeIntegerSharedPreference(KEY_SCHOOL_PERSONAS_APP_VERSION, this.schoolPersonasObjectAppVersion);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				this.model.fireer.schoolPersonasListChanged();
			}
		}
	}
	public void setSchoolSecurityServiceV2(@Nullable CampusService securityService) {
		// No write or event when the new value matches the current one per Utils.isObjectsEqual.
		if (Utils.isObjectsEqual(this.schoolSecurityServiceV2, securityService)) {
			return;
		}
		
		this.schoolSecurityServiceV2 = securityService;
		
		try {
			// A cleared service is stored as null, which the constructor treats as absent.
			this.model.writeStringSharedPreference(KEY_SECURITY_SERVICEV2, this.schoolSecurityServiceV2 == null ? null : this.schoolSecurityServiceV2.toJSONString());
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		this.model.fireer.schoolSecurityServiceV2Changed();
	}
	// ---------- END UPDATE SCHOOL INFO ----------//
}
