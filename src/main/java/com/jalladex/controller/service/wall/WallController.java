package com.jalladex.controller.service.wall;

/**
 * The part of REService that holds the user's schedule: courses, events and the calendars synced
 * with the device.
 */
public class WallController {
}
