package com.dravizo.androidutils.pref;

import android.content.Context;

/**
 * Keeps an in-memory copy of one preference entry. Writes made elsewhere to the same file and key
 * after construction are not seen by getValue.
 */
public abstract class PrefFileProperty<T> {

    private final Context context;
    private final String prefFileName;
    private final String prefName;

    private T value;

    /**
     * Constructor
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param defaultValue
     */
    protected PrefFileProperty(Context context, String prefFileName, String prefName, T defaultValue) {
        this.context = context;
        this.prefFileName = prefFileName;
        this.prefName = prefName;

        // Subclass readValue runs here, before any subclass constructor body, so overrides must
        // not rely on subclass fields.
        this.value = this.readValue(this.context, this.prefFileName, this.prefName, defaultValue);
    }

    /**
     * Reads the value from the shared preferences
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param defaultValue
     * @return the read value from the pref file, for the given prefFileName and prefName
     */
    protected abstract T readValue(Context context, String prefFileName, String prefName, T defaultValue);

    /**
     * Writes the new value in the shared preferences
     *
     * @param context
     * @param prefFileName
     * @param prefName
     * @param newValue
     */
    protected abstract void writeValue(Context context, String prefFileName, String prefName, T newValue);

    /**
     * @return the value
     */
    public T getValue() {
        // Served from the cached copy; the pref file is not read again here.
        return this.value;
    }

    /**
     * Sets the new value
     *
     * @param newValue the new value
     */
    public void setValue(T newValue) {
        // The cache is updated before the write, so getValue returns newValue even if writeValue
        // throws.
        this.value = newValue;
        this.writeValue(this.context, this.prefFileName, this.prefName, this.value);
    }
}
