/*
 * Keeps one long preference of a named file in an object, read once when constructed into a cached
 * value that setValue replaces before writing it back through the helper.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

public class LongPrefFileProperty extends PrefFileProperty<Long> {

    /**
     * Constructor
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param defaultValue
     */
    public LongPrefFileProperty(Context context, String prefFileName, String prefName, Long defaultValue) {
        super(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected Long readValue(Context context, String prefFileName, String prefName, Long defaultValue) {
        // The base constructor calls this once, so later changes to the file are not reflected in
        // getValue.
        return AndroidUtils.getSharedPreferenceLong(context, prefFileName, prefName, defaultValue);
    }

    @Override
    protected void writeValue(Context context, String prefFileName, String prefName, Long newValue) {
        AndroidUtils.writeLongSharedPreference(context, prefFileName, prefName, newValue);

    }
}
