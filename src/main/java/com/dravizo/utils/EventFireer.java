package com.dravizo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of listeners; subclasses fan each event out to {@link #getListeners()}.
 */
public class EventFireer<L> {

	private final List<L> listeners = new ArrayList<>();

	public synchronized void addListener(L listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public synchronized void removeListener(L listener) {
		this.listeners.remove(listener);
	}

	/**
	 * @return a copy of the listeners, so a listener may remove itself while being called
	 */
	public synchronized List<L> getListeners() {
		return new ArrayList<>(this.listeners);
	}
}
