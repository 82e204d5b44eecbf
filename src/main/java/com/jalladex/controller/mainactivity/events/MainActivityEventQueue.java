package com.jalladex.controller.mainactivity.events;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of the main activity and hands them its events. A listener hears only the
 * changes that come after it was added.
 */
public class MainActivityEventQueue {

	private final List<MainActivityEventSource> listeners = new CopyOnWriteArrayList<>();
	private boolean resumed = false;

	public void addListener(@NonNull MainActivityEventSource listener) {
		if (listeners.contains(listener)) {return;}
		listeners.add(listener);
	}

	public void removeListener(MainActivityEventSource listener) {
		listeners.remove(listener);
	}

	/**
	 * Only a change is reported: resuming twice tells the listeners once.
	 */
	public void setResumed(boolean resumed) {
		if (this.resumed == resumed) {return;}
		this.resumed = resumed;
		for (MainActivityEventSource listener : listeners) {
			listener.onForegroundChanged(resumed);
		}
	}

	public void dispatch(@NonNull MainActivityEventSource.ActivityResult result) {
		for (MainActivityEventSource listener : listeners) {
			listener.onActivityResult(result);
		}
	}
}
