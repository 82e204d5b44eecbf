package com.jalladex.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe set of listeners; iteration works on a copy, so listeners may be added or removed
 * while they are being notified.
 */
public class ListenerList<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public List<T> getListeners() {
        return new ArrayList<>(listeners);
    }
}
