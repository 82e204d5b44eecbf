/*
 * Turns a list of wall posts, or of comments on a post, into row views for a pull-to-refresh list.
 * Subclasses supply each post's data, permissions and loaders through abstract methods. This class
 * picks one of four layouts, caches a ViewHolder in each row's tag, and binds text, images, link
 * previews, counts and action buttons on every call to createView. An optional post id given at
 * construction is used once: setSelectionAfterAdding scrolls to that post, and createView fades
 * its row from the theme color to white, then clears the id. Taps open pages through the
 * navigator, and each one runs through an ActionClickListener tagged with an app action.
 */
package com.jalladex.view.wall.postactions;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ActionLongClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.UseAsMemberInfo;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.social.group.WhoLikedPostPage;
import com.jalladex.view.page.community.wall.threads.likes.CommentLikeHandler;
import com.jalladex.view.page.community.wall.threads.likes.PostLikeHandler;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBVLinkPreviewsGroup;
import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;

import java.util.List;

/**
 * T is the concrete post type. A subclass decides through isCommentList whether rows use the post
 * layouts or the comment layouts.
 */
public abstract class AbstractWallPostAdapter<T extends WallPost> extends AbstractFeedArrayAdapter<T> {
	
	/**
	 * This is host.getHost(), kept for the activity, the model and the user controller.
	 */
	public final @NonNull MainController app;
	final @NonNull MainViewManager host;
	final @NonNull BasePage navigator;
	/**
	 * This is the wall-clock time at construction. createView uses it to hold back the highlight
	 * fade until 300 ms after the adapter was built.
	 */
	private final long creationTimeMillis;
	/**
	 * This is null when no highlight is pending. It is set only by the constructor and cleared by
	 * consumePendingHighlight the first time the matching post is bound.
	 */
	private Integer pendingScrollPostId;
	
	AbstractWallPostAdapter(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer postsListViewContainer, @Nullable Integer pendingScrollPostId) {
		// The adapter's context is the activity of the same controller that app holds.
		super(host.getHost().getActivity(), postsListViewContainer);
		this.host = host;
		this.app = host.getHost();
		this.navigator = navigator;
		this.pendingScrollPostId = pendingScrollPostId;
		creationTimeMillis = System.currentTimeMillis();
		// Rows paint themselves white in createView, and the list container behind them gets very
		// light gray.
		postsListViewContainer.setBackgroundColor(ViewUtils.getColor(app.getActivity(), R.color.very_light_gray));
	}
	
	// Event handlers =================================================
	protected abstract void onPostSelected  (@NonNull T post);
	protected abstract void onEditPost      (@NonNull T post);
	protected abstract void onPostDeleted   (@NonNull T post);
	
	// Permissions ====================================================
	protected abstract boolean canLike      (                   @NonNull T post);
	protected abstract boolean canComment   (                   @NonNull T post);
	/**
	 * With these three defaults, canDelete or canFlag is true for every post. So the more button
	 * in bindPost is always shown unless a subclass overrides them.
	 */
	boolean canEdit        (                   @NonNull T post) { return isOwnPost(post);     }
	boolean canDelete      (                   @NonNull T post) { return isOwnPost(post);  }
	boolean canFlag        (                   @NonNull T post) { return !isOwnPost(post);    }
	
	/**
	 * This is an empty hook that subclasses may override.
	 */
	public void listContentChanged() { }
	
	// Abstract getters ===============================================
	protected abstract int                  getPostId              (@NonNull T post);
	protected abstract long                 getPostTimeMillis      (@NonNull T post);
	protected abstract @Nullable AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon         (@NonNull T post);
	protected abstract @Nullable CharSequence getCategoryName         (          T post);
	protected abstract int                  getUserId              (@NonNull T post);
	protected abstract @NonNull CommunityMemberType getMemberType  (@NonNull T post);
	protected abstract boolean              isLiked                (@NonNull T post);
	protected abstract int                  getLikesCount          (          T post);
	protected abstract int                  getCommentsCount       (          T post);
	protected abstract ReadyRichText        getMessageText         (          T post);
	protected abstract boolean              hasMessageImage        (          T post);
	protected abstract boolean              hasMultipleImages      (          T post);
	protected abstract List<MetadataInformation> getLinkMetadata   (          T post);
	protected abstract boolean              shouldShowBadge        (          T post);
	protected abstract boolean              hasMessageContent      (          T post);
	protected abstract CharSequence         getUserName            (          T post);
	protected abstract String               getUserAvatarUrl       (          T post);
	protected abstract String               getImageUrl            (          T post);
	protected abstract String               getImageThumbnailUrl   (          T post);
	protected abstract boolean              isNestedReply          (          T post);
	/**
	 * openLikesPage calls this with the fromIndex and limit it derives from the likes page's page
	 * number. A null result means the load failed.
	 */
	protected abstract void                 loadCommunityMembers   (@NonNull  T post, int fromIndex, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback);
	protected abstract PostLikeHandler      getPostLikeHandler     (@NonNull T post);
	@NonNull
	protected abstract CommentLikeHandler getCommentLikeHandler  (@NonNull T post);
	protected abstract List<String>         getImageUrls           (          T post);
	protected abstract List<String>         getFullScreenImageUrls (          T post);
	
	// Abstract queries ===============================================
	protected abstract boolean isCommentList();
	
	// List adapter ===================================================
	@Override protected int getListRefreshOlderItemCount()          { return 50; }
	@Override protected boolean ollIsEnabled(int position) { return true; }
	
	/**
	 * The post id doubles as the analytics object id for row, link and like-details clicks.
	 */
	@Override protected int getObjectId(T post) { return getPostId(post); }
	
	/**
	 * This returns 0 for a post, 1 for a post with several images, 2 for a comment and 3 for a
	 * comment with several images. A row with one image or none shares the layout of type 0 or 2.
	 * Every value must stay below getViewTypeCount.
	 */
	int getPostViewType(final @Nullable T post) {
		final boolean isComment = isCommentList();
		final boolean hasImages = hasMultipleImages(post);
		
		if (isComment) {
			return hasImages ? 3 : 2;
		} else {
			return hasImages ? 1 : 0;
		}
	}
	
	
	@Override public int getItemViewType(int position) { return getPostViewType(getItem(position)); }
	
	/**
	 * This must equal the number of distinct values getPostViewType can return.
	 */
	@Override public int getViewTypeCount() { return 4; }
	
	/**
	 * The visible positions passed in are ignored. Only a pending highlight moves the list, and
	 * header views are added because adapter positions do not count them.
	 */
	@Override @UiThread protected void setSelectionAfterAdding(int firstVisiblePosition, int lastVisiblePosition) {
		@Nullable Integer pos = findHighlightedPosition();
		if (pos != null) {
			listView.setSelection(Math.max(0, pos + listView.getHeaderViewsCount()));
		}
	}
	
	/**
	 * The handler gets this adapter and toggles the like through it.
	 */
	final void togglePostLike(final @NonNull T post) {
		PostLikeHandler postLikeHandler = getPostLikeHandler(post);
		postLikeHandler.toggleLike(AbstractWallPostAdapter.this);
	}
	
	/**
	 * The like button in bindPost calls this for every list type, posts as well as comments.
	 */
	private void toggleCommentLike(final @NonNull T post) {
		CommentLikeHandler commentLikeHandler = getCommentLikeHandler(post);
		commentLikeHandler.toggleLike(AbstractWallPostAdapter.this);
		
	}
	
	/**
	 * This maps the view type to a layout resource. Any value outside 0 to 2 falls through to the
	 * comment layout with several images.
	 */
	final int getLayoutResId (final int position) {
		final int itemViewType = getItemViewType(position);
		if (itemViewType == 0)
			return R.layout.component_wallpost;
		else if (itemViewType == 1)
			return R.layout.component_wallpost_multi_images;
		else if (itemViewType == 2)
			return R.layout.component_post_comment;
		else
			return R.layout.component_post_comment_multi_images;
	}
	
	/**
	 * This opens the who-liked page. When owner is non-null, that user is put at the head of the
	 * first page and the loaded pages are shifted around that extra slot.
	 */
	private void openLikesPage(final T post, final User owner) {
		navigator.openPage(new WhoLikedPostPage(host) {
			@Override
			protected void loadWhoLiked(int page, int itemsPerPage, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
				// the owner takes one slot of the first page
				final int fromIndex, elementsToLoad;
				// With no owner, page and page size go straight to loadCommunityMembers.
				if (owner == null) {
					fromIndex = page;
					elementsToLoad = itemsPerPage;
				} else {
					// With an owner, each request asks for one item fewer. For example, page 1
					// with 20 items per page gives fromIndex 1 and 19 items, and the owner makes
					// 20.
					fromIndex = page == 1 ? page : page - 1;
					elementsToLoad = itemsPerPage - 1;
				}
				AbstractWallPostAdapter.this.loadCommunityMembers(post, fromIndex, elementsToLoad,
						new ResultCallback<List<CommunityMemberInterface>>() {
							@Override
							public void result(@Nullable List<CommunityMemberInterface> result) {
								// A null result is passed on unchanged, so the page sees the
								// failure and nothing is added.
								if (result == null) {
									callback.result(null);
								} else {
									if (owner != null && page == 1) {
										// The owner goes in at index 0, so the loader must return
										// a mutable list.
										result.add(0, new SimpleUser(owner.id, owner.username, owner.avatar_thumb_url, owner.related_cc_admin_data));
									}
									callback.result(result);
								}
							}
						});
			}
		});
	}
	
	
	@Override protected View createView(int position, final @NonNull T post, ViewGroup parent, View convertView) {
		
		// A recycled view is reused only if it is a real row. A null view or a ProgressBar gets a
		// fresh inflate for this position's type, and its ViewHolder is stored in the tag that the
		// next line reads back.
		if (convertView == null || convertView instanceof ProgressBar) {
			convertView = app.getActivity().getLayoutInflater().inflate(getLayoutResId(position), parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		bindViewHolder(post, holder);
		
		// The highlighted row starts white, and the animation then drives its background from the
		// theme's main color to white.
		if (consumePendingHighlight(post)) {
			holder.rootView.setBackgroundColor(Color.WHITE);
			final int c = ThemeUtils.getMainColor(app.getActivity());
			final int r = Color.red(c);
			final int g = Color.green(c);
			final int b = Color.blue(c);
			// fades the highlight color to white
			final Animation anim = new AlphaAnimation(0, 0) {
				@Override
				protected void applyTransformation(float f, Transformation tn) {
					// Each channel moves linearly from the main color to 255. For example, r = 32
					// at f = 0.5 gives 32 + 223 × 0.5, which is about 143.
					holder.rootView.setBackgroundColor(Color.argb(255, (int) (r + (255 - r) * f), (int) (g + (255 - g) * f), (int) (b + (255 - b) * f)));
				}
			};
			long now = System.currentTimeMillis();
			// The fade starts no earlier than 300 ms after construction. A row bound 100 ms after
			// creation gets a 200 ms start offset, and a row bound later starts at once.
			if (now < creationTimeMillis + 300) {
				long delta = (creationTimeMillis + 300 - now);
				if (delta > 0) {
					anim.setStartOffset(delta);
				}
			}
			anim.setDuration(1200);
			// At f = 1 the last background set is pure white, so the row ends white even though
			// fill-after is off.
			anim.setFillAfter(false);
			holder.rootView.startAnimation(anim);
		} else {
			// A recycled row may still be running a highlight fade from another post. Clearing the
			// animation stops it from overwriting the white set here.
			holder.rootView.clearAnimation();
			holder.rootView.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}
	
	/**
	 * This returns true at most once per pending id, because it clears the id on the first match.
	 * Later rebinds of the same post are not highlighted again.
	 */
	private boolean consumePendingHighlight(@NonNull T post) {
		if (pendingScrollPostId != null && pendingScrollPostId.equals(getPostId(post))) {
			pendingScrollPostId = null;
			return true;
		}
		return false;
	}
	
	private void bindViewHolder(@NonNull T post, ViewHolder holder) {
		bindPost(post, holder, false);
	}
	
	/**
	 * This is a linear scan of the adapter items for the pending id, and it leaves the id in
	 * place. Any Throwable during the scan is printed and turns into null, so no scroll happens.
	 */
	@Nullable Integer findHighlightedPosition() {
		if (pendingScrollPostId != null) {
			try {
				for (int i = 0; i < getCount(); ++i) {
					T post = getItem(i);
					if (pendingScrollPostId.equals(getPostId(post))) {
						return i;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * If the model holds a use-as-member identity, ownership needs both the same member type and
	 * the same member id. Otherwise only a USER-type post whose user id equals the current user's
	 * counts. With no current user, the result is false.
	 */
	final boolean isOwnPost(@NonNull T post) {
		Tuple2<UseAsMemberInfo, List<Channel>> infoPair = app.getModel().getCommunityModel().getUseAsMemberInfo();
		if (infoPair != null) {
			if (getMemberType(post) != infoPair.get1().memberType) return false;
			return infoPair.get1().memberId == getUserId(post);
		} else {
			User user = app.getUserController().getCurrentUser();
			if (user == null) return false;
			if (getMemberType(post) != CommunityMemberType.USER) return false;
			return user.id == getUserId(post);
		}
	}
	
	/**
	 * isPostDetails is true when the post heads its own comments page. Row taps are then off, and
	 * the nested-reply rule is ignored, so that post's image can show.
	 */
	void bindPost(final @NonNull T post, final ViewHolder holder, final boolean isPostDetails) {
		
		// Row, comment-count and comment-button taps all share this listener. It reports the post
		// id to the click callback after selecting the post and hiding the keyboard.
		final ActionClickListener rowClickListener = new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onPostSelected(post);
				ViewUtils.hideKeyboard(app.getActivity(), v);
				callback.completeWithId(getPostId(post));
			}
		};
		
		final int likesCount = getLikesCount(post);
		final int commentsCount = getCommentsCount(post);
		final boolean isNestedComment = !isPostDetails && isNestedReply(post);
		final boolean userHasMessageContent = hasMessageContent(post);
		// The image shows only for a post with content and an image, and never for a nested reply
		// in a list.
		final boolean userMessageImageShouldBeVisible = userHasMessageContent && hasMessageImage(post) && !isNestedComment;
		
		// a tap on the row (its text included) opens the post, as its Comment button does; the post heading its own comments page is already open
		holder.rootView.setOnClickListener(isPostDetails ? null : rowClickListener);
		if (holder.commentsCountButton != null) {
			holder.commentsCountButton.setOnClickListener(rowClickListener);
			final TextView commentsCountButton = holder.commentsCountButton;
			// A count of zero hides the button, so no "0 comments" text is ever shown.
			if (commentsCount < 1) {
				commentsCountButton.setVisibility(View.GONE);
			} else {
				commentsCountButton.setVisibility(View.VISIBLE);
				commentsCountButton.setText(app.getActivity().getResources().getQuantityString(R.plurals.x_comments, commentsCount, commentsCount));
			}
		}
		
		if (holder.likeButton != null) {
			// Only visibility is set here. The like button's click listener is attached further
			// down.
			if (canLike(post)) {
				holder.likeButton.setVisibility(View.VISIBLE);
			} else {
				holder.likeButton.setVisibility(View.GONE);
			}
		}
		if (holder.commentButton != null) {
			holder.commentButton.setOnClickListener(rowClickListener);
			if (canComment(post)) {
				holder.commentButton.setVisibility(View.VISIBLE);
			} else {
				holder.commentButton.setVisibility(View.GONE);
			}
		}
		updateLikeButton(post, isLiked(post), likesCount, commentsCount, holder);
		
		final ReadyRichText readyRichText = getMessageText(post);
		// The text hides only when the post has content but its plain text is blank, such as an
		// image-only post. A post with no content at all still shows the text view.
		final boolean userMessageTextShouldBeVisible = !Utils.isTrimmedStringNullOrEmpty(readyRichText.plain_text) || !userHasMessageContent;
		if (userMessageTextShouldBeVisible) {
			holder.messageText.setVisibility(View.VISIBLE);
			final String spanText = readyRichText.plain_text.trim();
			
			// Long-press copy is offered only when there is non-blank text. Otherwise the listener
			// is cleared, so a recycled row keeps no handler from a previous post.
			if (!Utils.isStringNullOrEmpty(spanText)) {
				holder.messageText.setOnLongClickListener(new ActionLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
					@Override
					public boolean onLongClickImpl(View v, ClickCallback callback) {
						showCopyTextDialog(spanText);
						callback.complete();
						return true;
					}
				});
			} else {
				holder.messageText.setOnLongClickListener(null);
			}
			holder.messageText.setContent(readyRichText);
			holder.messageText.setLinkClickAnalyticsExtraInt(getObjectId(post));
		} else {
			holder.messageText.setVisibility(View.GONE);
		}
		
		if (userMessageImageShouldBeVisible) {
			holder.messageImageContainer.setVisibility(View.VISIBLE);
			
			// The pager pages are rebuilt on every bind. A tap opens the full-screen URL at the
			// pager's current index, so getFullScreenImageUrls must line up by index with
			// getImageUrls.
			if (hasMultipleImages(post)) {
				//Multi images
				if (holder.messageImages != null) {
					holder.messageImages.removeAllPages();
					for (String imageUrl : getImageUrls(post)) {
						WebImageView im = new WebImageView(app.getActivity());
						im.setScaleType(ImageView.ScaleType.CENTER_CROP);
						im.setBitmapUrl(imageUrl);
						im.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback callback) {
								String url = getFullScreenImageUrls(post).get(holder.messageImages.getCurrentPageByIndex());
								navigator.openPage(new FullImageSubPage(host, url));
								callback.completeWithId(getPostId(post));
							}
						});
						
						holder.messageImages.addPage(im);
					}
				}
			} else {
				//Single Image
				if (holder.messageImage != null) {
					// The row shows the thumbnail, and a tap opens getImageUrl full screen.
					holder.messageImage.setBitmapUrl(getImageThumbnailUrl(post));
				}
				holder.messageImageContainer.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						navigator.openPage(new FullImageSubPage(host, getImageUrl(post)));
						callback.completeWithId(getPostId(post));
					}
				});
			}
		} else {
			holder.messageImageContainer.setVisibility(View.GONE);
			// Images and pages are cleared so a recycled row does not show the last post's
			// pictures.
			if (holder.messageImage != null) {
				holder.messageImage.setBitmapUrl(null);
			}
			if (holder.messageImages != null) {
				holder.messageImages.removeAllPages();
			}
		}
		
		if (holder.linkPreviews != null) {
			final List<MetadataInformation> metadata = getLinkMetadata(post);
			// getLinkMetadata must not return null, since isEmpty is called on it directly.
			if (!metadata.isEmpty() && userHasMessageContent /* (never show link if there is no post content) */) {
				UIBLinkPreviewsGroup.Params params = new UIBLinkPreviewsGroup.Params(getContext())
						.setLinksMetadataList(metadata)
						.setLinkClickAnalyticsActionParams(createLinkClickAnalyticsParams(post));
				holder.linkPreviews.setParams(params);
				holder.linkPreviews.setVisibility(View.VISIBLE);
			} else {
				holder.linkPreviews.setVisibility(View.GONE);
			}
		}
		
		// The separator shows only when text and image are both visible.
		holder.messageTextImageSeparator.setVisibility(userMessageTextShouldBeVisible && userMessageImageShouldBeVisible ? View.VISIBLE : View.GONE);
		holder.bindPostDate(app.getActivity(), getPostTimeMillis(post));
		holder.userNameText.setText(getUserName(post));
		
		if (holder.categoryIcon != null) {
			AndroidImageLoaderUtils.OLLLoadableImage imgSource = getCategoryIcon(post);
			if (imgSource == null) {
				holder.categoryIcon.setVisibility(View.GONE);
			} else {
				holder.categoryIcon.setVisibility(View.VISIBLE);
				holder.categoryIcon.setImage(imgSource);
			}
		}
		
		if (holder.categoryText != null) {
			CharSequence catgName = getCategoryName(post);
			if (catgName == null) {
				holder.categoryText.setVisibility(View.GONE);
			} else {
				holder.categoryText.setVisibility(View.VISIBLE);
				holder.categoryText.setText(catgName);
			}
		}
		
		holder.userProfileImage.setBitmapUrl(null);
		holder.userProfileImage.setBitmapUrl(getUserAvatarUrl(post));
		holder.userBadge.setVisibility(shouldShowBadge(post) ? View.VISIBLE : View.GONE);
		final int userId = getUserId(post);
		// Only a positive user id makes the avatar and name area tappable. Otherwise it is
		// disabled, its listener is cleared and it gets a different accessibility hide mode.
		if (userId > 0) {
			holder.userProfileContainer.setEnabled(true);
			holder.userProfileContainer.setOnClickListener(new ActionClickListener(OLLAAppAction.FEED_USER) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					CommunityMemberType member = getMemberType(post);
					CommunityPermissions.openMemberPage(host, member, userId);
					callback.complete();
				}
			});
			AccessibilityUtils.setAccessibilityHideMode(holder.userProfileContainer, AccessibilityUtils.AccessibilityHideMode.AUTO);
		} else {
			holder.userProfileContainer.setEnabled(false);
			holder.userProfileContainer.setOnClickListener(null);
			AccessibilityUtils.setAccessibilityHideMode(holder.userProfileContainer, AccessibilityUtils.AccessibilityHideMode.NO_HIDE_DESCENDANTS);
		}
		
		if (holder.likeButton != null) {
			// In comment lists, the like button's background is removed the first time it is seen
			// non-null.
			if (isCommentList() && holder.likeButton.getBackground() != null) {
				ViewUtils.setBackground(holder.likeButton, null);
			}
			holder.likeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.THREAD_COMMENT_LIKE) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					toggleCommentLike(post);
					callback.complete();
				}
			});
		}
		
		// The more button shows whenever any option applies. The dialog then decides which options
		// appear.
		if (canEdit(post) || canDelete(post) || canFlag(post)) {
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.moreButton.setOnClickListener(new ActionClickListener(OLLAAppAction.MORE_BUTTON) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					showPostOptionsDialog(post);
					callback.complete();
				}
			});
		} else {
			holder.moreButton.setVisibility(View.GONE);
		}
	}
	
	private AnalyticsParams createLinkClickAnalyticsParams(final @NonNull T post) {
		return new AnalyticsParams(getObjectId(post));
	}
	
	private void showPostOptionsDialog(final T post) {
		final ViewUtils.ChoiceDialogBuilder dialogBuilder = new ViewUtils.ChoiceDialogBuilder(app.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		// Edit is added on its own check. Delete and flag exclude each other, and delete wins when
		// both are allowed.
		if (canEdit(post)) {
			dialogBuilder.addOption(OLLAAppAction.DIALOG_OPTION_EDIT_POST).setText(isCommentList() ? R.string.edit_comment_action : R.string.edit_post)
					.setAction(new Runnable() {
						@Override
						public void run() {
							onEditPost(post);
						}
					});
		}
		if (canDelete(post)) {
			ViewUtils.ChoiceOption deleteButton = dialogBuilder.addOption(OLLAAppAction.DIALOG_OPTION_DELETE).setText(R.string.delete)
					.setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED);
			deleteButton.setAction(new DeletePostPrompt(this, post));
		} else if (canFlag(post)) {
			ViewUtils.ChoiceOption flagButton = dialogBuilder.addOption(OLLAAppAction.DIALOG_OPTION_FLAG_POST).setText(R.string.flag_post)
					.setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED);
			flagButton.setAction(new FlagPostPrompt(this, post));
		}
		
		ViewUtils.showChoiceDialog(dialogBuilder);
	}
	
	private void showCopyTextDialog(final @NonNull String text) {
		
		final ViewUtils.ChoiceDialogBuilder dialogBuilder =
				new ViewUtils.ChoiceDialogBuilder(app.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		// The copied text is the trimmed plain text captured in bindPost.
		dialogBuilder.addOption(OLLAAppAction.COPY_TO_CLIPBOARD).setText(R.string.action_copy_text)
				.setStyle(ViewUtils.ButtonStyles.DARK_ROUNDED).setAction(() -> ViewUtils.copyToClipboard(app.getActivity(), text));
		
		ViewUtils.showChoiceDialog(dialogBuilder);
	}
	
	/**
	 * This sets icon, color and count rows from the like state. The icon is smaller in comment
	 * lists, and the color is the theme main color when liked or dark gray when not. commentCount
	 * is used only to hide the shared count container.
	 */
	private void updateLikeButton(T post, boolean isLiked, int likesCount, int commentCount, ViewHolder holder) {
		
		final int likeIconResId;
		final int likeTextColor;
		if (isLiked) {
			likeIconResId = isCommentList() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
			likeTextColor = ThemeUtils.getMainColor(app.getActivity());
		} else {
			likeIconResId = isCommentList() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
			likeTextColor = ViewUtils.getColor(app.getActivity(), R.color.dark_gray3);
		}
		
		if (holder.likeIcon != null) {
			AndroidImageLoaderUtils.loadImageIntoImageView(app.getActivity(), holder.likeIcon, likeIconResId);
			holder.likeIcon.setPaintColor(likeTextColor);
		}
		
		if (holder.likeText != null) {
			holder.likeText.setTextColor(likeTextColor);
		}
		
		// A likes count of zero hides the button. Otherwise the same plural text becomes both its
		// label and its content description.
		if (likesCount > 0) {
			holder.likesCountButton.setVisibility(View.VISIBLE);
			String text = app.getActivity().getResources().getQuantityString(R.plurals.x_likes, likesCount, likesCount);
			AccessibilityUtils.setContentDescription(holder.likesCountButton, text);
			holder.likesCountButton.setText(text);
			holder.likesCountButton.setOnClickListener(new ActionClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					int pos = getObjectId(post);
					if (isLiked(post)) { // the current user is listed first when they liked the post
						openLikesPage(post, app.getUserController().getCurrentUser());
					} else {
						openLikesPage(post, null);
					}
					callback.completeWithId(pos);
				}
			});
		} else {
			holder.likesCountButton.setVisibility(View.GONE);
		}
		
		if (holder.likeAndCommentCountContainer != null) {
			int visibility = View.VISIBLE;
			// The container hides only when both counts are zero.
			if (likesCount == 0 && commentCount == 0) {
				visibility = View.GONE;
			}
			holder.likeAndCommentCountContainer.setVisibility(visibility);
		}
	}
	
	static class ViewHolder {
		final View rootView;
		final View topSeparator;
		
		final @Nullable View commentButton;
		final @Nullable TextView commentsCountButton;
		
		final View moreButton;
		
		final @Nullable View likeButton;
		final @Nullable ViewWithFlatScaledBackground likeIcon;
		final @Nullable TextView likeText;
		final @Nullable View likeAndCommentCountContainer;
		final TextView likesCountButton;
		final RERichTextView messageText;
		final View messageImageContainer;
		
		final @Nullable WebImageView messageImage;
		final @Nullable REViewPagerWrapper messageImages;
		final @Nullable UIBVLinkPreviewsGroup linkPreviews;
		final View messageTextImageSeparator;
		private final TextView postDateText;
		final TextView userNameText;
		final @Nullable AbstractWebImageView categoryIcon;
		final @Nullable TextView categoryText;
		final WebRoundImageView userProfileImage;
		final View userBadge;
		final View userProfileContainer;
		
		ViewHolder(View v) {
			rootView = v;
			topSeparator = v.findViewById(R.id.component_wallpost_top_separator);
			commentButton = v.findViewById(R.id.component_wallpost_comment_button);
			commentsCountButton = v.findViewById(R.id.component_wallpost_comments_count_button);
			
			moreButton = v.findViewById(R.id.component_wallpost_more_button);
			
			likeButton = v.findViewById(R.id.component_wallpost_like_button);
			likeIcon = v.findViewById(R.id.component_wallpost_like_button_icon);
			likeText = v.findViewById(R.id.component_wallpost_like_button_text);
			
			likeAndCommentCountContainer = v.findViewById(R.id.component_wallpost_like_and_comment_count_container);
			
			likesCountButton = v.findViewById(R.id.component_wallpost_likes_count_button);
			messageText = v.findViewById(R.id.component_wallpost_message_content_richtext);
			messageImageContainer = v.findViewById(R.id.component_wallpost_message_image_container);
			
			messageImage = v.findViewById(R.id.component_wallpost_message_image);
			messageImages = v.findViewById(R.id.component_wallpost_message_images);
			linkPreviews = v.findViewById(R.id.component_wallpost_links_preview);
			messageTextImageSeparator = v.findViewById(R.id.component_wallpost_message_content_image_text_separator);
			postDateText = v.findViewById(R.id.component_wallpost_post_date_text);
			userNameText = v.findViewById(R.id.component_wallpost_user_name_text);
			categoryIcon = v.findViewById(R.id.component_wallpost_post_category_icon);
			categoryText = v.findViewById(R.id.component_wallpost_category_text);
			userProfileImage = v.findViewById(R.id.component_wallpost_user_profile_image);
			userBadge = v.findViewById(R.id.component_wallpost_user_profile_image_badge);
			userProfileContainer = v.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
			
			// Content descriptions are set only when a MainController can be found from the view's
			// context.
			if (MainController.fromContext(v.getContext()) != null) {
				AccessibilityUtils.setContentDescription(likeButton, R.string.like);
				AccessibilityUtils.setContentDescription(commentButton, R.string.comment);
				AccessibilityUtils.setContentDescription(userProfileContainer, R.string.accessibility_go_to_the_user_profile);
			}
		}
		
		/**
		 * This formats the value from getPostTimeMillis with RETimeFormatter's past-message time
		 * text.
		 */
		void bindPostDate(@NonNull Context context, long millisTimeDate) {
			postDateText.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(millisTimeDate)));
		}
		
	}
}
