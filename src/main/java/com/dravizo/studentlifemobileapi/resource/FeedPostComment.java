/*
 * Accessor contract for a feed comment: identity, author name, HTML and raw text, timestamp,
 * sub-comment count.
 */
package com.dravizo.studentlifemobileapi.resource;

public interface FeedPostComment extends FeedPost {

	public int getId();

	public String getDisplayName();

	public String getCommentHtmlText();

	public String getCommentRawText();

	public long getAddedTimeEpochSeconds();

	public int getSubCommentsCount();
	
}
