/*
 * Binds one comment of a feed post onto a row view. The static factory picks raw-text or HTML
 * params depending on whether the comment carries HTML text, and setParams then sets each child
 * view from those params. initView must run before setParams, because setParams works on the child
 * views that initView looks up. Subclasses render the body through setBodyTextFromSGC. A syncing
 * or grayed-out row is drawn at half alpha. The comments counter container and the reply container
 * each take their own click listener from the params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.ViewWithRotatableFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

/**
 * Generic over its own Params subclass, so setParams reads the comment flags without casting.
 */
public abstract class AbstractUIBSocialGroupComment<T extends AbstractUIBSocialGroupComment.Params> extends AbstractUIBSocialPost<T> {
	/**
	 * Alpha used for the dimmable views when the params are grayed out or syncing; enabled rows
	 * use 1.0.
	 */
	private static final float DISABLED_VIEWS_ALPHA = 0.5f;
	
	
	/**
	 * An HTML text that is null or empty gives raw-text params; any other value gives HTML params.
	 * A SocialGroupSubComment also gets the side line. Callers still have to set the click actions
	 * and the children flags on the returned params.
	 */
	public static AbstractUIBSocialGroupComment.Params createViewParamsFromSocialGroupComment(@NonNull Context context, boolean summaryViewMode, @NonNull FeedPostComment feedPostComment, boolean isSyncing, boolean justPosted) {
		AbstractUIBSocialGroupComment.Params params;
		if (Utils.isStringNullOrEmpty(feedPostComment.getCommentHtmlText())) {
			params = new UIBSocialGroupCommentRaw.Params(context, feedPostComment);
		} else {
			params = new UIBSocialGroupCommentHTML.Params(context, feedPostComment);
		}
		
		if (feedPostComment instanceof SocialGroupSubComment) {
			params.setSideLineVisible(true);
		}
		params.setSummaryViewMode(summaryViewMode);
		
		// setSyncing and setJustPosted return Params<T>, so they chain here. setSummaryViewMode
		// returns the base Params type, so it is called on its own line above.
		return params.setSyncing(isSyncing).setJustPosted(justPosted);
	}
	
	
	
	/**
	 * The side line is drawn by two views: this one takes a 0.2 alpha form of the branding color,
	 * and the solid one takes the full color.
	 */
	private View sideLineViewTransparent;
	private View sideLineViewSolid;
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
	
	
	
	AbstractUIBSocialGroupComment(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void initView(View view) {
		this.sideLineViewTransparent = view.findViewById(R.id.component_ui_block_social_group_comment_side_line_view_transparent);
		this.sideLineViewSolid = view.findViewById(R.id.component_ui_block_social_group_comment_side_line_view_solid);
		// Both side-line views start hidden; setParams shows them only when sideLineVisible is
		// set.
		this.sideLineViewTransparent.setVisibility(View.GONE);
		this.sideLineViewSolid.setVisibility(View.GONE);
		
		this.userNameAbrevTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_username_abrev_textview);
		this.userNameFullTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_username_full_textview);
		
		this.statusTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_status_textview);
		this.statusIconView = (ViewWithRotatableFlatScaledBackground) view.findViewById(R.id.component_ui_block_social_group_comment_status_iconview);
		
		this.bodyContainer = view.findViewById(R.id.component_ui_block_social_group_comment_body_container);
		
		this.footerAddedTimeTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_footer_added_time_textview);
		
		this.commentsCountContainer = view.findViewById(R.id.component_ui_block_social_group_comment_counter_container);
		this.commentsCounterTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_comments_counter_textview);
		this.countIconView = (ViewWithRotatableFlatScaledBackground) view.findViewById(R.id.component_ui_block_social_group_comment_count_icon);
		this.replyContainer = view.findViewById(R.id.component_ui_block_social_group_comment_reply_container);
		this.replyIconView = (ViewWithFlatScaledBackground) view.findViewById(R.id.component_ui_block_social_group_comment_reply_icon);
		this.bottomSpacer = view.findViewById(R.id.component_ui_block_social_group_comment_bottom_spacer);
		// Hidden by default; setParams shows the spacer only in feed mode when the sub-comment
		// count is negative.
		this.bottomSpacer.setVisibility(View.GONE);
	}
	
	protected abstract void setBodyTextFromSGC(@NonNull FeedPostComment feedPostComment);
	
	/**
	 * Puts the listener on the comments counter container rather than on the whole block.
	 * setParams later replaces it with onCommentsClickAction (or null) when the comment has
	 * sub-comments.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.commentsCountContainer.setOnClickListener(listener);
	}
	
	
	
	/**
	 * Alpha last applied to the dimmable views. It starts at 1.0, which is the default alpha of an
	 * Android view, so an enabled first bind skips the alpha pass at the end of setParams.
	 */
	private float lastAlpha = 1.0f;
	@Override
	public void setParams(@NonNull T params) {
		super.setParams(params);
		// Either flag dims the row. For example, a syncing comment gets alpha 0.5 and has its
		// counter and reply containers disabled.
		boolean disabled = params.isGrayedOut || params.isSyncing;
		float alpha = disabled ? DISABLED_VIEWS_ALPHA : 1.0f;
		int brandingColor = AppBranding.getBrandingColorForUIControl(this.context);
		
		// Side line image
		if (params.sideLineVisible) {
			this.sideLineViewTransparent.setVisibility(View.VISIBLE);
			this.sideLineViewSolid.setVisibility(View.VISIBLE);
			this.sideLineViewTransparent.setBackgroundColor(AndroidUtils.colorToAlpha(brandingColor, 0.2f));
			this.sideLineViewSolid.setBackgroundColor(brandingColor);
		} else {
			this.sideLineViewTransparent.setVisibility(View.GONE);
			this.sideLineViewSolid.setVisibility(View.GONE);
		}
		
		FeedPostComment feedPostComment = params.feedPostComment;
		String displayName = params.feedPostComment.getDisplayName();
		
		// Username and user avatar
		AndroidUtils.setBackgroundDrawable(this.userNameAbrevTextView, new CircleDrawable(AndroidUtils.userNameStringToAvatarBGColor(this.context, displayName)));
		// The avatar shows the first character of the trimmed display name, so "  ana" gives "a".
		// A null or blank name leaves the avatar text empty.
		this.userNameAbrevTextView.setText(Utils.isTrimmedStringNullOrEmpty(displayName) ? "" : "" + displayName.trim().charAt(0));
		
		this.userNameFullTextView.setText(displayName);
		
		// Sync/Posted Status
		if (params.isSyncing) {
			// Update sync status for sync
			this.statusTextView.setAlpha(1.0f);
			// The status text stays at alpha 1.0 while syncing even though the rest of the row
			// drops to 0.5. The alpha pass at the end never touches the status views.
			this.statusTextView.setText(R.string.syncing);
			this.statusTextView.setVisibility(View.VISIBLE);
			this.statusIconView.setAllPaintColors(brandingColor);
			AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.statusIconView, R.drawable.ic_post_sync);
			this.statusIconView.setVisibility(View.VISIBLE);
			this.statusIconView.setRotateAnimationOn(true);
		} else if (params.isJustPosted) {
			// Update sync status for success
			this.statusTextView.setAlpha(alpha);
			this.statusTextView.setText(R.string.discussion_posted);
			this.statusTextView.setVisibility(View.VISIBLE);
			this.statusIconView.setAllPaintColors(Color.TRANSPARENT);
			// A reused row (the comment's own while it was syncing) still holds its last icon until
			// the success icon has loaded, so it is cleared first.
			this.statusIconView.setImageBitmap(null);
			AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.statusIconView, R.drawable.ic_post_success);
			this.statusIconView.setVisibility(View.VISIBLE);
			// Stops any rotation left over from an earlier syncing bind of this view.
			this.statusIconView.setRotateAnimationOn(false);
		} else {
			// No status
			this.statusIconView.setVisibility(View.GONE);
			// Clears the image so that a reused view shows no stale sync or success icon while it
			// is hidden.
			this.statusIconView.setImageBitmap(null);
			if (params.summaryViewMode) {
				// Update details for summary
				this.statusTextView.setVisibility(View.GONE);
				
			} else {
				// Update details for feed
				this.statusTextView.setAlpha(alpha);
				this.statusTextView.setVisibility(View.VISIBLE);
				// In feed mode the relative added time appears in the status line. In summary mode
				// it moves to the footer instead.
				this.statusTextView.setText(RETimeFormatter.pastMessageTimeToString(this.context, RETimeFormatter.REDate.fromEpochSeconds(feedPostComment.getAddedTimeEpochSeconds())));
			}
		}
		
		// Body text
		this.setBodyTextFromSGC(feedPostComment);
		
		// Footer
		if (params.summaryViewMode) {
			this.footerAddedTimeTextView.setVisibility(View.VISIBLE);
			// Summary mode shows only the footer time. The counter, reply action and spacer are
			// all hidden.
			this.footerAddedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(this.context, RETimeFormatter.REDate.fromEpochSeconds(feedPostComment.getAddedTimeEpochSeconds())));
			
			this.commentsCountContainer.setVisibility(View.GONE);
			this.countIconView.setVisibility(View.GONE);
			this.replyContainer.setVisibility(View.GONE);
			this.bottomSpacer.setVisibility(View.GONE);
		} else {
			this.footerAddedTimeTextView.setVisibility(View.GONE);
			
			// Comments counter
			if (feedPostComment.getSubCommentsCount() < 0) {
				// We can't show
				this.commentsCountContainer.setVisibility(View.GONE);
				this.replyContainer.setVisibility(View.GONE);
				// A negative count means the count can't be shown. The spacer takes the place of
				// the counter and reply row.
				this.bottomSpacer.setVisibility(View.VISIBLE);
			} else {
				// We can show
				this.commentsCountContainer.setVisibility(View.VISIBLE);
				this.bottomSpacer.setVisibility(View.GONE);
				
				int countColor;
				// With zero sub-comments the container is disabled, the counter text is hidden and
				// the icon is painted light gray. The listener is left as it was.
				if (feedPostComment.getSubCommentsCount() == 0) {
					// We have no comments
					this.commentsCountContainer.setEnabled(false);
					
					this.commentsCounterTextView.setVisibility(View.GONE);
					
					countColor = AndroidUtils.getColor(this.context, R.color.light_gray);
				} else {
					// We have some comments
					this.commentsCountContainer.setEnabled(!disabled);
					
					// While children are being fetched, the container is disabled and has no
					// listener, so it takes no taps. Once fetching ends, it regains
					// onCommentsClickAction and is enabled unless the row is disabled.
					if (params.isFetchingChildren) {
						this.commentsCountContainer.setEnabled(false);
						this.commentsCountContainer.setOnClickListener(null);
					} else {
						this.commentsCountContainer.setEnabled(!disabled);
						this.commentsCountContainer.setOnClickListener(params.onCommentsClickAction);
					}
					
					this.commentsCounterTextView.setVisibility(View.VISIBLE);
					// Branding color marks that the sub-comments are open; otherwise the text is
					// dark gray.
					this.commentsCounterTextView.setTextColor(params.isDisplayingChildren ? brandingColor : AndroidUtils.getColor(this.context, R.color.dark_gray2));
					
					// The count is both the plural quantity and the format argument. For example,
					// 3 selects the plural form for 3 and fills in the number.
					this.commentsCounterTextView.setText(this.context.getResources().getQuantityString(R.plurals.x_comments, feedPostComment.getSubCommentsCount(), feedPostComment.getSubCommentsCount()));
					
					countColor = brandingColor;
				}
				
				// Fetching takes precedence over displaying. It shows the rotating sync icon, the
				// solid threads icon marks open children, and the outline icon marks closed ones.
				if (params.isFetchingChildren) {
					AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.countIconView, R.drawable.ic_post_sync);
					this.countIconView.setRotateAnimationOn(true);
				} else if (params.isDisplayingChildren) {
					this.countIconView.setRotateAnimationOn(false);
					AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.countIconView, R.drawable.ic_threads_solid);
				} else {
					this.countIconView.setRotateAnimationOn(false);
					AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.countIconView, R.drawable.ic_theads_outline);
				}
				
				this.countIconView.setVisibility(View.VISIBLE);
				// countColor is light gray for zero sub-comments and the branding color otherwise.
				this.countIconView.setAllPaintColors(countColor);
				
				this.replyIconView.setAllPaintColors(brandingColor);
				
				// Reply action
				if (params.onReplyClickAction != null) {
					// The reply action appears only when a reply listener is given.
					this.replyContainer.setVisibility(View.VISIBLE);
					this.replyContainer.setOnClickListener(params.onReplyClickAction);
				} else {
					this.replyContainer.setVisibility(View.GONE);
				}
			}
		}
		// Runs in every mode, including when the reply container is hidden, so a later bind never
		// finds it enabled from a stale state.
		this.replyContainer.setEnabled(!disabled);
		
		
		// Alpha is reapplied only when it changes. For example, a comment that was syncing (0.5)
		// and is now synced (1.0) triggers the pass, while two enabled binds in a row skip it. The
		// pass relies on nothing else changing these views' alpha in between.
		if (this.lastAlpha != alpha) {
			this.lastAlpha = alpha;
			
			this.sideLineViewTransparent.setAlpha(alpha);
			this.sideLineViewSolid.setAlpha(alpha);
			this.userNameAbrevTextView.setAlpha(alpha);
			this.userNameFullTextView.setAlpha(alpha);
			this.bodyContainer.setAlpha(alpha);
			this.footerAddedTimeTextView.setAlpha(alpha);
			this.commentsCountContainer.setAlpha(alpha);
			this.replyContainer.setAlpha(alpha);
			this.replyIconView.setAlpha(alpha);
			this.commentsCounterTextView.setAlpha(alpha);
			this.countIconView.setAlpha(alpha);
			this.bottomSpacer.setAlpha(alpha);
		}
	}
	
	
	
	/**
	 * Package-private flags are read directly by setParams. Each setter returns this so that calls
	 * can chain.
	 */
	public static abstract class Params<T extends AbstractUIBSocialGroupComment> extends AbstractUIBSocialPost.Params<T> {
		@NonNull
		public final FeedPostComment feedPostComment;
		
		boolean isDisplayingChildren;
		boolean isFetchingChildren;
		boolean isGrayedOut;
		boolean isJustPosted;
		/**
		 * False unless set; the factory turns it on for sub-comments.
		 */
		boolean sideLineVisible = false;
		boolean isSyncing;
		
		@Nullable
		OLLAOnClickListener onCommentsClickAction;
		@Nullable
		OLLAOnClickListener onReplyClickAction;
		
		
		
		
		/**
		 * The comment is held final, so a different comment needs new params.
		 */
		public Params(@NonNull Context context, @NonNull FeedPostComment feedPostComment) {
			super(context);
			this.feedPostComment = feedPostComment;
		}
		
		
		
		public Params<T> setDisplayingChildren(boolean isDisplayingChildren) {
			this.isDisplayingChildren = isDisplayingChildren;
			return this;
		}
		
		public Params<T> setFetchingChildren(boolean isFetchingChildren) {
			this.isFetchingChildren = isFetchingChildren;
			return this;
		}
		
		public Params<T> setGrayedOut(boolean grayedOut) {
			this.isGrayedOut = grayedOut;
			return this;
		}
		
		public Params<T> setJustPosted(boolean isJustPosted) {
			this.isJustPosted = isJustPosted;
			return this;
		}
		
		/**
		 * Ignores its argument. Clicks go through setOnCommentsClickAction and
		 * setOnReplyClickAction instead.
		 */
		@Override
		@Deprecated
		public Params<T> setOnClickListener(@Nullable OLLAOnClickListener onClickAction) {
			// unused
			return this;
		}
		
		public Params<T> setOnCommentsClickAction(@Nullable OLLAOnClickListener onCommentsClickAction) {
			this.onCommentsClickAction = onCommentsClickAction;
			return this;
		}
		
		public Params<T> setOnReplyClickAction(@Nullable OLLAOnClickListener onReplyClickAction) {
			this.onReplyClickAction = onReplyClickAction;
			return this;
		}
		
		public Params<T> setSideLineVisible(boolean sideLineVisible) {
			this.sideLineVisible = sideLineVisible;
			return this;
		}
		
		public Params<T> setSyncing(boolean isSyncing) {
			this.isSyncing = isSyncing;
			return this;
		}
	}
}
