/*
 * Keeps the app's user settings in memory and mirrors them to a settings.json file in the app's
 * private files directory. The constructor only sets defaults. onCreate must then run once to load
 * the file through readSettings. After that, each setter updates its field and rewrites the whole
 * file through writeSettings. The calendar id sets are synchronized TreeSets whose getters return
 * sorted copies. The calendar-sync and school-persona setters also notify registered listeners
 * through the fireer. The white-label flags are read from build configuration instead of being
 * stored.
 */
package com.dravizo.controller.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.service.settings.OLLSettingsFireer;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class SettingsManager {
	
	
	
	
	
	
	
	/*
	 * 
	 * Constants
	 * 
	 */
	private static final String SETTINGS_FILENAME = "settings.json";
	
	//- MyCalendar
	/**
	 * Non editable calendar id with which the user can add calendar events
	 */
	public static final String MY_EVENTS_DEST_CALENDAR_ID = "MY_EVENTS";
	/**
	 * Non editable calendar id with which the user can add exams
	 */
	public static final String MY_EXAMS_DEST_CALENDAR_ID = "MY_EXAMS";
	/**
	 * Non editable calendar id with which the user can add todos
	 */
	public static final String MY_TODOS_DEST_CALENDAR_ID = "MY_TODOS";
	/**
	 * Prefix for system calendar ids
	 */
	public static final String SYSTEM_CALENDAR_ID_PREFIX = "SYSTEM-";
	
	/**
	 * These are the JSON keys under which the fields below are saved. readSettings and
	 * writeSettings must use the same key for each field, or a saved value is silently lost on the
	 * next launch. The calendar id entries hold each set as one string, not as a JSON array.
	 */
	private static final String KEY_SOURCE_SYSTEM_CAL_IDS = "sourceSystemCalIds";
	private static final String KEY_DEST_SYSTEM_CAL_IDS = "destSystemCalIds";
	private static final String KEY_UNCHECKED_CALENDAR_IDS = "uncheckedCalendarIds";
	
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER = "integrationDevEnvForDevUser";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER = "integrationDevEnvForRegularUser";
	
	private static final String KEY_START_DEV_CONSOLE_ON_APP_LAUNCH = "startDevConsoleOnAppLaunch";
	private static final String KEY_KEEP_COOKIES = "keepCookies";
	private static final String KEY_SANDBOX_CLIENT_DATA = "sandboxClientData";
	
	private static final String KEY_SELECTED_SCHOOL_PERSONA = "selectedSchoolPersona";
	
	//- MyNotifications
	private static final String KEY_NOTIFICATION_SYSTEM_DEFAULT = "notificationSystemDefault";
	private static final String KEY_NOTIFICATION_VIBRATE = "notificationVibrate";
	private static final String KEY_NOTIFICATION_SOUND = "notificationSound";
	private static final String KEY_NOTIFICATION_USE_LED = "notificationUseLED";
	private static final String KEY_NOTIFICATION_LED_FREQUENCY = "notificationLEDFrequency";
	private static final String KEY_NOTIFICATION_LED_COLOR = "notificationLEDColor";
	
	//- MyCourses
	private static final String KEY_WEEK_VIEW_MODE = "weekViewMode";
	
	//- Favorites
	private static final String KEY_FAVORITES_WELCOME_MESSAGE_SEEN = "favoritesWelcomeMessageSeen";
	

	
	/*
	 * 
	 * Variables
	 * 
	 */
	@NonNull
	private final Context context;
	/**
	 * Dispatches change events to listeners added through addOLLSettingsListener. It is called
	 * only from the calendar-sync setters and setSelectedSchoolPersona.
	 */
	private final OLLSettingsFireer fireer;

	/**
	 * These sets are sorted and synchronized, and the field is final so the lock object never
	 * changes. The getters hand out copies, so changing a returned set has no effect here.
	 */
	@NonNull
	private final Set<Long> sourceSystemCalendarIds;
	@NonNull
	private final Set<String> destinationSystemCalendarIds;
	
	/**
	 * These defaults match the fallbacks readSettings uses when a key is absent: false for dev
	 * users and true for regular users.
	 */
	private boolean integrationDevEnvForDevUser;
	private boolean integrationDevEnvForRegularUser;
	
	private boolean startDevConsoleOnAppLaunch;
	private boolean keepCookies;
	private @Nullable SchoolPersona selectedSchoolPersona;

	//- MyNotifications
	private boolean notificationSystemDefault;
	private boolean notificationVibrate;
	private boolean notificationSound;
	private boolean notificationUseLED;
	/**
	 * The LED values are kept as given, with no range check. When keys are absent, readSettings
	 * uses 1 for the frequency and 0 for the color.
	 */
	private int notificationLEDFrequency;
	private int notificationLEDColor;
	
	//- MyCourses
	private boolean weekViewMode;
	
	//- Favorites
	private boolean hasSeenFavoritesWelcomeMessage;
	/**
	 * Holds calendar ids the user has unchecked. It is stored the same way as the system calendar
	 * sets: a synchronized TreeSet saved as one string.
	 */
	@NonNull
	private final Set<String> uncheckedCalendarIds;
	
	/**
	 * A non-null value turns sandbox mode on. It is saved as the client's JSON text, or as an
	 * empty string when null.
	 */
	private @Nullable Client sandboxClientData;
	
	/**
	 * This value is held only in memory. writeSettings never saves it, so it is null again after a
	 * restart.
	 */
	private @Nullable String pendingRedirect;
	
	
	
	
	/**
	 * No file is read here, so every field keeps these values until onCreate runs. Fields not set
	 * here, such as the notification flags, the dev console and cookies flags and the persona,
	 * start as false, 0 or null.
	 */
	public SettingsManager(Context context) {
		this.sourceSystemCalendarIds = Collections.synchronizedSet(new TreeSet<Long>());
		this.destinationSystemCalendarIds = Collections.synchronizedSet(new TreeSet<String>());
		this.integrationDevEnvForDevUser = false;
		this.integrationDevEnvForRegularUser = true;
		this.weekViewMode = false;
		this.hasSeenFavoritesWelcomeMessage = false;
		this.uncheckedCalendarIds = Collections.synchronizedSet(new TreeSet<String>());
		
		this.sandboxClientData = null;
		
		this.context = context;
		this.fireer = new OLLSettingsFireer();
	}
	
	/**
	 * Must run before any setting is relied on. Loaded calendar ids are added to the existing sets
	 * rather than replacing them.
	 */
	public void onCreate() {
		readSettings();
	}
	
	/**
	 * Each of the four calls rewrites settings.json on its own, so logout writes the file four
	 * times. The persona and both calendar calls also notify listeners, three events in all.
	 */
	public void onUserLogout() {
		setSelectedSchoolPersona(null);
		setHasSeenFavoritesWelcomeMessage(false);
		clearDestinationSystemCalendarId();
		setSourceSystemCalendarIds(new TreeSet<Long>());
	}
	
	public void addOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.addListener(listener);
	}
	public void removeOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.removeListener(listener);
	}
	
	
	/**
	 * The path is built from the app's files directory, so the file is private to the app.
	 */
	private void readSettings() {
		String fileAbsolutePath = this.context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;
		JSONObject obj;
		
		FileInputStream fis = null;
		// Any failure to open or parse the file leaves an empty JSONObject, including a missing
		// file on first launch. Every setting below then falls back to its default.
		try {
			try {
				fis = new FileInputStream(new File(fileAbsolutePath));
				obj = new JSONObject(Utils.streamContentToString(fis));
			} catch (Throwable e) {
				obj = new JSONObject();
			}
		} finally {
			// The stream is closed in the finally block whether parsing succeeded or not. A
			// failing close is only logged.
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		// - system calendar id
		if (OLLPermissionManager.hasPermission(this.context, 4)) {
			// Both calendar id sets are loaded only when this permission check passes; otherwise
			// they stay empty. The next writeSettings then saves them as empty.
			try {
				// A bad stored value loses only this set: the exception is logged and the
				// remaining settings still load.
				List<Long> listIds = Utils.stringToLongsList(Utils.getJSONOptionalString(obj, KEY_SOURCE_SYSTEM_CAL_IDS, ""));
				this.sourceSystemCalendarIds.addAll(listIds);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			try {
				List<String> listIds = Utils.stringToStringList(Utils.getJSONOptionalString(obj, KEY_DEST_SYSTEM_CAL_IDS, ""));
				this.destinationSystemCalendarIds.addAll(listIds);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// - Developers options and login
		this.startDevConsoleOnAppLaunch = Utils.getJSONOptionalBoolean(obj, KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, false);
		this.keepCookies = Utils.getJSONOptionalBoolean(obj, KEY_KEEP_COOKIES, false);
		
		// The persona is saved as its JSON text. A missing or empty string leaves the field null,
		// and text that fails to parse is logged and also leaves it null.
		String selectedSchoolPersonaStr = Utils.getJSONOptionalString(obj, KEY_SELECTED_SCHOOL_PERSONA, null);
		if (!Utils.isStringNullOrEmpty(selectedSchoolPersonaStr)) {
			try {
				this.selectedSchoolPersona = ResourceFactory.createResourceFromJSON(SchoolPersona.class, selectedSchoolPersonaStr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
			// - notifications
		this.notificationSystemDefault = Utils.getJSONOptionalBoolean(obj, KEY_NOTIFICATION_SYSTEM_DEFAULT, true);
		// Defaults when a key is absent: system default and LED on, vibrate and sound off.
		this.notificationVibrate = Utils.getJSONOptionalBoolean(obj, KEY_NOTIFICATION_VIBRATE, false);
		this.notificationSound = Utils.getJSONOptionalBoolean(obj, KEY_NOTIFICATION_SOUND, false);
		this.notificationUseLED = Utils.getJSONOptionalBoolean(obj, KEY_NOTIFICATION_USE_LED, true);
		this.notificationLEDColor = Utils.getJSONOptionalInteger(obj, KEY_NOTIFICATION_LED_COLOR, 0);
		this.notificationLEDFrequency = Utils.getJSONOptionalInteger(obj, KEY_NOTIFICATION_LED_FREQUENCY, 1);
		
			// - integration dev env
		this.integrationDevEnvForDevUser = Utils.getJSONOptionalBoolean(obj, KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, false);
		this.integrationDevEnvForRegularUser = Utils.getJSONOptionalBoolean(obj, KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, true);
		
		// Follows the same pattern as the persona. The empty string that writeSettings saves for a
		// null client keeps sandbox mode off after the next load.
		String sandboxClientDataStr = Utils.getJSONOptionalString(obj, KEY_SANDBOX_CLIENT_DATA, null);
		if (!Utils.isStringNullOrEmpty(sandboxClientDataStr)) {
			try {
				this.sandboxClientData = new Client(sandboxClientDataStr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		//- MyCourses
		this.weekViewMode = Utils.getJSONOptionalBoolean(obj, KEY_WEEK_VIEW_MODE, false);
		
		//- Favorites
		this.hasSeenFavoritesWelcomeMessage = Utils.getJSONOptionalBoolean(obj, KEY_FAVORITES_WELCOME_MESSAGE_SEEN, false);
		
		// Parse errors are caught separately, so a broken value empties only this set.
		try {
			String uncheckedCalIdsStr = Utils.getJSONOptionalString(obj, KEY_UNCHECKED_CALENDAR_IDS, "");
			this.uncheckedCalendarIds.addAll(Utils.stringToStringList(uncheckedCalIdsStr));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Serializes every saved field into a fresh JSONObject and overwrites the whole file, so each
	 * setter costs a full rewrite. Any failure, whether in put or in writing, is only logged.
	 */
	private void writeSettings() {
		String fileAbsolutePath = this.context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;
		
		JSONObject obj = new JSONObject();
		
		try {

			// The sets are read through their getters, which copy them under each set's lock, so a
			// concurrent change cannot alter a set while it is turned into a string.
			obj.put(KEY_SOURCE_SYSTEM_CAL_IDS, Utils.objectCollectionToString(getSourceSystemCalendarIds()));
			obj.put(KEY_DEST_SYSTEM_CAL_IDS, Utils.objectCollectionToString(getDestinationSystemCalendarIds()));
			
			obj.put(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, this.startDevConsoleOnAppLaunch);
			obj.put(KEY_KEEP_COOKIES, this.keepCookies);
			
			// A null persona is written as an empty string, which readSettings treats as no
			// persona.
			obj.put(KEY_SELECTED_SCHOOL_PERSONA, this.selectedSchoolPersona == null ? "" : AbstractResource.toJSONObject(this.selectedSchoolPersona).toString());
			
			obj.put(KEY_NOTIFICATION_SYSTEM_DEFAULT, this.notificationSystemDefault);
			obj.put(KEY_NOTIFICATION_VIBRATE, this.notificationVibrate);
			obj.put(KEY_NOTIFICATION_SOUND, this.notificationSound);
			obj.put(KEY_NOTIFICATION_USE_LED, this.notificationUseLED);
			obj.put(KEY_NOTIFICATION_LED_COLOR, this.notificationLEDColor);
			obj.put(KEY_NOTIFICATION_LED_FREQUENCY, this.notificationLEDFrequency);
			
			obj.put(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, this.integrationDevEnvForDevUser);
			obj.put(KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, this.integrationDevEnvForRegularUser);
			
			obj.put(KEY_SANDBOX_CLIENT_DATA, this.sandboxClientData == null ? "" : AbstractResource.toJSONObject(this.sandboxClientData).toString());
			
			//- MyCourses
			obj.put(KEY_WEEK_VIEW_MODE, this.weekViewMode);
			
			//- Favorites
			obj.put(KEY_FAVORITES_WELCOME_MESSAGE_SEEN, this.hasSeenFavoritesWelcomeMessage);
			obj.put(KEY_UNCHECKED_CALENDAR_IDS, Utils.objectCollectionToString(getUncheckedCalendarIds()));
			
			// getBytes uses the platform default charset.
			Utils.writeBytesToFile(fileAbsolutePath, obj.toString().getBytes());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	/*
	 * 
	 * Source system calendar ids
	 * 
	 */
	@NonNull
	public Set<Long> getSourceSystemCalendarIds() {
		// The copy is taken while holding the set's own monitor, the same lock
		// Collections.synchronizedSet uses. This keeps the iteration inside the TreeSet copy
		// constructor from overlapping another thread's change.
		synchronized (this.sourceSystemCalendarIds) {
			return new TreeSet<Long>(this.sourceSystemCalendarIds);
		}
	}
	
	/**
	 * The contents are replaced because the field is final. The file is written and listeners are
	 * told only after the lock is released.
	 */
	public void setSourceSystemCalendarIds(@NonNull Set<Long> newSourceSystemIds) {
		synchronized (this.sourceSystemCalendarIds) {
			this.sourceSystemCalendarIds.clear();
			this.sourceSystemCalendarIds.addAll(newSourceSystemIds);
		}
		writeSettings();
		
		this.fireer.systemCalendarsSyncSettingsChanged();
	}
	
	
	

	/*
	 * 
	 * destination system calendar ids
	 * 
	 */
	@NonNull
	public Set<String> getDestinationSystemCalendarIds() {
		synchronized (this.destinationSystemCalendarIds) {
			return new TreeSet<String>(this.destinationSystemCalendarIds);
		}
	}

	
	/**
	 * writeSettings runs while this lock is held. That works because
	 * getDestinationSystemCalendarIds takes the same monitor again, and Java monitors are
	 * re-entrant. This method fires no listener event, while remove and clear both do.
	 */
	public void addDestinationSystemCalendarId(@NonNull String systemCalendarId) {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.add(systemCalendarId);
			writeSettings();
		}
	}
	public void removeDestinationSystemCalendarId(@NonNull String systemCalendarId) {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.remove(systemCalendarId);
			writeSettings();			
		}
		
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	/**
	 * onUserLogout calls this method, which rewrites the file and notifies listeners even when the
	 * set is already empty.
	 */
	public void clearDestinationSystemCalendarId() {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.clear();
			writeSettings();
		}
		
		this.fireer.systemCalendarsSyncSettingsChanged();
	}
	
	
	
	
	
	
	
	
	/*
	 * 
	 * IntegrationDevEnv
	 * 
	 */
	public boolean isIntegrationDevEnvForDevUser() {
		return this.integrationDevEnvForDevUser;
	}
	public void setIntegrationDevEnvForDevUser(boolean v) {
		this.integrationDevEnvForDevUser = v;
		writeSettings();
	}
	public boolean isIntegrationDevEnvForRegularUser() {
		return this.integrationDevEnvForRegularUser;
	}
	public void setIntegrationDevEnvForRegularUser(boolean v) {
		this.integrationDevEnvForRegularUser = v;
		writeSettings();
	}
	
	/**
	 * Returns true whenever the dev-user flag is on. Otherwise it needs three things: dev options
	 * off in this build, the regular-user flag on and a beta build. Example: dev flag false,
	 * DEV_OPTIONS_ENABLED false, regular flag true (its default) and a beta build gives true; the
	 * same settings on a non-beta build give false.
	 */
	public boolean isIntegrationDevEnv() {
		return isIntegrationDevEnvForDevUser() || (!OLLAppConstants.DEV_OPTIONS_ENABLED && isIntegrationDevEnvForRegularUser() && OLLAppConstants.isBetaVersion(this.context));
	}
	
	
	
	
	
	
	/*
	 * 
	 * Sandbox mode
	 * 
	 */
	public boolean isSandboxMode() {
		// Depends only on the stored client. Passing null to setSandboxClientData turns the mode
		// off and saves that as an empty string.
		return getSandboxClientData() != null;
	}

	public void setSandboxClientData(@Nullable Client v) {
		this.sandboxClientData = v;
		writeSettings();
	}
	@Nullable
	public Client getSandboxClientData() {
		return this.sandboxClientData;
	}
	

	/*
	 * 
	 * Debug
	 * 
	 */
	public boolean isStartDevConsoleOnAppLaunch() {
		return this.startDevConsoleOnAppLaunch;
	}

	public void setStartDevConsoleOnAppLaunch(boolean v) {
		this.startDevConsoleOnAppLaunch = v;
		writeSettings();
	}

	/*
	 * 
	 * School
	 * 
	 */
	public boolean isKeepCookies() {
		return this.keepCookies;
	}

	public void setKeepCookies(boolean v) {
		this.keepCookies = v;
		writeSettings();
	}
	
	/**
	 * An address to open once the user signed up or in, or null.
	 */
	public boolean hasPendingRedirect() {
		// Reports only whether a value has been set, which any non-null string, even an empty one,
		// counts as.
		return this.pendingRedirect != null;
	}
	
	/**
	 * Does not call writeSettings, so the value never reaches the file.
	 */
	public void setPendingRedirect(@Nullable String url) {
		this.pendingRedirect = url;
	}
	
	/*
	 * 
	 * White label build (wl_config): fixed for the app
	 * 
	 */
	/**
	 * The app is branded for its school: the school's theme stays when no school is chosen.
	 */
	public boolean hasSchoolTheme() {
		// Read from the white-label config on each call, not from settings.json. No setter here
		// can change it, and the same holds for the flags below.
		return OLLAppConstants.getWLConfigJSONBoolean(this.context, "com.dravizo.school_theme");
	}
	
	/**
	 * The app is the staff's edition of the school's app.
	 */
	public boolean isStaffMode() {
		return OLLAppConstants.getWLConfigJSONBoolean(this.context, "com.dravizo.staff_mode");
	}
	
	/**
	 * The campus guide of signed-in users takes the whole screen.
	 */
	public boolean isFullScreenEnabled() {
		return OLLAppConstants.getWLConfigJSONBoolean(this.context, "com.dravizo.campus_guide_fullscreen");
	}
	
	/**
	 * Users cannot switch to another campus of their school group.
	 */
	public boolean isMultiCampusDisabled() {
		return OLLAppConstants.getWLConfigJSONBoolean(this.context, "com.dravizo.multi_campus_disabled");
	}
	
	/**
	 * Users cannot change their school persona in their profile.
	 */
	public boolean isSchoolPersonaHidden() {
		return OLLAppConstants.getWLConfigJSONBoolean(this.context, "com.dravizo.school_persona_hidden");
	}
	
	@Nullable
	public SchoolPersona getSelectedSchoolPersona() {
		return this.selectedSchoolPersona;
	}
	
	/**
	 * The app is set up once a school persona is chosen (used by generation J's welcome pages).
	 */
	public boolean isSetupComplete() {
		// Gives the same result as getSelectedSchoolPersona() != null. It is false after a load
		// when the stored persona is empty or fails to parse, and onUserLogout makes it false
		// again.
		return this.selectedSchoolPersona != null;
	}
	
	@Nullable
	public Integer getSelectedSchoolPersonaId() {
		// The field is copied into a local so that the null check and the id read see the same
		// object, even if setSelectedSchoolPersona runs in between.
		SchoolPersona selectedSchoolPersona = this.selectedSchoolPersona;
		return selectedSchoolPersona == null ? null : Integer.valueOf(selectedSchoolPersona.id);
	}
	
	/**
	 * The field is set and saved before listeners are told, so a listener that calls
	 * getSelectedSchoolPersona sees the new value.
	 */
	public void setSelectedSchoolPersona(@Nullable SchoolPersona schoolPersona) {
		this.selectedSchoolPersona = schoolPersona;
		writeSettings();
		
		this.fireer.selectedSchoolPersonaChanged();
	}
	
	/**
	 * @return Whether the current school persona for the user can visit the guest section
	 */
	public boolean isCurrentSchoolPersonaVisitor() {
		SchoolPersona selectedSchoolPersona = this.selectedSchoolPersona;
		// Returns true only for login_requirement -1 or 0. Any other value, or no persona, gives
		// false.
		return selectedSchoolPersona != null && (selectedSchoolPersona.login_requirement == -1 || selectedSchoolPersona.login_requirement == 0);
	}
	
	public boolean isCurrentSchoolPersonaLoginForbidden() {
		SchoolPersona selectedSchoolPersona = this.selectedSchoolPersona;
		// A missing persona counts here, unlike in isCurrentSchoolPersonaVisitor. With no persona
		// selected, this returns true while the visitor check returns false.
		return selectedSchoolPersona == null || selectedSchoolPersona.login_requirement == -1;
	}
	
	/*
	 * 
	 * MyNotifications
	 * 
	 */
	public boolean isNotificationSystemDefault() {
		return this.notificationSystemDefault;
	}
	public void setNotificationSystemDefault(boolean v) {
		this.notificationSystemDefault = v;
		writeSettings();
	}
	public boolean isNotificationVibrate() {
		return this.notificationVibrate;
	}
	public void setNotificationVibrate(boolean v) {
		this.notificationVibrate = v;
		writeSettings();
	}
	public boolean isNotificationSound() {
		return this.notificationSound;
	}
	public void setNotificationSound(boolean v) {
		this.notificationSound = v;
		writeSettings();
	}
	public boolean isNotificationUseLED() {
		return this.notificationUseLED;
	}

	public void setNotificationUseLED(boolean v) {
		this.notificationUseLED = v;
		writeSettings();
	}

	public int getNotificationLEDFrequency() {
		return this.notificationLEDFrequency;
	}

	public void setNotificationLEDFrequency(int v) {
		this.notificationLEDFrequency = v;
		writeSettings();
	}

	public int getNotificationLEDColor() {
		return this.notificationLEDColor;
	}

	public void setNotificationLEDColor(int v) {
		this.notificationLEDColor = v;
		writeSettings();
	}


	/**
	 * 
	 * Courses week view mode setting
	 * 
	 */
	public boolean isWeekViewMode() {
		return this.weekViewMode;
	}
	
	public void setWeekViewMode(boolean v) {
		this.weekViewMode = v;
		writeSettings();
	}
	
	/**
	 * 
	 * Favorites
	 * 
	 */
	public boolean hasSeenFavoritesWelcomeMessage() {
		return this.hasSeenFavoritesWelcomeMessage;
	}

	/**
	 * onUserLogout resets this to false, so the flag starts over for the next user.
	 */
	public void setHasSeenFavoritesWelcomeMessage(boolean value) {
		this.hasSeenFavoritesWelcomeMessage = value;
		writeSettings();
	}
	
	/**
	 * 
	 * Unchecked calendar IDs management
	 * 
	 */
	
	
	/**
	 * @return Copy of the set of unchecked calendar IDs
	 */
	@NonNull
	public Set<String> getUncheckedCalendarIds() {
		// Copying under the set's lock lets callers iterate the result freely.
		synchronized (this.uncheckedCalendarIds) {
			return new TreeSet<String>(this.uncheckedCalendarIds);
		}
	}
	
	public void addUncheckedCalendarId(@Nullable String calendarId) {
		// Null returns at once without writing the file. A duplicate id leaves the set unchanged,
		// but the file is still rewritten.
		if (calendarId == null) {
			return;
		}
		synchronized (this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.add(calendarId);
		}
		writeSettings();
	}
	
	/**
	 * Null is ignored the same way. Removing an id that is not present still rewrites the file.
	 */
	public void removeUncheckedCalendarId(@Nullable String calendarId) {
		if (calendarId == null) {
			return;
		}
		synchronized (this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.remove(calendarId);
		}
		writeSettings();
	}
}
