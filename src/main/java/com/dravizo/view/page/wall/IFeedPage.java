package com.dravizo.view.page.wall;

import android.support.annotation.Nullable;

/**
 * A page showing a feed of posts (campus wall, social group ...)
 */
public interface IFeedPage {

	/**
	 * @return the id of the post the page was opened for by a notification, null if none
	 */
	@Nullable
	Integer getNotifiedPostId();
}
