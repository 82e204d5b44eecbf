/*
 * Plays one YouTube video in an immersive landscape full-screen page. The player is configured
 * with the video id, and the page closes when the player leaves full screen. Back presses go to
 * the player. Closing the page then calls onYoutubeFullScreenPlayerPageClosed, which in this class
 * throws NullPointerException unless a subclass overrides it.
 */
package com.jalladex.view.subpage2;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBVYoutubePlayer;
import com.jalladex.view.uicomponents.uiblock.UIBYoutubePlayer;

/**
 * Custom full screen page.
 */
public class YoutubeFullScreenSubPage extends SubPage {
	
	@NonNull private final String                videoId;
	/**
	 * Assigned in initComponents, and used later by interceptBackButtonAction.
	 */
	private               UIBVYoutubePlayer uibvYouTubePlayer;
	
	public YoutubeFullScreenSubPage(final @NonNull MainViewManager host, final @NonNull String videoId) {
		super(host);
		this.videoId = videoId;
	}
	
	@Override public @NonNull OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.YOUTUBE_FULLSCREEN_PLAYER; }
	@Override protected int   getLayoutID()                                 { return R.layout.subpage_youtube_fullscreen_player;   }
	@Override public int getInAnimation()  { return ANIMATION_TOP_PAGE_FADE; }
	@Override public int getOutAnimation() { return ANIMATION_TOP_PAGE_FADE; }
	@Override public boolean isFullScreen() { return true; }
	@Override protected boolean isImmersiveLandscapeFullScreen() { return true; }
	
	protected void onYoutubeFullScreenPlayerPageClosed() {throw new NullPointerException();}
	
	@Override
	protected void initComponents(final View view) {
		uibvYouTubePlayer = view.findViewById(R.id.subpage_youtube_fullscreen_player_uib);
		// The player runs in full-screen view, and its full-screen-exit callback closes this page.
		final UIBYoutubePlayer.Params param = new UIBYoutubePlayer.Params(controller.getActivity()).setFullScreenView(true).setVideoId(videoId).setOnFullScreenExited(new Runnable() {
			@Override
			public void run() {
				closeSubPage();
			}
		});
		uibvYouTubePlayer.setParams(param);
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// The back press always goes to the player, which decides what happens. Returning true
		// stops the default back handling.
		uibvYouTubePlayer.onSystemBackButtonClicked();
		return true;
	}
	
	@Override
	public void closeSubPage() {
		// The page is closed first, and only then is the close hook called.
		super.closeSubPage();
		onYoutubeFullScreenPlayerPageClosed();
	}
	
}
