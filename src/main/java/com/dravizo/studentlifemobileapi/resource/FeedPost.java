package com.dravizo.studentlifemobileapi.resource;

/**
 * A post shown in a feed (a thread or a comment)
 */
public interface FeedPost {

}
