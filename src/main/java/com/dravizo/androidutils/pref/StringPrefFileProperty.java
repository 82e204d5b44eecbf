/*
 * Binds a string preference in a named file to an object whose cached value is loaded once at
 * construction and written back on every setValue.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

public class StringPrefFileProperty extends PrefFileProperty<String> {

    /**
     * Constructor
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param defaultValue
     */
    public StringPrefFileProperty(Context context, String prefFileName, String prefName, String defaultValue) {
        super(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected String readValue(Context context, String prefFileName, String prefName, String defaultValue) {
        return AndroidUtils.getSharedPreferenceString(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected void writeValue(Context context, String prefFileName, String prefName, String newValue) {
        // Gets the same file and key the object was built with, and the cached value has already
        // been set to newValue.
        AndroidUtils.writeStringSharedPreference(context, prefFileName, prefName, newValue);
    }
}
