/*
 * Reads app settings such as API URL and key, client id, enforced locale, support email, log level
 * and the override list from a bundled JSON resource. That resource is loaded once per process and
 * cached; version details come from the package manager. For three fixed generic package names,
 * the first load also folds in plain-text files from a devFiles directory under the app's external
 * files directory. Those files replace the locale, URL, key and client id, and credentials.json
 * fills credentialOverrides. setForcedLocale and saveOverride write the same files, so their
 * changes are seen only by a load in a later process, since nothing here clears the cache.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import app.core.ui.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteLabelConfig {

    /**
     * Set during the first config load, so it reads false until then.
     */
    public static boolean genericApp;
    /**
     * Filled once, during the first load in a generic package, with login and password pairs from
     * credentials.json.
     */
    public static final List<Tuple2<String, String>> credentialOverrides = new ArrayList<Tuple2<String, String>>();

    /**
     * Null until a load parses the resource; volatile for the double-checked locking in
     * loadConfig.
     */
    private static volatile JSONObject cachedConfig;

    /**
     * Creates the devFiles directory when external storage is available. Reading or writing
     * override files only works once it exists.
     */
    public static void createOverrideDirectory(@NonNull final Context context) {
        final File overrideDirectory = getOverrideDirectory(context);
        if (overrideDirectory == null) {
            return;
        } else if (!overrideDirectory.isDirectory()) {
            overrideDirectory.mkdirs();
        }
    }

    public static String getAppLabel(final Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    public static String getPackageName(final Context context) {
        return context.getPackageName();
    }

    /**
     * The package name, which tags what the app writes to shared stores (the phone's calendars).
     */
    public static String getGroupName(final Context context) {
        return getPackageName(context);
    }

    /**
     * The app's name as the user sees it.
     */
    public static String getFullName(final Context context) {
        return getAppLabel(context);
    }

    /**
     * Takes the first space-separated word of the version name, drops its dots and parses what
     * follows the first two characters. For example, "4.12.3 beta" gives "4123", then 23. Any
     * failure, including the "???" fallback name, gives 0.
     */
    public static int getMajorVersion(final Context context) {
        try {
            return Integer.parseInt(getVersionName(context).split(" ")[0].replaceAll("\\.", "").substring(2));
        } catch (final Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Falls back to "???" when the package info can't be read.
     */
    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final Throwable e) {
            e.printStackTrace();
            return "???";
        }
    }

    public static String getVersionNameOrUnknown(@NonNull final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final Throwable e) {
            e.printStackTrace();
            return "???";
        }
    }

    /**
     * Throws when the devFiles directory is missing. Reads cachedConfig directly rather than
     * through loadConfig, so entries appear only after a setting getter has loaded the config.
     * Otherwise, or on a malformed entry, the caught error ends the list early and keeps the
     * entries already added.
     */
    public static List<WhiteLabelOverride> getOverrides(@NonNull final Context context) {
        if (getOverrideDirectoryPath(context) == null) {
            throw new RuntimeException("Can't find wl override files directory");
        }

        final List<WhiteLabelOverride> result = new ArrayList<WhiteLabelOverride>();
        try {
            final JSONArray jsonArray = cachedConfig.getJSONArray("com.jalladex.wl.overrides");
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(new WhiteLabelOverride(jsonArray.getJSONObject(i)));
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 0 when the package info can't be read.
     */
    public static int getVersionCode(@NonNull final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Nullable
    public static Integer getClientId(final Context context) {
        return getIntSetting(context, "com.jalladex.clientid");
    }

    /**
     * 0 when the level is unset or can't be read as an integer.
     */
    public static int getVerboseLogLevel(final Context context) {
        final Integer result = getIntSetting(context, "com.jalladex.debuglogsverboselevel");
        return result == null ? 0 : result;
    }

    @Nullable
    private static File getOverrideDirectory(@NonNull final Context context) {
        // getExternalFilesDir returns null when shared storage isn't available, and this method
        // then returns null too.
        final File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        return new File(externalFilesDir.getAbsolutePath() + File.separator + "devFiles");
    }

    /**
     * Null unless the path exists as a directory, so overrides need createOverrideDirectory to
     * have run.
     */
    private static String getOverrideDirectoryPath(@NonNull final Context context) {
        final File overrideDirectory = getOverrideDirectory(context);
        if (overrideDirectory != null && overrideDirectory.isDirectory()) {
            return overrideDirectory.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getEnforcedLocale(final Context context) {
        return getStringSetting(context, "com.jalladex.enforced_locale");
    }

    public static String getMarketUrl(final Context context) {
        return ViewUtils.getMetaDataString(context, "com.jalladex.googleplayservices.marketurl");
    }

    public static String getSupportEmail(final Context context) {
        return getStringSetting(context, "com.jalladex.support.email");
    }

    /**
     * The unlocked check skips the lock once loaded, and the second check under the class lock
     * stops two threads from both loading. The finally stores whatever was built, so a parse
     * failure leaves the cache null and the next call retries. A failure inside writeOverrides
     * keeps the parsed config with only the overrides put so far. For example, a non-numeric
     * client_id.txt throws before the locale is put, leaving the bundled settings.
     */
    private static JSONObject loadConfig(final Context context) {
        if (cachedConfig == null) {
            synchronized (WhiteLabelConfig.class) {
                if (cachedConfig == null) {
                    JSONObject newConfig = null;
                    try {
                        newConfig = new JSONObject(ViewUtils.readRawResource(context, R.raw.wl_config));
                        writeOverrides(context, newConfig);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    } finally {
                        cachedConfig = newConfig;
                    }
                }
            }
        }
        return cachedConfig;
    }

    @Nullable
    private static Integer getIntSetting(final Context context, final String key) {
        final JSONObject config = loadConfig(context);
        if (config == null || !config.has(key)) {
            return null;
        } else {
            try {
                return config.getInt(key);
            } catch (final Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Same rules as getIntSetting, for string values.
     */
    private static String getStringSetting(final Context context, final String key) {
        final JSONObject config = loadConfig(context);
        if (config == null || !config.has(key)) {
            return null;
        } else {
            try {
                return config.getString(key);
            } catch (final Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @NonNull
    private static List<Tuple2<String, String>> loadCredentials(@NonNull final Context context) {
        final List<Tuple2<String, String>> result = new ArrayList<Tuple2<String, String>>();

        final String overridePath = getOverrideDirectoryPath(context);
        if (overridePath == null) {
            return result;
        }

        final File file = new File(overridePath + File.separator + "credentials.json");
        if (!file.exists()) {
            return result;
        }

        try {
            final JSONArray jsonArray = new JSONArray(Utils.fileContentToString(file));
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONArray pair = jsonArray.getJSONArray(i);
                final String login = pair.getString(0);
                final String password = pair.getString(1);
                result.add(new Tuple2<String, String>(login, password));
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getApiKey(final Context context) {
        return getStringSetting(context, "com.jalladex.ws.apikey");
    }

    /**
     * Maps the URL's prefix to a region code, testing the US prefix first; any other prefix gives
     * "???".
     */
    @NonNull
    public static String getApiRegion(final Context context) {
        final String url = getApiUrl(context);
        if (url.startsWith("https://api")) {
            return "US";
        } else if (url.startsWith("https://usstagingapi")) {
            return "STG";
        } else if (url.startsWith("https://canapi")) {
            return "CAN";
        } else {
            return "???";
        }
    }

    public static String getApiUrl(final Context context) {
        return getStringSetting(context, "com.jalladex.ws.url");
    }

    /**
     * Runs inside the first load and edits the parsed config in place, and only for generic
     * packages. The locale is always replaced with the file's content. URL, key and client id are
     * replaced together, and only when both the URL and key files are non-empty, so a client id
     * file alone changes nothing.
     */
    private static void writeOverrides(@NonNull final Context context, @NonNull final JSONObject config) throws IOException, JSONException {
        genericApp = isGenericPackage(context);
        if (!genericApp) {
            return;
        }

        final String overridePath = getOverrideDirectoryPath(context);

        credentialOverrides.addAll(loadCredentials(context));

        final String apiUrl = Utils.fileContentToString(new File(overridePath + File.separator + "env_url.txt"));
        final String apiKey = Utils.fileContentToString(new File(overridePath + File.separator + "api_key.txt"));
        final String clientIdStr = Utils.fileContentToString(new File(overridePath + File.separator + "client_id.txt"));
        final Integer clientId;
        if (Utils.isStringNullOrEmpty(clientIdStr)) {
            clientId = null;
        } else {
            clientId = Integer.parseInt(clientIdStr);
        }

        final String language = Utils.fileContentToString(new File(overridePath + File.separator + "forced_language.txt"));
        config.put("com.jalladex.enforced_locale", language);

        if (!Utils.isStringNullOrEmpty(apiUrl) && !Utils.isStringNullOrEmpty(apiKey)) {
            config.put("com.jalladex.ws.apikey", apiKey);
            config.put("com.jalladex.ws.url", apiUrl);
            config.put("com.jalladex.clientid", clientId);
        }
    }

    /**
     * True only for three fixed generic package names, which include their debug and beta
     * variants.
     */
    public static boolean isGenericPackage(final Context context) {
        final String packageName = getPackageName(context);
        return "com.readyeducation.generic".equals(packageName) ||
               "com.readyeducation.generic.debug".equals(packageName) ||
               "com.readyeducation.generic.beta".equals(packageName);
    }

    /**
     * Throws without the devFiles directory. A null locale is saved as an empty file rather than
     * deleted; the file is read at the next load.
     */
    public static void setForcedLocale(@NonNull final Context context, @Nullable final String locale) throws IOException {
        final String overridePath = getOverrideDirectoryPath(context);
        if (overridePath == null) {
            throw new RuntimeException("Can't find wl override files directory");
        }

        final String filename = overridePath + File.separator + "forced_language.txt";
        if (locale == null) {
            Utils.writeBytesToFile(filename, "".getBytes());
        } else {
            Utils.writeBytesToFile(filename, locale.getBytes());
        }
    }

    /**
     * A null override deletes all three files, so the next load keeps the bundled URL, key and
     * client id. Otherwise all three are rewritten, with an empty client id file when clientId is
     * null.
     */
    public static void saveOverride(@NonNull final Context context, @Nullable final WhiteLabelOverride override, @Nullable final Integer clientId) throws IOException {
        final String overridePath = getOverrideDirectoryPath(context);
        if (overridePath == null) {
            throw new RuntimeException("Can't find wl override files directory");
        }

        final String urlFilename = overridePath + File.separator + "env_url.txt";
        final String keyFilename = overridePath + File.separator + "api_key.txt";
        final String clientIdFilename = overridePath + File.separator + "client_id.txt";

        if (override == null) {
            new File(urlFilename).delete();
            new File(keyFilename).delete();
            new File(clientIdFilename).delete();
        } else {
            Utils.writeBytesToFile(urlFilename, override.apiEnvUrl.getBytes());
            Utils.writeBytesToFile(keyFilename, override.apiKey.getBytes());
            if (clientId == null) {
                Utils.writeBytesToFile(clientIdFilename, "".getBytes());
            } else {
                Utils.writeBytesToFile(clientIdFilename, Integer.toString(clientId).getBytes());
            }
        }
    }

    /**
     * One selectable API environment from the "com.jalladex.wl.overrides" array. Any missing field
     * throws.
     */
    public final static class WhiteLabelOverride {

        public final String name, apiEnvUrl, apiKey;

        WhiteLabelOverride(final JSONObject jsonObject) throws JSONException {
            name = jsonObject.getString("name");
            apiEnvUrl = jsonObject.getString("api_env_url");
            apiKey = jsonObject.getString("api_key");
        }
    }
}
