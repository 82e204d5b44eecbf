package com.dravizo.studentlifemobileapi.resource;

/**
 * A thread of a feed (campus wall, social group), which comments are posted to
 */
public interface FeedPostThread extends FeedPost {

}
