package com.jalladex.view.page.community.wall.threads.likes;

import androidx.annotation.NonNull;

import com.jalladex.view.wall.postactions.AbstractWallPostAdapter;

/**
 * Likes or unlikes one wall post, then updates the list showing it.
 */
public interface PostLikeHandler {
	void toggleLike(@NonNull AbstractWallPostAdapter adapter);
}
