/*
 * Controls the home page header's look from a HeaderState plus a scroll offset and left/right
 * alignment flags. updateHeader applies the title or logo, background color and search-box click
 * listener, then either collapses the header with an animation or sizes it from the scroll offset,
 * fading the titles and moving the search box margins. setAlignment and setScrollOffset store
 * their values and post an updateHeader with the current state to the root view, doing nothing
 * until a state has been applied once. The last applied state, offset and alignment are kept so
 * repeated calls with nothing changed return early. Calls run on the UI thread through the view's
 * posts.
 */
package com.jalladex.view.home;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

class HomeHeader {
	
	// common note: we are using the term "root view" for the view container of the layout, and we don't use the term "content view" in order to avoid confusion with Activity.getContentView
	
	@NonNull private final MainController host;
	
	/**
	 * Height of the header when collapsed, also its min height while scrolling.
	 */
	private final float collapsedLeftMargin;
	
	/**
	 * Read from the home_header_height dimension; the header shrinks from this height toward the
	 * collapsed one as the page scrolls.
	 */
	private final float expandedHeaderHeight;
	
	/**
	 * 8 dp and 45 dp in pixels: the search box sits between these horizontal margins depending on
	 * alignment and scroll progress.
	 */
	private final float smallMargin;
	private final float largeMargin;
	
	// header
	@NonNull private final View rootView;
	@NonNull private final View headerBar;
	
	// buttons
	private final View buttonsContainer;
	
	// background
	private final View backgroundView;
	
	// titles
	private final View titlesContainer;
	private final TextView titleView;
	private final WebImageView logoView;
	
	// search box
	private final View searchBoxContainer;
	private final View searchBoxButton;
	
	/**
	 * Desired alignment; the last* pair below records what updateHeader last applied so a change
	 * forces a redraw.
	 */
	private boolean leftAligned;
	private boolean rightAligned;
	private boolean lastLeftAligned;
	private boolean lastRightAligned;
	
	/**
	 * Null until the first updateHeader call, which also keeps setAlignment and setScrollOffset
	 * from posting updates before then.
	 */
	@Nullable private HeaderState currentState = null;
	
	@Nullable private Integer lastScrollOffset;
	/**
	 * Null means no scroll position, which draws the expanded header at collapsed height with the
	 * titles fully transparent.
	 */
	@Nullable private Integer scrollOffset;
	
	/**
	 * HeaderState does not override equals, so the early-return check in updateHeader compares
	 * identity: a new instance with the same values is treated as changed.
	 */
	static final class HeaderState {
		@NonNull final String title;
		@Nullable final String imageUrl;
		final int backgroundColor;
		final View.OnClickListener clickListener;
		final boolean collapsed;
		
		HeaderState(@NonNull String title, @Nullable String imageUrl, int backgroundColor, View.OnClickListener clickListener, boolean collapsed) {
			this.title = title;
			this.imageUrl = imageUrl;
			this.backgroundColor = backgroundColor;
			this.clickListener = clickListener;
			this.collapsed = collapsed;
		}
	}
	
	/**
	 * Both offsets start at 0 and both sides start aligned, so the first expanded update uses the
	 * full header height and large margins.
	 */
	HomeHeader(@NonNull MainController host, @NonNull View cv, @NonNull View headerBar) {
		this.host = host;
		
		this.lastScrollOffset = this.scrollOffset = 0;
		this.leftAligned = true;
		this.rightAligned = true;
		
		final AppCompatActivity activity = host.getActivity();
		this.collapsedLeftMargin = ViewUtils.dpToPx(activity, 64);
		this.expandedHeaderHeight = activity.getResources().getDimension(R.dimen.home_header_height);
		
		this.smallMargin = ViewUtils.dpToPx(activity, 8);
		this.largeMargin = ViewUtils.dpToPx(activity, 45);
		
		// header
		this.rootView = cv.findViewById(R.id.component_home_page_header_root_view);
		this.headerBar = headerBar;
		
		// buttons
		this.buttonsContainer = cv.findViewById(R.id.component_home_page_header_buttons_container);
		
		// background
		this.backgroundView = cv.findViewById(R.id.component_home_page_header_colored_background);
		
		// titles
		this.titlesContainer = cv.findViewById(R.id.component_home_page_header_titles_container);
		this.titleView = cv.findViewById(R.id.component_home_page_header_title_textview);
		this.logoView = cv.findViewById(R.id.component_home_page_header_title_imageview);
		
		// search box
		this.searchBoxContainer = cv.findViewById(R.id.component_home_page_header_search_box_container);
		this.searchBoxButton = cv.findViewById(R.id.component_home_page_header_search_box_button);
	}
	
	/**
	 * Animated changes are delegated to ViewUtils; otherwise the height is truncated to whole
	 * pixels, and a view with no layout params is left unchanged.
	 */
	private static void applyHeight(@NonNull View view, float heightPx, boolean animated) {
		if (animated) {
			ViewUtils.animateHeight(view, heightPx);
		}
		else {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) return;
			
			lp.height = (int) heightPx;
			view.setLayoutParams(lp);
		}
	}
	
	/**
	 * Only views whose params carry margins are adjusted; any other view is silently left as is.
	 */
	private static void applyHorizontalMargins(View view, float leftMarginPx, float rightMarginPx) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) return;
		
		if (! (lp instanceof ViewGroup.MarginLayoutParams)) return;
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
		mlp.leftMargin  = (int) leftMarginPx;
		mlp.rightMargin = (int) rightMarginPx;
		
		view.setLayoutParams(lp);
	}
	
	public void setAlignment(boolean leftAligned, boolean rightAligned) {
		this.leftAligned = leftAligned;
		this.rightAligned = rightAligned;
		
		if (this.currentState != null) {
			// The update is posted rather than run directly so it happens on the view's thread
			// after the current layout pass.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					updateHeader(currentState);
				}
			});
		}
	}
	
	public void setScrollOffset(@Nullable Integer scrollOffset) {
		this.scrollOffset = scrollOffset;
		
		if (this.currentState != null) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					updateHeader(currentState);
				}
			});
		}
	}
	
	/**
	 * Returns early only when the same state object is passed and the offset and both alignment
	 * flags match the last applied values.
	 */
	void updateHeader(@NonNull HeaderState state) {
		final HeaderState previousState = this.currentState;
		
		if (previousState != null) {
			if (previousState.equals(state) && Utils.isObjectsEqual(lastScrollOffset, scrollOffset)
					&& (lastLeftAligned == leftAligned) && (lastRightAligned == rightAligned)) return;
		}
		
		// A null or empty image URL shows the title text and clears the logo; otherwise the title
		// becomes the logo's accessibility description and the URL is resolved through the push
		// controller.
		if (Utils.isStringNullOrEmpty(state.imageUrl)) {
			titleView.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.GONE);
			
			titleView.setText(state.title);
			logoView.setBitmapUrl(null);
		}
		else {
			titleView.setVisibility(View.GONE);
			logoView.setVisibility(View.VISIBLE);
			
			AccessibilityUtils.setContentDescription(logoView, state.title);
			logoView.setBitmapUrl(host.getPushController().resolveImageUrl(state.imageUrl));
		}
		
		backgroundView.setBackgroundColor(state.backgroundColor);
		searchBoxButton.setOnClickListener(state.clickListener);
		
		// Collapsing hides the titles, buttons and search box and animates to the collapsed height
		// only on the transition; applying a collapsed state again changes nothing here.
		if (state.collapsed) {
			if ((previousState == null) || (! previousState.collapsed)) {
				ViewUtils.setViewVisibility(titlesContainer, View.INVISIBLE);
				ViewUtils.setViewVisibility(buttonsContainer, View.INVISIBLE);
				ViewUtils.setViewVisibility(searchBoxContainer, View.INVISIBLE);
				applyHeight(rootView, collapsedLeftMargin, true);
				applyHeight(headerBar, collapsedLeftMargin, true);
			}
		}
		else {
			boolean wasAnimated = false;
			ViewUtils.setViewVisibility(titlesContainer, View.VISIBLE);
			ViewUtils.setViewVisibility(buttonsContainer, View.VISIBLE);
			ViewUtils.setViewVisibility(searchBoxContainer, View.VISIBLE);
			
			final float rootViewHeight;
			final float headerBarHeight;
			final float searchBoxLeftMargin;
			final float searchBoxRightMargin;
			
			if (this.scrollOffset == null) {
				rootViewHeight = collapsedLeftMargin;
				headerBarHeight = rootViewHeight;
				
				searchBoxLeftMargin = leftAligned ? largeMargin : smallMargin;
				searchBoxRightMargin = rightAligned ? largeMargin : smallMargin;
				
				titlesContainer.setAlpha(0f);
			}
			else {
				// Example with expanded 200 px, collapsed 64 px, small 8, large 45 and offset 68:
				// height is max(64, 132) = 132, progress is 68 / 136 = 0.5, title alpha 0.5,
				// centeredPos 0.5 × 37 + 8 = 26.5, so an aligned side gets 26.5 and an unaligned
				// side stays 8. The header bar keeps the full expanded height while the root view
				// shrinks.
				rootViewHeight = Math.max(collapsedLeftMargin, expandedHeaderHeight - scrollOffset);
				headerBarHeight = expandedHeaderHeight;
				
				final float progress = scrollOffset / (expandedHeaderHeight - collapsedLeftMargin);
				
				titlesContainer.setAlpha(1f - progress);
				final float centeredPos = (progress * (largeMargin - smallMargin)) + smallMargin;
				searchBoxLeftMargin = Math.min(leftAligned ? largeMargin : smallMargin, centeredPos);
				searchBoxRightMargin = Math.min(rightAligned ? largeMargin : smallMargin, centeredPos);
			}
			
			// animate only when expanding from the collapsed state
			if ((previousState != null) && previousState.collapsed) wasAnimated = true;
			
			applyHeight(rootView, rootViewHeight, wasAnimated);
			applyHeight(headerBar, headerBarHeight, wasAnimated);
			applyHorizontalMargins(searchBoxContainer, searchBoxLeftMargin, searchBoxRightMargin);
		}
		
		// Recording the applied values is what lets the next call with unchanged inputs return
		// early.
		this.currentState = state;
		this.lastScrollOffset = this.scrollOffset;
		this.lastLeftAligned = this.leftAligned;
		this.lastRightAligned = this.rightAligned;
	}
	
}
