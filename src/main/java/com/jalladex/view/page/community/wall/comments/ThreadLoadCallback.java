package com.jalladex.view.page.community.wall.comments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

/**
 * Receives the thread a comments page was opened for by id, then builds the page's views with it
 * on the UI thread; a thread that could not be loaded closes the page.
 */
final class ThreadLoadCallback<T extends AbstractResource> extends GetRequestCallBack<T> {
	
	@Nullable private final CampusWallCommentsPage campusPage;
	@Nullable private final SocialGroupCommentsPage groupPage;
	@NonNull private final View rootView;
	
	ThreadLoadCallback(@NonNull CampusWallCommentsPage page, @NonNull View rootView) {
		this.campusPage = page;
		this.groupPage = null;
		this.rootView = rootView;
	}
	
	ThreadLoadCallback(@NonNull SocialGroupCommentsPage page, @NonNull View rootView) {
		this.campusPage = null;
		this.groupPage = page;
		this.rootView = rootView;
	}
	
	@Override
	protected void requestResult(@Nullable final T thread) {
		if (thread == null) {
			if (campusPage != null) campusPage.closeSubPage();
			if (groupPage != null) groupPage.closeSubPage();
			return;
		}
		rootView.post(new Runnable() {
			@Override public void run() {
				if (campusPage != null) campusPage.initView(rootView, (CampusWallThread) thread);
				if (groupPage != null) groupPage.initView(rootView, (SocialGroupThread) thread);
			}
		});
	}
}
