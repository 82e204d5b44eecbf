package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.utils.ResultCallback;

/**
 * Builds the channel post comments page once its post is loaded; a post that could not be loaded
 * closes the page.
 */
final class ChannelPostLoadedCallback extends ResultCallback<ChannelPost> {
	
	@NonNull private final ChannelPostCommentsPage page;
	@NonNull private final View view;
	
	ChannelPostLoadedCallback(@NonNull ChannelPostCommentsPage page, @NonNull View view) {
		this.page = page;
		this.view = view;
	}
	
	@Override
	public void result(@Nullable final ChannelPost post) {
		if (post == null) {
			page.closeSubPage();
			return;
		}
		view.post(new Runnable() {
			@Override public void run() { page.setupViews(view, post); }
		});
	}
}
