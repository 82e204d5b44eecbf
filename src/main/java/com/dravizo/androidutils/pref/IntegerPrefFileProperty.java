/*
 * Keeps one integer preference of a named file in an object: the value is read once at
 * construction and cached, and each setValue stores it in the cache before writing it back.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

public class IntegerPrefFileProperty extends PrefFileProperty<Integer> {

    /**
     * Constructor
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param defaultValue
     */
    public IntegerPrefFileProperty(Context context, String prefFileName, String prefName, Integer defaultValue) {
        super(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected Integer readValue(Context context, String prefFileName, String prefName, Integer defaultValue) {
        return AndroidUtils.getSharedPreferenceInteger(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected void writeValue(Context context, String prefFileName, String prefName, Integer newValue) {
        // Runs after the cache is already updated, so getValue returns the new value even if this
        // write throws.
        AndroidUtils.writeIntegerSharedPreference(context, prefFileName, prefName, newValue);
    }
}
