package com.dravizo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central app configuration read from the bundled wl_config resource, plus dev-only overrides read
 * from external storage.
 */
public class OLLAppConstants {
	
	/**
	 * The dip screen width threshold for a large device
	 * i.e. if deviceWidth >= LARGE_SCREEN_SIZE_DIP -> isLargeDevice = true
	 */
	public static final int LARGE_SCREEN_SIZE_DIP = 512;
	
	//dev options
	/**
	 * Whether dev options are enabled
	 * Set to true only for the generic app when the WL config is loaded
	 */
	public static boolean DEV_OPTIONS_ENABLED = false;
	
	/**
	 * Filled once, when the config is first loaded in a generic app; otherwise stays empty.
	 */
	public static final List<Tuple2NN<String, String>> WL_CONFIG_CREDENTIALS = new ArrayList<Tuple2NN<String,String>>();
	
	/**
	 * Lazily parsed config. Once a load attempt has run it is set, and stays null if parsing
	 * failed.
	 */
	private static volatile JSONObject WL_CONFIG_JSON = null;
	
	private static final String WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME = "com.readyeducation" + File.separator + "7264616637";
	private static final String WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME = "credentials.json";
	private static final String WL_OVERRIDE_ENV_API_KEY_FILE_NAME = "api_key.txt";
	private static final String WL_OVERRIDE_ENV_URL_FILE_NAME = "env_url.txt";
	private static final String WL_OVERRIDE_CLIENT_ID_FILE_NAME = "client_id.txt";
	
	/**
	 * Attempt to create the WL overrides directory if possible
	 * If unable to find the external storage path or if the directory already exists, will do nothing
	 */
	public static void attemptCreateWLOverrideFolderIfNotExisting() {
		File externalDir = Environment.getExternalStorageDirectory();
		// Storage can be missing or unmounted; in that case no folder is created.
		if((externalDir == null) || (externalDir.isDirectory() == false)) {
			return;
		}
		
		File overrideDir = new File(externalDir.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
		
		if(overrideDir.isDirectory()) {
			return;
		}
		
		//attempt to create the dir
		overrideDir.mkdirs();
	}
	
	/**
	 * Get the App name
	 * @param _context the context
	 * @return the app name
	 */
    public static String getAppName(Context _context) {
        ApplicationInfo appInfo = _context.getApplicationInfo();
        return _context.getPackageManager().getApplicationLabel(appInfo).toString(); 
    }

	/**
	 * Get the App package name
	 * @param _context the context
	 * @return the app package name
	 */
	public static String getAppPackageName(Context _context) {
		return _context.getPackageName();
	}

	/**
	 * Get the App version code
	 * @param _context the context
	 * @return the app version code, 0 in case of error
	 */
	public static int getAppVersionCode(Context _context) {
		// Any lookup failure is turned into 0 so callers never see an exception.
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		}
		catch (Throwable _t) {
			_t.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Get the App version name String along with additional app version infos 
	 * @param _context the context
	 * @return the full app version string
	 */
	public static String getAppVersionFullString(Context _context) {
		try {
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return "Package name: " + pinfo.packageName + "\nVersion name: " + pinfo.versionName + "\nVersion code: " + pinfo.versionCode;
		}
		catch (Throwable _t) {
			_t.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}

	/**
	 * Get the App version name String
	 * @param _context the context
	 * @return the version name string
	 */
	public static String getAppVersionName(Context _context) {
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		}
		catch (Throwable _t) {
			_t.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}
	
	/**
	 * Get all the available WL overrides
	 * If the WL override folder can't be found, throws a RuntimeException
	 * If the overrides can't be read, will return an empty list
	 * <br><b>This method makes file IO calls, so execute in background thread
	 * @return a List of WL Overrides
	 */
	public static List<WLOverrideEntry> getAvailableWLOverrides() {
		// The directory check only gates the call; the entries come from the bundled config, not
		// from files in that folder.
		if(getWLOverrideFolderAbsPath() == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		List<WLOverrideEntry> ret = new ArrayList<WLOverrideEntry>();
		try {
			// Needs the config to be loaded already; a null config or a missing key is caught
			// below and yields an empty list.
			JSONArray wlOverridesArray = WL_CONFIG_JSON.getJSONArray("com.dravizo.wl.overrides");
			for(int i = 0; i < wlOverridesArray.length(); i++) {
				ret.add(new WLOverrideEntry(wlOverridesArray.getJSONObject(i)));
			}
		}
		catch (Throwable _t) {
			_t.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Get the client id
	 * May not be set in all configs
	 * @return the client id
	 */
	@Nullable public static Integer getClientId(Context _context) {
		return getWLConfigJSONInteger(_context, "com.dravizo.clientid");
	}
	
	/**
	 * Get the debug log verbose level
	 * <ul>
	 * <li>0 -> nothing</li>
	 * <li>1 -> info</li>
	 * <li>2 -> debugs</li>
	 * <li>3 -> errors</li>
	 * </ul>
	 * @return the debug log verbose level
	 */
	public static int getDebugLogsVerboseLevel(Context _context) {
		Integer val = getWLConfigJSONInteger(_context, "com.dravizo.debuglogsverboselevel");
		// A missing key or a non-integer value is treated as level 0.
		return val == null ? 0 : val;
	}
	
	/**
	 * The locale that should be enforced. May be null
	 * Cannot be overwritten by the WL Overrides
	 * @return the enforced locale format "en","en-rUS", or null
	 */
	public static String getEnforcedLocale(Context _context) {
		return getWLConfigJSONString(_context, "com.dravizo.enforced_locale");
	}
	
	/**
	 * Get the app google play services market url, for user to download or update play services
	 * @param _context the context to fetch meta data 
	 * @return the url, or an empty string
	 */
	public static String getGooglePlayServicesMarketURL(Context _context) {
		return AndroidUtils.getMetaDataString(_context, "com.dravizo.googleplayservices.marketurl");
	}

	/**
	 * Get the privacy policy URL {@link org.json.JSONObject#getString(String)}
	 * @param context the context used to fetch the URL
	 * @return the privacy policy URL
	 */
	public static String getPrivacyPolicyURL(Context context) {
		return getWLConfigJSONString(context, "com.dravizo.privacypolicy.url");
	}

	/**
	 * Get the support email to use
	 * @param _context the context used to fetch the value
	 * @return the support email
	 */
	public static String getSupportEmail(Context _context) {
		return getWLConfigJSONString(_context, "com.dravizo.support.email");
	}
	
	/**
	 * Get the local wl_config.json JSON Object
	 * Will parse if necessary
	 * If the parsing fails return null; if only the WL overrides fail, the parsed config is still used
	 * @param _context the context used to get the resource string
	 * @return the the local wl_config.json JSON, or null if error
	 */
	private static JSONObject getWLConfigJSON(Context _context) {
		// Double-checked lazy load. The field is assigned only once fully built, so other threads
		// never see a half-applied override.
		if(WL_CONFIG_JSON == null) {
			//need to load
			synchronized (OLLAppConstants.class) {
				//need to check again in case someone else loaded the json after we called the first if
				if(WL_CONFIG_JSON == null) {
					//need to load WL_CONFIG_JSON
					JSONObject parsed = null;
					try {
						// Overrides are written into the parsed object before publication, so
						// every getter sees the overridden values.
						parsed = new JSONObject(AndroidUtils.rawResourceToString(_context, R.raw.wl_config));
						initializeWLOverrides(_context, parsed);
					}
					catch (Throwable _t) {
						_t.printStackTrace();
					}
					// Also runs after a failure, storing null or a config whose override step
					// threw partway.
					WL_CONFIG_JSON = parsed;
				}
			}
		}
		
		return WL_CONFIG_JSON;
	}
	
	/**
	 * Get an Integer String value from the WL_CONFIG
	 * @param _context the context used to get the resource string
	 * @param _key the key
	 * @return the Integer value. In case of error, returns null
	 */
	@Nullable private static Integer getWLConfigJSONInteger(Context _context, String _key) {
		JSONObject config = getWLConfigJSON(_context);
		
		// The has check keeps an absent key from throwing and being logged; a present but invalid
		// value is still logged.
		if((config != null) && config.has(_key)) {
			try {
				// getInt also accepts numeric strings; an explicit JSON null fails here and
				// returns null.
				return config.getInt(_key);
			}
			catch (Throwable _t) {
				_t.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Get a boolean value from the WL_CONFIG
	 * @param _context the context used to get the resource string
	 * @param _key the key
	 * @return the value, false when absent or invalid
	 */
	public static boolean getWLConfigJSONBoolean(Context _context, String _key) {
		JSONObject config = getWLConfigJSON(_context);
		return config != null && config.optBoolean(_key, false);
	}
	
	/**
	 * Get a String value from the WL_CONFIG
	 * @param _context the context used to get the resource string
	 * @param _key the key
	 * @return the string value. In case of error, returns null
	 */
	private static String getWLConfigJSONString(Context _context, String _key) {
		JSONObject config = getWLConfigJSON(_context);
		
		if((config != null) && config.has(_key)) {
			try {
				// getString turns non-string values into their text form.
				return config.getString(_key);
			}
			catch (Throwable _t) {
				_t.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Loads the WL overwritten credentials from the file if they exist
	 * Will return empty if unable to load them
	 * @return the credentials
	 */
	@NonNull
	private static List<Tuple2NN<String, String>> getWLOverrideCredentials() {
		List<Tuple2NN<String, String>> ret = new ArrayList<Tuple2NN<String,String>>();
		
		String overrideDirAbsPath = getWLOverrideFolderAbsPath();
		if(overrideDirAbsPath == null) {
			return ret;
		}
		
		File credentialsFile = new File(overrideDirAbsPath + File.separator + WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME);
		// A missing file is normal and gives an empty list.
		if(credentialsFile.exists() == false) {
			return ret;
		}
		
		try {
			// Expects an array of two-element arrays, username then password. A malformed entry
			// stops the loop but keeps entries already read.
			JSONArray credentialsArray = new JSONArray(Utils.fileContentToString(credentialsFile));
			for(int i = 0; i < credentialsArray.length(); i++) {
				JSONArray curCredential = credentialsArray.getJSONArray(i);
				String username = curCredential.getString(0);
				String password = curCredential.getString(1);
				ret.add(new Tuple2NN<String, String>(username, password));
			}
		}
		catch (Throwable _t) {
			_t.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Get the absolute path the the folder where the wl overrides should be located in
	 * Check if directory exists.
	 * In case of error, simply returns null
	 * @return the absolute path or null
	 */
	private static String getWLOverrideFolderAbsPath() {
		File externalDir = Environment.getExternalStorageDirectory();
		if((externalDir == null) || (externalDir.isDirectory() == false)) {
			return null;
		}
		
		File overrideDir = new File(externalDir.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
		// Only an existing directory counts; this never creates it.
		if(overrideDir.isDirectory() == false) {
			return null;
		}
		
		return overrideDir.getAbsolutePath();
	}

	/**
	 * Get the API Key
	 * @param _context the context used to fetch the value
	 * @return the API Key
	 */
	public static String getWSAPIKey(Context _context) {
		return getWLConfigJSONString(_context, "com.dravizo.ws.apikey");
	}
	
	/**
	 * Get the WS ENV Prefix
	 * @param _context the context used to fetch the value
	 * @return the API ENV Prefix US, STG, CAN, SEA
	 */
	public static String getWSEnvPrefix(Context _context) {
		String baseUrl = getWSURL(_context);
		
		// Prefix order matters only if prefixes overlap; each one here is distinct.
		if(baseUrl.startsWith("https://api")) {
			return "US";
		}
		if(baseUrl.startsWith("https://usstagingapi")) {
			return "STG";
		}
		if(baseUrl.startsWith("https://canapi")) {
			return "CAN";
		}
		if(baseUrl.startsWith("https://seaapi")) {
			return "SEA";
		}
		return DevOptionsStrings.UNKNOWN_STR;
	}

	/**
	 * Get the WS URL
	 * @param _context the context used to fetch the value
	 * @return the WS URL
	 */
	public static String getWSURL(Context _context) {
		return getWLConfigJSONString(_context, "com.dravizo.ws.url");
	}
	
	private static void initializeWLOverrides(Context _context, @NonNull JSONObject _mainConfig) throws IOException, JSONException {
		// Dev options turn on exactly when the package is one of the generic builds, and override
		// files are read only then.
		OLLAppConstants.DEV_OPTIONS_ENABLED = isGenericApp(_context);
		
		if(OLLAppConstants.DEV_OPTIONS_ENABLED == false) {
			return;
		}
		
		//we can load WL_OVERRIDE_FOLDER_PATH
		String overrideDirAbsPath = getWLOverrideFolderAbsPath();
		
		// Appends, so a second run would duplicate entries; the guarded lazy load keeps it to one
		// run.
		WL_CONFIG_CREDENTIALS.addAll(getWLOverrideCredentials());
		
		// If the folder is missing the path begins with "null"; the file reads then decide whether
		// anything is applied.
		File envUrlFile = new File(overrideDirAbsPath + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME);
		File envApiKeyFile = new File(overrideDirAbsPath + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME);
		File clientIdFile = new File(overrideDirAbsPath + File.separator + WL_OVERRIDE_CLIENT_ID_FILE_NAME);
		
		String envUrlFileString = Utils.fileContentToString(envUrlFile);
		String apiKeyFileString = Utils.fileContentToString(envApiKeyFile);
		String clientFileString = Utils.fileContentToString(clientIdFile);
		
		// A non-numeric client id throws here, aborting the overrides; the caller still keeps the
		// base config.
		Integer newClientId = Utils.isStringNullOrEmpty(clientFileString)? null : Integer.parseInt(clientFileString);
		
		//we should at least have the url/and api key in the files, if not we don't declare the WL overrides
		if((Utils.isStringNullOrEmpty(envUrlFileString) == false) && (Utils.isStringNullOrEmpty(apiKeyFileString) == false)) {
			_mainConfig.put("com.dravizo.ws.apikey", apiKeyFileString);
			_mainConfig.put("com.dravizo.ws.url", envUrlFileString);

			//note that we allow an empty client id
			_mainConfig.put("com.dravizo.clientid", newClientId);
		}
	}
	
	public static boolean isBetaVersion(Context _context) {
		String versionName = getAppVersionName(_context);
		// Only a version name ending exactly in "_beta" counts.
		return (Utils.isStringNullOrEmpty(versionName) == false) && (versionName.endsWith("_beta"));
	}

	/**
	 * Whether this app is the generic version
	 * @param _context the context to fetch the application package name
	 * @return whether this app is the generic version
	 */
	public static boolean isGenericApp(Context _context) {
		String appPackageName = getAppPackageName(_context);
		
		return ("com.readyeducation.generic".equals(appPackageName))
				|| ("com.readyeducation.generic.debug".equals(appPackageName))
				|| ("com.readyeducation.generic.beta".equals(appPackageName));
	}
	
	/**
	 * Sets the overwritten WL config values if non null
	 * If we defined the WL config overwrites, the app will connect to the set environment and client id
	 * If the overrides are null, the override files will be removed
	 * <b>This method makes file IO calls, so execute in background thread
	 * @param overrides the WL overrides to use
	 * @param clientId the client id of for the school with the overrides
	 */
	public static void setWLOverride(@Nullable WLOverrideEntry overrides, @Nullable Integer clientId) throws IOException {
		String overrideDirAbsPath = getWLOverrideFolderAbsPath();
		if(overrideDirAbsPath == null) {
			// Unchecked exception, thrown ahead of any file change.
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		String urlFilePath = (overrideDirAbsPath + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME);
		String keyFilePath = (overrideDirAbsPath + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME);
		String clientIdFilePath = (overrideDirAbsPath + File.separator + WL_OVERRIDE_CLIENT_ID_FILE_NAME);
		
		if(overrides == null) {
			//remove the files
			new File(urlFilePath).delete();
			// Delete results are ignored; files that are already missing are fine.
			new File(keyFilePath).delete();
			new File(clientIdFilePath).delete();
		}
		else {
			//write the param value to the file

			Utils.writeBytesToFile(urlFilePath, overrides.apiEnvUrl.getBytes());
			// Uses the platform default charset, matching how the files are read back at load.
			Utils.writeBytesToFile(keyFilePath, overrides.apiKey.getBytes());
			// An empty file means no client id; the loader reads empty as null.
			Utils.writeBytesToFile(clientIdFilePath, (clientId == null ? "" : clientId.toString()).getBytes());
		}
	}

	/**
	 * Represents a WL override entry for dev purpose
	 * Used for the WL overrides screen
	 */
	public static final class WLOverrideEntry {
		public final String name;
		public final String apiEnvUrl;
		public final String apiKey;
		
		/**
		 * Every field is required; a missing key throws and the entry is not created.
		 */
		WLOverrideEntry(JSONObject _jsonObject) throws JSONException {
			this.name = _jsonObject.getString("name");
			this.apiEnvUrl = _jsonObject.getString("api_env_url");
			this.apiKey = _jsonObject.getString("api_key");
		}
	}
	
	/**
	 * Literal labels for the dev options screen, not localized.
	 */
	public static final class DevOptionsStrings {

		//dev options strings
		public static final String UNKNOWN_STR = "???";
		public static final String GMS_REG_ID = "GCM Registration ID";
		public static final String OPEN_DEV_CONSOLE = "Dev Console";
		public static final String ENABLE_WEBVIEW_DEBUGGING = "Enable Webview Debugging";
		public static final String DEV_OPTION_MESSAGE = "Dev option message: ";
		public static final String USER_NOT_SIGNED_IN = "User is not signed in";
		public static final String USER_NOT_DEV = "User is not dev";
		public static final String APP_DATA_SUMMARY = "App Data Summary";
		public static final String KEEP_COOKIES = "Keep cookies";
		public static final String INTEGRATION_DEV_ENVIRONMENT = "Integration dev env";
		public static final String GENERIC_APP_DEFAULT = "Generic app default";
		public static final String CHANGE_USER_SCHOOL_BY_SEARCH = "Change user school by name";
		public static final String CHANGE_USER_SCHOOL_BY_ID = "Change user school by id";
		public static final String START_CONSOLE_ON_APP_LAUNCH = "Start console on app launch";
		public static final String FORCE_CLOSE_TOP_PAGE = "Force close top page";
		public static final String USER_ALREADY_SIGNED_IN = "User already signed in";
		public static final String PARSE_ERROR = "PARSE ERROR";
		public static final String CHECKIN_RATING_DELAY = "Checkin rating delay: ";
		public static final String SUB_PANE_PX_THRESHOLD = "Sub pane px threshold: ";
		public static final String OVERWRITE_WL_CONFIG = "Overwrite WL config";
		public static final String OLLA_ID = "OLLA ID";
		public static final String SCHOOL_ID_Q = "School ID?";
		public static final String DELAY_IN_SECONDS = "Delay in seconds";
		public static final String THRESHOLD_IN_PIXELS = "Threshold in pixels";
		public static final String NO_CLIENT_ID_ERROR_MESSAGE = "This school doesn't have a client id associated T_T";
		public static final String SCHOOL_NOT_FOUND_ERROR_MESSAGE = "School not found";
		public static final String OPEN_LOGIN_PAGE = "Open login page";
	}
}
