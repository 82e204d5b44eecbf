package com.jalladex.utils;

/**
 * Something a page holds that must be stopped (threads, connections) when the page is destroyed.
 */
public interface KillableResource {

    void kill();
}
