/*
 * Embeds a YouTube player in a UI block and keeps its playback position and playing flag in step
 * with other players showing the same video. initView wires the listeners, and onReady stores the
 * player and re-applies params. setPlayerState then loads or cues the video and starts a loop that
 * resends play until onStateChange reports PLAYING after BUFFERING or UNSTARTED. Once this
 * instance first plays while shown, it publishes currentState to a static shared state that other
 * instances read. An inline instance hands fullscreen to a separate full-screen page, and every
 * progress tick while playing checks whether the block is still visible enough to keep playing.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.jalladex.androidutils.view.DisplayRatioFittedFrameLayout;
import com.dravizo.androidutils.view.uicomponents.vdrawer.VDrawer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage2.YoutubeFullScreenSubPage;

import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBYoutubePlayer extends AbstractUIB<UIBYoutubePlayer.Params> {
	
	/**
	 * retryPlayUntilItWorks resends play() at this interval, so a slow player gets a command every
	 * 100 ms until the attempt is fulfilled.
	 */
	private static final long PLAYER_COMMAND_RETRY_INTERVAL_MILLIS = 100;
	/**
	 * Compared with the duration reported in onVideoDuration, which is in seconds: 90000 is above
	 * 86400, so the live UI is shown; 3600 gets the time, duration and seek bar controls instead.
	 */
	private static final long MAX_VIDEO_DURATION = 1 * 24 * 60 * 60; //1 day in seconds
	
	@Nullable private YouTubePlayerView youTubePlayerView;
	@Nullable private DisplayRatioFittedFrameLayout youTubePlayerViewContainer;
	@Nullable private YouTubePlayer youTubePlayer;
	@Nullable private DefaultPlayerUiController playerUiController;
	@Nullable private View waitIndicator;
	
	/**
	 * Set by the attach listener. While false, state changes are not handled past tracking, no new
	 * play attempt starts, and a running retry loop stops at its next tick.
	 */
	private boolean playerViewAttached = false;
	/**
	 * Set while a full-screen handoff is in progress so that a PLAYING state cannot switch
	 * broadcasting back on; cleared when the full-screen page closes.
	 */
	private boolean broadCastStateChangesLocked = false;
	/**
	 * When true, playTime and play/pause changes are written to currentState and published as the
	 * shared state; turned off on detach and on fullscreen handoff or exit.
	 */
	private boolean broadCastStateChanges = false;
	/**
	 * Local copy of the state live content of the player
	 */
	@NonNull private UIBYoutubePlayerState currentState = new UIBYoutubePlayerState();
	
	/**
	 * Cleared only in onStateChange, which makes the retry loop stop resending play.
	 */
	private boolean hasUnfullfilledPlayingAttempt = false; //whether or not we plan to play the video as soon as it's ready (initially it won't be, and we'll wait for it)
	
	public UIBYoutubePlayer(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_youtube_player;
	}
	
	@Override
	protected void initView(View view) {
		
		// Without a controller nothing is looked up or wired, so the view fields stay null and the
		// null checks in the other methods make them return early.
		final MainController controller = MainController.fromContext(context);
		if (controller == null) { return; }
		
		youTubePlayerViewContainer = view.findViewById(R.id.ui_block_youtube_player_view_container);
		youTubePlayerView = view.findViewById(R.id.ui_block_youtube_player_view);
		waitIndicator = view.findViewById(R.id.page_wait_component);
		setWaitIndicatorVisible(false);
		
		youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener(){
			@Override
			public void onYouTubePlayerEnterFullScreen(){
				// For the inline instance, the library's own fullscreen is undone at once and a
				// YoutubeFullScreenSubPage plays the video instead. State is published first, then
				// broadcasting is locked, so the inline player stops overwriting the shared state
				// while the full-screen page owns it.
				if(params != null && !params.isFullScreenView) {
					
					final String videoId = currentState.videoId;
					if(videoId == null) { return; }
					
					youTubePlayerView.exitFullScreen();
					broadCastStateChanged();
					broadCastStateChangesLocked = true;
					broadCastStateChanges = false;
					
					BasePage.switchSystemUiToImmersiveLandscapeFullScreen(controller.getActivity());
					
					OLLAAppContext analyticsContext = controller.getDefaultAnalyticsContext();
					controller.getPageNavigator().showPage(new YoutubeFullScreenSubPage(controller.getPageNavigator(), videoId) {
						@Override
						protected void onYoutubeFullScreenPlayerPageClosed() {
							// Reloads from the shared state: if the full-screen player published
							// within the last 2 seconds, this picks up its playTime and playing
							// flag; otherwise the video restarts from 0, cued.
							broadCastStateChangesLocked = false;
							setPlayerState(UIBYoutubePlayerState.getStateForVideoId(videoId), false);
						}
					});
					
					MainController.openPageInContext(context, analyticsContext, OLLAAppAction.YOUTUBE_PLAYER_ENTER_FULLSCREEN, null);
				}
			}

			@Override
			public void onYouTubePlayerExitFullScreen(){
				// In the full-screen instance the exit is reverted so the layout stays full
				// screen; performFullScreenExit publishes the final state and runs the owner's
				// callback.
				if(currentState.videoId != null && params != null && params.isFullScreenView) {
					youTubePlayerView.enterFullScreen();
					OLLAAppContext analyticsContext = controller.getDefaultAnalyticsContext();
					performFullScreenExit();
					MainController.openPageInContext(context, analyticsContext, OLLAAppAction.YOUTUBE_PLAYER_EXIT_FULLSCREEN, null);
				}
			}
		});
		
		// Registered here and again on each attach, and removed on each detach, so the player only
		// follows the activity lifecycle while it is in a window.
		controller.getActivity().getLifecycle().addObserver(youTubePlayerView);
		
		youTubePlayerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				playerViewAttached = true;
				controller.getActivity().getLifecycle().addObserver(youTubePlayerView);
			}
			@Override
			public void onViewDetachedFromWindow(View v) {
				playerViewAttached = false;
				// A detached player stops publishing and is paused, so a view that has left the
				// window does not keep playing.
				broadCastStateChanges = false;
				
				if(youTubePlayer != null) {
					youTubePlayer.pause();
				}
				controller.getActivity().getLifecycle().removeObserver(youTubePlayerView);
			}
		});
		
		youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
			@Override
			public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
				// playTime is updated only while broadcasting, so a non-broadcasting instance
				// keeps the position it was loaded with.
				if(broadCastStateChanges) {
					currentState.playTime = second;
					broadCastStateChanged();
				}
				
				// Re-checks visibility on every progress tick while playing and pauses when
				// shouldPausePlayer says so.
				if(currentState.isPlaying) {
					checkAndPauseIfNeeded();
				}
			}
			@Override
			public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
				
				// Until this point setPlayerState returns early because youTubePlayer is null,
				// which is why applyParams is run again below to actually load the video.
				UIBYoutubePlayer.this.youTubePlayer = youTubePlayer;
				playerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
				youTubePlayerView.setCustomPlayerUi(playerUiController.getRootView());
				UIBYoutubePlayer.this.youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
					@Override
					public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
						if(duration > MAX_VIDEO_DURATION) {
							playerUiController.enableLiveVideoUi(true);
						}else {
							playerUiController.enableLiveVideoUi(false);
							playerUiController.showCurrentTime(true);
							playerUiController.showDuration(true);
							playerUiController.showSeekBar(true);
						}
						playerUiController.showPlayPauseButton(true);
					}
				});
				
				if(params != null) {
					applyParams(params);
				}
			}
			@Override
			public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
				// The two most recent states are kept so that a PLAYING state can tell whether it
				// followed BUFFERING or UNSTARTED.
				currentState.secondLastState = currentState.latestState;
				currentState.latestState = state;
				
				if(state == PlayerConstants.PlayerState.PLAYING) {
					setWaitIndicatorVisible(false);
				}
				
				// Broadcasting turns on the first time this instance plays while shown, unless a
				// fullscreen handoff has locked it.
				if(!broadCastStateChanges && !broadCastStateChangesLocked && state == PlayerConstants.PlayerState.PLAYING && youTubePlayerView.isShown()) {
					broadCastStateChanges = true;
				}
				
				// Before broadcasting is on, or while detached, states are only recorded in
				// latestState and secondLastState.
				if(!broadCastStateChanges || !playerViewAttached) { return; }
				
				if(state == PlayerConstants.PlayerState.PLAYING) {
					currentState.isPlaying = true;
					// android-youtube-player 11 has no play/pause click listener; the play/pause analytics follow the state changes
					MainController.openPageInContext(context, null, OLLAAppAction.YOUTUBE_PLAYER_PLAY_BUTTON, null);
					// PLAYING after BUFFERING or UNSTARTED fulfils the pending attempt, so the
					// retry loop ends and pauses if asked; PLAYING after PAUSED leaves the flag as
					// it is.
					if(currentState.secondLastState == PlayerConstants.PlayerState.BUFFERING || currentState.secondLastState == PlayerConstants.PlayerState.UNSTARTED) {
						hasUnfullfilledPlayingAttempt = false;
					}
				}else if(state == PlayerConstants.PlayerState.PAUSED) {
					currentState.isPlaying = false;
					MainController.openPageInContext(context, null, OLLAAppAction.YOUTUBE_PLAYER_PAUSE_BUTTON, null);
				}else {
					// Other states such as BUFFERING, ENDED or VIDEO_CUED do not change isPlaying
					// and are not published.
					return;
				}
				
				broadCastStateChanged();
			}
		});
	}
	
	
	/**
	 * Acts only in the full-screen instance: it publishes the final state, then locks broadcasting
	 * so later callbacks cannot overwrite what the inline player will read.
	 */
	void performFullScreenExit() {
		if(currentState.videoId != null && params != null && params.isFullScreenView) {
			broadCastStateChanged();
			broadCastStateChangesLocked = true;
			broadCastStateChanges = false;
			if(params.onFullScreenExited != null) {
				params.onFullScreenExited.run();
			}
		}
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		// Layout is adjusted before the video is loaded; setPlayerState itself does nothing to the
		// layout.
		applyVideoViewAlignment(params);
		applyVideoViewPadding(params);
		// initialState may be the very object another player is still publishing, when
		// Params.setVideoId found a fresh shared state for that id.
		setPlayerState(params.initialState, params.isFullScreenView);
	}
	
	private void applyVideoViewAlignment(@NonNull Params params) {
		FrameLayout youTubePlayerView = this.youTubePlayerView;
		if(youTubePlayerView == null) { return; }
		
		ViewGroup.LayoutParams layoutParams = youTubePlayerView.getLayoutParams();
		// Gravity only exists on FrameLayout params, so any other parent type keeps its layout
		// unchanged.
		if(!(layoutParams instanceof FrameLayout.LayoutParams)) { return; }
		
		((FrameLayout.LayoutParams)layoutParams).gravity = params.videoAlignment;
		youTubePlayerView.setLayoutParams(layoutParams);
	}
	
	private void applyVideoViewPadding(@NonNull Params params) {
		FrameLayout youTubePlayerViewContainer = this.youTubePlayerViewContainer;
		if(youTubePlayerViewContainer == null) { return; }
		
		youTubePlayerViewContainer.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
	}
	
	/**
	 * Snapshot of one player's video, position and playing flag. The static field holds the last
	 * published snapshot, shared by every instance in the process.
	 */
	private static final class UIBYoutubePlayerState {
		private static final long PLAYER_STATE_TTL = 2 * 1000; //2 sc
		
		@Nullable private String videoId;
		
		/**
		 * Set when the object is created and refreshed each time it is published;
		 * getStateForVideoId compares it against the 2000 ms TTL.
		 */
		private long lastEditTimeEpochMillis = System.currentTimeMillis();
		
		private float playTime = 0f;
		private boolean isPlaying = false;
		
		@Nullable private PlayerConstants.PlayerState latestState;
		@Nullable private PlayerConstants.PlayerState secondLastState;
		
		@NonNull private static UIBYoutubePlayerState activePlayerStatePlayerState = new UIBYoutubePlayerState();
		
		UIBYoutubePlayerState() {}
		UIBYoutubePlayerState(@Nullable String videoId) {
			this.videoId = videoId;
		}
		
		/**
		 * Several players may display the same video at the same time.
		 * They can all use this method to obtain the same shared state, as long as it was edited recently.
		 */
		@NonNull static UIBYoutubePlayerState getStateForVideoId(@Nullable String videoId) {
			// Example: the shared state is for video "a" and was published 1500 ms ago, so a
			// request for "a" returns that same object. At 2500 ms, or for any other id, or for
			// null, a new state at position 0, not playing, is returned.
			if(videoId == null || !Utils.isObjectsEqual(activePlayerStatePlayerState.videoId, videoId)){ return new UIBYoutubePlayerState(videoId); }
			
			long currentTimeMillis = System.currentTimeMillis();
			
			if(activePlayerStatePlayerState.lastEditTimeEpochMillis < currentTimeMillis - PLAYER_STATE_TTL) {
				return new UIBYoutubePlayerState(videoId);
			}else {
				return activePlayerStatePlayerState;
			}
		}
		
		static void updateActivePlayerState(@NonNull UIBYoutubePlayerState playerState) {
			// The reference itself is stored, so later changes the publishing player makes to its
			// currentState are seen by every holder of this object.
			activePlayerStatePlayerState = playerState;
			activePlayerStatePlayerState.lastEditTimeEpochMillis = System.currentTimeMillis();
		}
	}
	
	private void broadCastStateChanged() {
		// Nothing is published when params are missing or were built without a video id.
		if(params != null && params.initialState.videoId != null) {
			UIBYoutubePlayerState.updateActivePlayerState(currentState);
		}
	}
	
	private void setPlayerState(@NonNull UIBYoutubePlayerState playerState, boolean immediate) {
		// Stored even when the player is not ready yet; onReady later calls applyParams, which
		// calls this again with the params' state.
		currentState = playerState;
		
		if(youTubePlayerView == null || youTubePlayer == null) { return; }
		
		final String videoId = currentState.videoId;
		if(videoId == null) { return; }
		
		// Controls stay hidden until onVideoDuration shows them again for the newly loaded video.
		playerUiController.showCurrentTime(false);
		playerUiController.showDuration(false);
		playerUiController.showSeekBar(false);
		playerUiController.showPlayPauseButton(false);
		
		// Loads the video at the saved position (only cued when not playing); play or pause is then
		// enforced by the retry loop below.
		if(currentState.isPlaying) {
			youTubePlayer.loadVideo(videoId, currentState.playTime);
		}else {
			youTubePlayer.cueVideo(videoId, currentState.playTime);
		}
		
		// The full-screen instance enters fullscreen and starts the retry loop at once. When not
		// playing, it plays until the player starts and then pauses at the loaded position.
		if(immediate) {
			setWaitIndicatorVisible(false);
			youTubePlayerView.enterFullScreen();
			if(currentState.isPlaying) {
				setWaitIndicatorVisible(true);
				attemptPlayUntilItWorks(false);
			}else {
				attemptPlayUntilItWorks(true);
			}
		}else {
			// Posted so it runs after the current layout pass, and skipped when a full-screen page
			// sits on top, so the inline player does not start under it.
			youTubePlayerView.post(new Runnable() {
				@Override
				public void run() {
					
					setWaitIndicatorVisible(false);
					
					MainViewPagesContainer mvpc = (MainViewPagesContainer) ViewUtils.findParentOfTypes(youTubePlayerView, MainViewPagesContainer.class);
					if(mvpc != null) {
						BasePage basePage = mvpc.getTopPage();
						if(basePage != null && basePage instanceof YoutubeFullScreenSubPage) {
							return;
						}
					}
					
					if(currentState.isPlaying) {
						setWaitIndicatorVisible(true);
						attemptPlayUntilItWorks(false);
					}else if(currentState.playTime != 0) {
						attemptPlayUntilItWorks(true);
					}
				}
			});
		}
	}
	
	@UiThread
	private void setWaitIndicatorVisible(boolean visible) {
		if(waitIndicator == null) { return; }
		waitIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void checkAndPauseIfNeeded() {
		// Pauses only when shouldPausePlayer reports the block is out of view; the player may
		// still be null before onReady.
		if(!shouldPausePlayer()) { return; }
		
		if(youTubePlayer != null) {
			youTubePlayer.pause();
		}
	}
	
	/**
	 * Marks a playing attempt as pending and keeps sending the play command at a short interval
	 * until the player reports that it started playing after buffering or being unstarted.
	 * If pause is true, the player is paused once that happens.
	 */
	private void attemptPlayUntilItWorks(boolean pause) {
		// When detached, no attempt starts and hasUnfullfilledPlayingAttempt is left unchanged.
		if(!playerViewAttached) { return; }
		// Fields are read into locals so the retry loop keeps the same non-null view and player
		// for all of its iterations.
		final YouTubePlayerView youTubePlayerViewCopy = youTubePlayerView;
		final YouTubePlayer youTubePlayerCopy = youTubePlayer;
		if(youTubePlayerViewCopy != null && youTubePlayerCopy != null) {

			hasUnfullfilledPlayingAttempt = true;

			retryPlayUntilItWorks(youTubePlayerViewCopy, youTubePlayerCopy, pause);
		}
	}
	
	/**
	 * Will keep sending the play command to the player until the playing attempt is fulfilled, then pauses it if pauseAfter is set.
	 * See description of {@link UIBYoutubePlayer#attemptPlayUntilItWorks(boolean)}
	 */
	private void retryPlayUntilItWorks(@NonNull final YouTubePlayerView youTubePlayerView, @NonNull final YouTubePlayer youTubePlayer, final boolean pauseAfter) {
		// Plays on each iteration; the loop reschedules itself while the attempt is pending and
		// stops without pausing if the view detaches first.
		youTubePlayer.play();
		
		youTubePlayerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!playerViewAttached){ return; }
				if(hasUnfullfilledPlayingAttempt) {
					retryPlayUntilItWorks(youTubePlayerView, youTubePlayer, pauseAfter);
				}else {
					if(pauseAfter) {
						youTubePlayer.pause();
					}
				}
			}
		}, PLAYER_COMMAND_RETRY_INTERVAL_MILLIS);
	}
	
	
	/**
	 * Returns true when the player should NOT continue playing because we scrolled past it, or went to another page, etc.
	 * When it returns false, we keep the player playing.
	 */
	private boolean shouldPausePlayer() {
		
		// Any failure to find the expected view hierarchy counts as not visible, so the player is
		// paused.
		View inflatedView = getInflatedView();
		if(inflatedView == null) { return true; }
		
		// The ancestor list is consumed from its end: the outermost container first, then one
		// ancestor is dropped, then the next must be the top page's own view.
		List<View> allContainingViews = ViewUtils.findAllAncestors(inflatedView, MainViewPagesContainer.class);
		if(allContainingViews == null || allContainingViews.isEmpty()) { return true; }
		
		//1. if drawer is closed, no need to keep playing
		VDrawer vdrawer = ViewUtils.findFirstOfType(allContainingViews, VDrawer.class);
		// A drawer found among the ancestors that is closed means the player is hidden.
		if(vdrawer != null && !vdrawer.isDrawerOpen()) {
			return true;
		}
		
		//2. the last view in the list has to be the main view pages container, whose top page is checked below
		View topMainContainer = allContainingViews.remove(allContainingViews.size() - 1);
		if(!(topMainContainer instanceof MainViewPagesContainer)) { return true; }
		MainViewPagesContainer mvpc = (MainViewPagesContainer) topMainContainer;
		
		BasePage topPage = mvpc.getTopPage();
		if(topPage == null) { return true; }
		
		View topPageView = topPage.getView();
		if(allContainingViews.isEmpty()) { return true; }
		
		//3. if the topPage's view is not "visible", no need to keep playing
		allContainingViews.remove(allContainingViews.size() - 1);
		if(allContainingViews.isEmpty()) { return true; }
		
		View viewForComputingVisibleRect = allContainingViews.remove(allContainingViews.size() - 1);
		if(topPageView != viewForComputingVisibleRect) { return true; }
		
		//4. if the view is not "shown" in this visibleRect, no need to keep playing
		
		int playerHeight = inflatedView.getMeasuredHeight();
		
		Rect pagerRect = new Rect();
		boolean hasVisibleRect = inflatedView.getLocalVisibleRect(pagerRect);
		
		// Example: a measured height of 400 px gives a threshold of 200, so a visible height of
		// 150 pauses and 250 keeps playing; integer division turns 401 into 200.
		return !hasVisibleRect || (pagerRect.bottom - pagerRect.top) < (playerHeight / 2); //if the player is less than half visible, there's no need to keep playing
	}
	
	/**
	 * Builder for the block, whose setters return this so calls can be chained.
	 */
	public static final class Params extends AbstractUIBParams<UIBYoutubePlayer> {
		
		/**
		 * The default state has a null videoId, so setPlayerState stores it and returns before
		 * loading anything.
		 */
		@NonNull private UIBYoutubePlayerState initialState = new UIBYoutubePlayerState();
		
		/**
		 * False makes this the inline player, which hands fullscreen off to a page; true makes it
		 * the full-screen player, which loads immediately and reports exits.
		 */
		private boolean isFullScreenView;
		private int videoAlignment = Gravity.CENTER;
		
		private int paddingTop = 0;
		private int paddingLeft = 0;
		private int paddingBottom = 0;
		private int paddingRight = 0;
		
		@Nullable private Runnable onFullScreenExited;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setFullScreenView(boolean isFullScreenView) {
			this.isFullScreenView = isFullScreenView;
			return this;
		}
		
		/**
		 * A null id is ignored and the previous state is kept; otherwise the shared state is
		 * reused when it is for the same id and still fresh.
		 */
		public Params setVideoId(@Nullable String videoId) {
			if(videoId != null) {
				initialState = UIBYoutubePlayerState.getStateForVideoId(videoId);
			}
			return this;
		}
		
		public Params setVideoAlignment(int videoAlignment) {
			this.videoAlignment = videoAlignment;
			return this;
		}
		
		public Params setOnFullScreenExited(@Nullable Runnable onFullScreenExited) {
			this.onFullScreenExited = onFullScreenExited;
			return this;
		}
		
		/**
		 * Converted to pixels when set, using the params' context; the padding setters all work
		 * the same way.
		 */
		public Params setPaddingTopDip(int paddingTopDip) {
			this.paddingTop = Math.round(ViewUtils.dpToPx(context, paddingTopDip));
			return this;
		}
		
		public Params setPaddingLeftDip(int paddingLeftDip) {
			this.paddingLeft = Math.round(ViewUtils.dpToPx(context, paddingLeftDip));
			return this;
		}
		
		public Params setPaddingBottomDip(int paddingBottomDip) {
			this.paddingBottom = Math.round(ViewUtils.dpToPx(context, paddingBottomDip));
			return this;
		}
		
		public Params setPaddingRightDip(int paddingRightDip) {
			this.paddingRight = Math.round(ViewUtils.dpToPx(context, paddingRightDip));
			return this;
		}
	}
	
}
