package com.jalladex.controller.mainactivity.events;

/**
 * A listener of the main activity's events, overriding only the events it cares about.
 */
public abstract class ActivityListener extends MainActivityEventSource {
}
