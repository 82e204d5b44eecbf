package com.jalladex.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.FeedPostThread;

/**
 * A post of a wall (campus wall, group wall) that can be commented, flagged or deleted
 */
public interface WallPost extends FeedPostThread {
}
