package com.dravizo.utils;

/**
 * A resource that holds something to release (threads, connections) when its owner goes away.
 */
public interface Killable {

	void kill();
}
