package app.core.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.PrefFileProperty;

/**
 * Caches one boolean preference from the named pref file; the value is read once at construction
 * and written through on every set. An absent key reads as the default, which may be null.
 */
public class BooleanPreference extends PrefFileProperty<Boolean> {

    public BooleanPreference(Context context, String prefFileName, String prefName, Boolean defaultValue) {
        super(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected Boolean readValue(Context context, String prefFileName, String prefName, Boolean defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return prefs.contains(prefName) ? Boolean.valueOf(prefs.getBoolean(prefName, false)) : defaultValue;
    }

    @Override
    protected void writeValue(Context context, String prefFileName, String prefName, Boolean newValue) {
        AndroidUtils.writeBooleanSharedPreference(context, prefFileName, prefName, newValue);
    }
}
