/*
 * Builds and binds one comment row in a social group discussion, either as a compact summary or as
 * a full row with reply and sub-comment controls. The static factory picks the raw-text or HTML
 * subclass Params from the comment and fills in its flags. The chained Params setters then record
 * the caller's choices, and `applyParams` reads those package-private fields to set visibility,
 * text, icons, enabled state and alpha on the views that `initView` looked up. `initView` must run
 * before `applyParams`, because every view field is set there.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.ViewWithRotatableFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;

public abstract class AbstractUIBSocialGroupComment<T extends AbstractUIBSocialGroupComment.Params> extends AbstractUIBSocialPost<T> {
	
	private TextView userNameAbrevTextView;
	private TextView userNameFullTextView;
	private TextView statusTextView;
	private ViewWithRotatableFlatScaledBackground statusIconView;
	private View bodyContainer;
	
	private TextView footerAddedTimeTextView;

	private View commentsCountContainer;
	private TextView commentsCounterTextView;
	private ViewWithRotatableFlatScaledBackground countIconView;
	
	private View replyContainer;
	private ViewWithFlatScaledBackground replyIconView;
	
	private View bottomSpacer;
	
	private View sideLineViewTransparent;
	private View sideLineViewSolid;
	
	
	private static final float DISABLED_VIEWS_ALPHA = 0.5f;
	
	AbstractUIBSocialGroupComment(@NonNull final Context context) {
		super(context);
	}

	/**
	 * The caller gets a ready Params whose concrete type decides which subclass renders the body.
	 * Click actions and the children flags keep their defaults and can be chained on afterwards.
	 */
	public static Params createViewParamsFromSocialGroupComment(@NonNull final Context context, final boolean isSummaryViewMode, @NonNull final WallComment feedPostComment, final boolean isSyncing, final boolean isJustPosted) {
		
		Params commentParam;
		// A comment with null or empty HTML text goes to the raw-text Params, and any other
		// comment goes to the HTML one.
		if (Utils.isStringNullOrEmpty(feedPostComment.getCommentHtmlText())) {
			commentParam = new UIBSocialGroupCommentRaw.Params(context, feedPostComment);
		}
		else {
			commentParam = new UIBSocialGroupCommentHTML.Params(context, feedPostComment);
		}
		
		// Sub-comments are the only comments the factory marks for the indented side line;
		// top-level comments keep the default of false.
		if (feedPostComment instanceof SocialGroupSubComment) {
			commentParam.setSideLineVisible(true);
		}
		
		commentParam.setSummaryViewMode(isSummaryViewMode);
		
		// The setters return the same Params instance, so this chain only sets the two flags on
		// `commentParam`.
		return commentParam.setSyncing(isSyncing).setJustPosted(isJustPosted);
	}
	
	/**
	 * Holds the display state for one bind. Each setter returns `this` for chaining, and its
	 * fields have package access so `applyParams` can read them directly.
	 */
	public static abstract class Params<T extends AbstractUIBSocialGroupComment> extends AbstractUIBSocialPost.Params<T> {
		
		@Nullable ActionClickListener onCommentsClickAction;
		@Nullable ActionClickListener onReplyClickAction;
		/**
		 * The children flags only affect the sub-comment counter. Fetching shows a spinning sync
		 * icon and blocks clicks, and displaying shows the solid thread icon and the theme color
		 * for the counter text.
		 */
		boolean isDisplayingChildren;
		boolean isFetchingChildren;
		boolean sideLineVisible = false;
		
		/**
		 * Either `isSyncing` or `isGrayedOut` counts as disabled, which dims the row and turns off
		 * its controls. Only syncing also shows the spinning sync status.
		 */
		boolean isSyncing;
		boolean isJustPosted;
		boolean isGrayedOut;
		
		@NonNull public final WallComment feedPostComment;
		
		public Params(@NonNull final Context context, @NonNull final WallComment feedPostComment) {
			super(context);
			this.feedPostComment = feedPostComment;
		}
		
		public Params<T> setDisplayingChildren(final boolean isDisplayingChildren) {
			this.isDisplayingChildren = isDisplayingChildren;
			return this;
		}
		
		public Params<T> setFetchingChildren(final boolean isFetchingChildren) {
			this.isFetchingChildren = isFetchingChildren;
			return this;
		}
		
		public Params<T> setSyncing(final boolean isSyncing) {
			this.isSyncing = isSyncing;
			return this;
		}
		
		public Params<T> setJustPosted(final boolean isJustPosted) {
			this.isJustPosted = isJustPosted;
			return this;
		}
		
		public Params<T> setOnCommentsClickAction(@Nullable final ActionClickListener onCommentsClickAction) {
			this.onCommentsClickAction = onCommentsClickAction;
			return this;
		}
		
		public Params<T> setOnReplyClickAction(@Nullable final ActionClickListener onReplyClickAction) {
			this.onReplyClickAction = onReplyClickAction;
			return this;
		}
		
		public Params<T> setGrayedOut(final boolean isGrayedOut) {
			this.isGrayedOut = isGrayedOut;
			return this;
		}
		
		public Params<T> setSideLineVisible(final boolean sideLineVisible) {
			this.sideLineVisible = sideLineVisible;
			return this;
		}
		
		/**
		 * For post comments, use #setOnCommentsClickAction and #setOnReplyClickAction
		 */
		@Deprecated
		@Override public Params<T> setOnClickListener(@Nullable final ActionClickListener onClickListener) {
			return this;
		}
		
	}

	/**
	 * The side lines and bottom spacer start hidden here, but `applyParams` sets their visibility
	 * again on every bind, so the state of a reused view does not leak into the next comment.
	 */
	@Override
	protected void initView(final View mainContainer) {
		
		sideLineViewTransparent = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_side_line_view_transparent);
		sideLineViewSolid = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_side_line_view_solid);
		
		sideLineViewTransparent.setVisibility(View.GONE);
		sideLineViewSolid.setVisibility(View.GONE);
		
		userNameAbrevTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_username_abrev_textview);
		userNameFullTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_username_full_textview);
		statusTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_status_textview);
		statusIconView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_status_iconview);
		
		
		
		bodyContainer = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_body_container);
		
		footerAddedTimeTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_footer_added_time_textview);
		commentsCountContainer = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_counter_container);
		commentsCounterTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_comments_counter_textview);
		
		countIconView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_count_icon);
		
		
		replyContainer = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_reply_container);
		replyIconView = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_reply_icon);
		
		
		bottomSpacer = mainContainer.findViewById(R.id.component_ui_block_social_group_comment_bottom_spacer);
		bottomSpacer.setVisibility(View.GONE);
		
		
	}
	

	
	/**
	 * Each subclass renders the comment body from the same comment object, raw or HTML. It is
	 * called partway through `applyParams`, after the header and status views are bound.
	 */
	protected abstract void setBodyTextFromSGC(@NonNull final WallComment sgc);
	
	/**
	 * This is the alpha from the last bind. Because it starts at 1, a first bind that is not
	 * disabled skips the dimming pass entirely.
	 */
	private float lastAlpha = 1f;
	
	@Override
	protected void applyParams(@NonNull final T params) {
		super.applyParams(params);
		
		final float alpha;
		
		// For example, a syncing comment gives isDisabled true and alpha 0.5, while a plain
		// comment gives alpha 1.
		boolean isDisabled = params.isGrayedOut || params.isSyncing;

		if (isDisabled) {
			alpha = DISABLED_VIEWS_ALPHA;
		}
		else {
			alpha = 1f;
		}
		
		final int themeColor = ThemeUtils.getThemeColor(context);
		
		// The faint line uses the theme color at 0.2 alpha and the other uses the full theme
		// color. Both are hidden again when the flag is off, for rows that get recycled.
		if (params.sideLineVisible) {
			sideLineViewTransparent.setVisibility(View.VISIBLE);
			sideLineViewSolid.setVisibility(View.VISIBLE);
			sideLineViewTransparent.setBackgroundColor(ViewUtils.adjustAlpha(themeColor, 0.2f));
			sideLineViewSolid.setBackgroundColor(themeColor);
		}
		else {
			sideLineViewTransparent.setVisibility(View.GONE);
			sideLineViewSolid.setVisibility(View.GONE);
		}
		
		
		
		final WallComment feedPostComment = params.feedPostComment;

		final String fullName = feedPostComment.getDisplayName();
		final int abrevBgColor = ViewUtils.getAvatarColor(context, fullName);

		ViewUtils.setBackground(userNameAbrevTextView, new CircleDrawable(abrevBgColor));
		// The avatar letter is the first character of the trimmed name, so "  Ann " gives "A". A
		// null, empty or blank name gives an empty circle, still colored from the name.
		userNameAbrevTextView.setText(Utils.isStringNullOrEmpty(fullName) || fullName.trim().isEmpty() ? "" : (fullName.trim().charAt(0) + ""));

		userNameFullTextView.setText(fullName);

		// Status slot priority: syncing first, then just-posted, then the relative added time. The
		// time is not shown in summary mode, because there the footer shows it instead.
		if (params.isSyncing) {
			// The syncing status text stays at full opacity even though the rest of the row is
			// dimmed to 0.5.
			statusTextView.setAlpha(1f);
			statusTextView.setText(R.string.syncing);
			statusTextView.setVisibility(View.VISIBLE);
			
			statusIconView.setAllPaintColors(themeColor);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, statusIconView, R.drawable.ic_post_sync);
			statusIconView.setVisibility(View.VISIBLE);
			statusIconView.setRotateAnimationOn(true);
		}
		else if (params.isJustPosted) {
			statusTextView.setAlpha(alpha);
			statusTextView.setText(R.string.discussion_posted);
			statusTextView.setVisibility(View.VISIBLE);
			
			statusIconView.setAllPaintColors(0);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, statusIconView, R.drawable.ic_post_success);
			statusIconView.setVisibility(View.VISIBLE);
			statusIconView.setRotateAnimationOn(false);
		}
		else {
			// Clearing the bitmap drops the sync or success icon left from an earlier bind of this
			// view.
			statusIconView.setVisibility(View.GONE);
			statusIconView.setImageBitmap(null);
			
			if (params.summaryViewMode) {
				statusTextView.setVisibility(View.GONE);
			}
			else {
				statusTextView.setAlpha(alpha);
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(feedPostComment.getAddedTimeEpochSeconds())));
			}
		}

		setBodyTextFromSGC(feedPostComment);


		
		// In summary mode the added time moves to the footer, and the counter, count icon, reply
		// control and spacer are all hidden.
		if (params.summaryViewMode) {
			footerAddedTimeTextView.setVisibility(View.VISIBLE);
			footerAddedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(feedPostComment.getAddedTimeEpochSeconds())));

			commentsCountContainer.setVisibility(View.GONE);
			countIconView.setVisibility(View.GONE);
			replyContainer.setVisibility(View.GONE);
			bottomSpacer.setVisibility(View.GONE);
			
		}
		else {
			footerAddedTimeTextView.setVisibility(View.GONE);

			// A negative sub-comment count hides both the counter and the reply controls, and
			// shows the bottom spacer in their place.
			if(feedPostComment.getSubCommentsCount() < 0) {
				commentsCountContainer.setVisibility(View.GONE);
				replyContainer.setVisibility(View.GONE);
				bottomSpacer.setVisibility(View.VISIBLE);
			}
			else {
				commentsCountContainer.setVisibility(View.VISIBLE);
				bottomSpacer.setVisibility(View.GONE);
				
				final int iconColor;
				// With zero sub-comments the container stays visible but is disabled, the counter
				// text is hidden, and the icon turns light gray.
				if (feedPostComment.getSubCommentsCount() == 0) {
					commentsCountContainer.setEnabled(false);
					commentsCounterTextView.setVisibility(View.GONE);
					iconColor = ViewUtils.getColor(context, R.color.light_gray);
				}
				else {
					commentsCountContainer.setEnabled(!isDisabled);
					
					// While children are loading, the container is disabled and its listener is
					// removed, so the user cannot trigger a second fetch.
					if (params.isFetchingChildren) {
						commentsCountContainer.setEnabled(false);
						commentsCountContainer.setOnClickListener(null);
					}
					else {
						commentsCountContainer.setEnabled(!isDisabled);
						commentsCountContainer.setOnClickListener(params.onCommentsClickAction);
					}
					
					commentsCounterTextView.setVisibility(View.VISIBLE);
					commentsCounterTextView.setTextColor(params.isDisplayingChildren ?
							themeColor : 
								ViewUtils.getColor(context, R.color.dark_gray2));
					
					// The count serves both as the plural selector and as the format argument, so
					// 1 and 5 can pick different plural forms.
					commentsCounterTextView.setText(context.getResources().getQuantityString(R.plurals.x_comments, feedPostComment.getSubCommentsCount(), feedPostComment.getSubCommentsCount()));
					
					iconColor = themeColor;
				}
				
				// The loading state takes priority over the displaying state when the count icon
				// is chosen, and only the loading icon spins.
				if (params.isFetchingChildren) {
					AndroidImageLoaderUtils.loadImageIntoImageView(context, countIconView, R.drawable.ic_post_sync);
					countIconView.setRotateAnimationOn(true);
				}
				else {
					if (params.isDisplayingChildren) {
						countIconView.setRotateAnimationOn(false);
						AndroidImageLoaderUtils.loadImageIntoImageView(context, countIconView, R.drawable.ic_threads_solid);
					}
					else {
						countIconView.setRotateAnimationOn(false);
						AndroidImageLoaderUtils.loadImageIntoImageView(context, countIconView, R.drawable.ic_theads_outline);
					}
				}
				countIconView.setVisibility(View.VISIBLE);
				countIconView.setAllPaintColors(iconColor);
				replyIconView.setAllPaintColors(themeColor);
				
				// The reply control appears only when a reply action was supplied, and only
				// outside summary mode with a non-negative count.
				if (params.onReplyClickAction != null) {
					replyContainer.setVisibility(View.VISIBLE);
					replyContainer.setOnClickListener(params.onReplyClickAction);
				}
				else {
					replyContainer.setVisibility(View.GONE);
				}
			}
			
		}
		
		// This runs on every path, including summary mode and the negative-count case where the
		// reply container is hidden.
		replyContainer.setEnabled(!isDisabled);
		
		// Alpha is only pushed to the views when it changes between binds. The status text and
		// status icon are left out here because their alpha is set in the status branches above.
		if (lastAlpha != alpha) {
			lastAlpha = alpha;
			
			sideLineViewTransparent.setAlpha(alpha);
			sideLineViewSolid.setAlpha(alpha);
			userNameAbrevTextView.setAlpha(alpha);
			userNameFullTextView.setAlpha(alpha);
			
			bodyContainer.setAlpha(alpha);
			
			footerAddedTimeTextView.setAlpha(alpha);
			commentsCountContainer.setAlpha(alpha);
			replyContainer.setAlpha(alpha);
			replyIconView.setAlpha(alpha);
			
			commentsCounterTextView.setAlpha(alpha);
			countIconView.setAlpha(alpha);
			
			bottomSpacer.setAlpha(alpha);
		}

	}

	/**
	 * Row-level click listeners are attached to the comment-count container rather than to the
	 * whole block.
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener onClickListener) {
		commentsCountContainer.setOnClickListener(onClickListener);
	}

}
