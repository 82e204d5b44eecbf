package com.jalladex.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.FeedPostComment;

/**
 * A comment of a wall post (campus wall, group wall), as the wall pages show it
 */
public interface WallComment extends FeedPostComment, WallPost {
}
