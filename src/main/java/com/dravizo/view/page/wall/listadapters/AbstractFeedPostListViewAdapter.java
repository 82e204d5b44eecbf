package com.dravizo.view.page.wall.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.WhoLikedSubPage;

import java.util.List;

/**
 * Adapter to display posts list
 * Can be used to display posts or comments (see isCommentAdapter())
 * 
 * 
 * 
 * @param <T>
 *            the post type
 */
public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {

    // all we need here
    protected final OLLController controller;
    final MainView mainView;
    final AbstractPage parentPage;

    // creation time of the adapter, used to delay the highlight animation of
    // the notified post when it would start right after the adapter creation
    private final long adapterCreationTime;

    @Nullable
    private Integer notifiedPostId;

    /**
     * 
     * @param _mainView
     * @param _parentPage
     * @param _container
     * @param _notifiedPostId
     *            info if this is coming from a notification and if so, the
     *            associated post id
     */
    AbstractFeedPostListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _container, Integer _notifiedPostId) {
        super(_mainView.getController().getMainActivity(), _container);

        this.mainView = _mainView;
        this.controller = this.mainView.getController();
        this.parentPage = _parentPage;

        this.notifiedPostId = _notifiedPostId;
        this.adapterCreationTime = System.currentTimeMillis();

        _container.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.very_light_gray));
    }

    @Override
    protected boolean ollHasCustomClickListeners(int position) {
        // click listeners are set on the item views themselves
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values returned by getItemViewType (0 to 3). A
        // lower count lets the list recycle a view into the wrong layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return this.getItemViewType(this.getItem(position));
    }

    /**
     * Types: 0 = post, 1 = post with several images, 2 = comment, 3 = comment with several images.
     * getItemLayoutResId relies on this mapping.
     */
    int getItemViewType(@Nullable T _cwt) {
        if (this.isCommentAdapter()) {
            if (this.hasMultiImages(_cwt)) {
                return 3;
            }
            return 2;
        }
        if (this.hasMultiImages(_cwt)) {
            return 1;
        }
        return 0;
    }

    @Override
    protected int getListRefreshMostRecentItemCount() {
        // Number of most recent items used by the base adapter when it refreshes the list.
        return 50;
    }

    @Override
    protected int getObjectId(T _item) {
        // Feed items are identified by their wall post id.
        return this.getWallPostId(_item);
    }

    @Override
    protected View createView(int _position, T _item, ViewGroup _parent, View _convertView) {
        View rv = _convertView;

        // A recycled view may be the progress row, which has no WallPostViewHolder tag, so it is
        // inflated again instead of reused.
        if (rv == null || rv instanceof ProgressBar) {
            // Layout comes from the item view type, so a recycled view always matches one of the
            // four layouts declared by getViewTypeCount.
            rv = this.controller.getMainActivity().getLayoutInflater().inflate(this.getItemLayoutResId(_position), _parent, false);
            rv.setTag(new WallPostViewHolder(rv));
        }

        WallPostViewHolder holder = (WallPostViewHolder) rv.getTag();
        this.buildViewElement(_item, holder);

        // if we have a post id to highlight due to notification
        if (this.shouldPlayHighlightAnimation(_item)) {
            // start with white
            holder.rootView.setBackgroundColor(Color.WHITE);
            final int brandingColorForUIControl = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
            final int sourceColorRed = Color.red(brandingColorForUIControl);
            final int sourceColorGreen = Color.green(brandingColorForUIControl);
            final int sourceColorBlue = Color.blue(brandingColorForUIControl);

            // animate to white
            Animation animation = new AlphaAnimation(0f, 0f) {
                @SuppressWarnings("synthetic-access")
                @Override
                protected void applyTransformation(float _interpolatedTime, Transformation _t) {

                    // Blends each channel from the branding color toward 255 as time goes from 0
                    // to 1. Example: red 40 at time 0.5 gives 40 + 215 * 0.5 = 147; at time 1
                    // every channel is 255, so the row ends fully white.
                    holder.rootView.setBackgroundColor(Color.argb(255, (int) (sourceColorRed + (255 - sourceColorRed) * _interpolatedTime), (int) (sourceColorGreen + (255 - sourceColorGreen) * _interpolatedTime), (int) (sourceColorBlue + (255 - sourceColorBlue) * _interpolatedTime)));
                }
            };

            // if the adapter was created less than 300 ms ago, delay the
            // animation until then
            long currentTimeMillis = System.currentTimeMillis();
            // The highlight never starts earlier than 300 ms after the adapter was created.
            // Example: created at t=1000, row built at t=1100, so the animation waits 200 ms; a
            // row built at t=1400 or later starts at once.
            if (currentTimeMillis < this.adapterCreationTime + 300) {
                long startOffset = this.adapterCreationTime + 300 - currentTimeMillis;
                // Guards the offset so it is always positive even though the outer check already
                // implies it.
                if (startOffset > 0) {
                    animation.setStartOffset(startOffset);
                }
            }
            animation.setDuration(1200);
            // Without fill-after, the view goes back to the white background set before the
            // animation once it ends.
            animation.setFillAfter(false);
            holder.rootView.startAnimation(animation);
        }
        // clear highlight view if not set for our post
        else {
            // do this in case we recycle the view
            holder.rootView.clearAnimation();
            holder.rootView.setBackgroundColor(Color.WHITE);
        }

        return rv;
    }

    /**
     * Returns true if we should play the highlight animation on this post. We
     * only play it once
     * 
     * @param _item
     * @return
     */
    private boolean shouldPlayHighlightAnimation(T _item) {
        // Clearing the id after the first match means the highlight plays at most once per
        // adapter, even if the same row is rebuilt later.
        if (this.notifiedPostId == null || !this.notifiedPostId.equals(this.getWallPostId(_item))) {
            return false;
        }

        this.notifiedPostId = null;
        return true;
    }

    /**
     * Returns the notifiedPostId index after clear refresh
     * 
     * @return - null if notifiedPostId is null, we did not get the post in the
     *         cwts in this adapter, or an unexpected error occurred
     */
    @Nullable
    Integer getNotifiedPostIndexAfterClearRefresh() {
        // Returns null once the highlight has played, because that clears notifiedPostId; after
        // that, no selection jump takes place.
        if (this.notifiedPostId == null) {
            return null;
        }

        // whenever we do a clear refresh, find the index of the post
        try {
            for (int i = 0; i < this.getCount(); i++) {
                if (this.notifiedPostId.equals(this.getWallPostId(this.getItem(i)))) {
                    return i;
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void hideContentEmptyView() {
        // nothing to hide
    }

    @Override
    protected void setSelectionAfterAdding(int _index, int _numberOfItemsAdded) {
        final Integer notifiedPostIndex = this.getNotifiedPostIndexAfterClearRefresh();
        if (notifiedPostIndex != null) {
            // wait 1 frame so we let the listview set up before
            // setting the selection
            this.listView.post(new Runnable() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    // focus on the post indicated by the notification
                    // offset by the listview header views if any
                    AbstractFeedPostListViewAdapter.this.listView.setSelection(Math.max(0, notifiedPostIndex
                            + AbstractFeedPostListViewAdapter.this.listView.getHeaderViewsCount()));
                }
            });
        }
    }

    /**
     * @param _item
     * @return true if the current user has already liked the object
     */
    protected abstract boolean isCurrentUserLike(T _item);

    /**
     * 
     * @param _item
     * @return true if this item is hidden (flagged) and its content should not
     *         be displayed
     */
    protected abstract boolean isHiddenPost(T _item);

    /**
     * @param _item
     * @return the number of likes for the object
     */
    protected abstract int getLikesCount(T _item);

    /**
     * @param _item
     * @return the number of comments for the object
     */
    protected abstract int getCommentsCount(T _item);

    protected abstract String getMessageText(T _item);

    protected abstract boolean hasImage(T _item);

    protected abstract boolean hasMultiImages(T _item);

    /**
     * 
     * @param _item
     * @return a list of image urls associated to the post. Only use if that post
     *         has images
     */
    protected abstract List<String> getImagesUrl(T _item);

    protected abstract List<String> getImagesThumbUrl(T _item);

    protected abstract String getImageUrl(T _item);

    protected abstract String getImageThumbUrl(T _item);

    /**
     * Return whether this adapter displays comments or posts.
     * 
     * @return
     */
    protected abstract boolean isCommentAdapter();

    /**
     * @param _item
     * @return an Stringable object (String or SpannableString) to be displayed
     *         in the category part
     */
    protected abstract CharSequence getCategoryText(T _item);

    /**
     * @param _item
     * @return the category icon
     */
    @Nullable
    protected abstract AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(T _item);

    /**
     * @param _item
     * @return a CharSequence which can be a String or SpannableString, which
     *         contains the user display name
     */
    protected abstract CharSequence getUserDisplayName(T _item);

    /**
     * @param _item
     * @return the user avatar url
     */
    protected abstract String getUserAvatarUrl(T _item);

    /**
     * @param _item
     * @return the user id
     */
    protected abstract int getUserId(T _item);

    /**
     * Use this method to get the Wall post id
     * 
     * @param _item
     * @return the wall post id
     */
    protected abstract int getWallPostId(T _item);

    /**
     * 
     * @param _item
     * @return the time in epoch seconds when post was added
     */
    protected abstract long getAddedTimeEpochSeconds(@NonNull T _item);

    final int getItemLayoutResId(int _position) {
        int itemViewType = this.getItemViewType(_position);
        if (itemViewType == 0) {
            return R.layout.component_wallpost_d;
        }
        if (itemViewType == 1) {
            return R.layout.component_wallpost_multi_images_d;
        }
        if (itemViewType == 2) {
            return R.layout.component_post_comment_d;
        }
        return R.layout.component_post_comment_multi_images_d;
    }

    /**
     * Perform who liked request (used for the "like details" button)
     * 
     * @param _objectId
     * @param _start
     * @param _count
     * @param _callback
     */
    protected abstract void performWhoLikedRequest(int _objectId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback);

    /**
     * Method called when "comments" action occurs
     * 
     * @param _item
     */
    protected abstract void commentsButtonAction(T _item);

    /**
     * Method called when "like" action occurs
     * 
     * @param _holder
     * @param _item
     */
    protected abstract void likeButtonAction(WallPostViewHolder _holder, T _item);

    /**
     * Method called when "flag inappropriate" action occurs
     * 
     * @param _item
     */
    protected abstract void flagInappropriateAction(T _item);

    /**
     * Method called when "edit post" action occurs
     * 
     * @param _item
     */
    protected abstract void editAction(T _item);

    /**
     * @param _item
     * @return true if the edit option is available
     */
    boolean isEditOptionAvailable(T _item) {
        // Only the author may edit; subclasses can override this to change the rule.
        return this.isUserOwnPost(_item);
    }

    /**
     * Method called when "delete post" action occurs
     * 
     * @param _item
     */
    protected abstract void deleteAction(T _item);

    /**
     * @param _item
     * @return true if the delete option is available
     */
    private boolean isDeleteOptionAvailable(T _item) {
        return this.isUserOwnPost(_item);
    }

    /**
     * @param _item
     * @return true if the flag option is available
     */
    private boolean isFlagOptionAvailable(T _item) {
        return !this.isUserOwnPost(_item);
    }

    /**
     * @param _item
     * @return true if the post was created by current user
     */
    private boolean isUserOwnPost(T _item) {
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        // When no user is logged in, no post counts as the user's own, so only the flag option is
        // offered.
        return currentUser != null && currentUser.id == this.getUserId(_item);
    }

    /**
     * @param _item
     * @return can the current user comment on the item
     */
    protected abstract boolean canPostComments(T _item);

    /**
     * Default build view element method, hidden posts show the flagged hint
     * 
     * @param _cwt
     * @param _holder
     */
    private void buildViewElement(T _cwt, WallPostViewHolder _holder) {
        this.buildViewElement(_cwt, _holder, false);
    }

    /**
     * Builds the view element for an item
     * 
     * @param _cwt
     * @param _holder
     * @param _displayHiddenPost
     *            true to display the content even if the post is hidden
     */
    void buildViewElement(final T _cwt, final WallPostViewHolder _holder, boolean _displayHiddenPost) {
        OLLAOnClickListener clickListener = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
            @SuppressWarnings("synthetic-access")
            @Override
            public void onClickImpl(View button, OLLAUIActionListenerCallback callBack) {
                AbstractFeedPostListViewAdapter.this.commentsButtonAction(_cwt);
                callBack.onUIActionCompleted(AbstractFeedPostListViewAdapter.this.getWallPostId(_cwt));
            }
        };

        final int likesCount = this.getLikesCount(_cwt);
        final int commentsCount = this.getCommentsCount(_cwt);
        // Passing true for _displayHiddenPost shows a flagged post's content; otherwise hidden
        // posts show the flagged hint and never their image.
        final boolean isHidden = !_displayHiddenPost && this.isHiddenPost(_cwt);

        final boolean hasImage = this.hasImage(_cwt) && !isHidden;

        // comments count button / comment posting button
        if (_holder.commentsCountButton != null) {
            _holder.commentsCountButton.setOnClickListener(clickListener);

            // no comment count
            if (commentsCount < 1) {
                _holder.commentsCountButton.setVisibility(View.GONE);
            }
            // we have at least one comment
            else {
                _holder.commentsCountButton.setVisibility(View.VISIBLE);

                // regular text
                String commentsCountText = this.controller.getMainActivity().getResources().getQuantityString(R.plurals.x_comments, commentsCount, commentsCount);
                _holder.commentsCountButton.setText(commentsCountText);
            }
        }

        if (_holder.commentButton != null) {
            _holder.commentButton.setOnClickListener(clickListener);
            if (this.canPostComments(_cwt)) {
                _holder.commentButton.setVisibility(View.VISIBLE);
            }
            else {
                _holder.commentButton.setVisibility(View.GONE);
            }
        }

        // like button
        boolean liked = this.isCurrentUserLike(_cwt);
        this.setLikeButtonText(_cwt, liked, hasImage, likesCount, commentsCount, _holder);

        // message content text
        String messageText = this.getMessageText(_cwt);
        boolean hasMessageText = !Utils.isTrimmedStringNullOrEmpty(messageText);
        if (isHidden) {
            _holder.messageText.setVisibility(View.VISIBLE);
            _holder.messageText.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray));

            // indicate this post has been flagged
            _holder.messageText.setText(R.string.social_wall_message_flagged_hint_text);
        }
        else {
            if (hasMessageText) {
                _holder.messageText.setVisibility(View.VISIBLE);
                _holder.messageText.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.dark_gray3));
                _holder.messageText.setText(messageText);
            }
            else {
                _holder.messageText.setVisibility(View.GONE);
            }
        }

        // message content image
        if (hasImage) {
            _holder.messageImageContainer.setVisibility(View.VISIBLE);

            if (this.hasMultiImages(_cwt)) {
                if (_holder.messageImages != null) {
                    // Tabs are cleared first because a recycled holder may still hold the images
                    // of another post.
                    _holder.messageImages.clearAllTabViews();

                    for (String imageUrl : this.getImagesThumbUrl(_cwt)) {
                        WebImageView imageView = new WebImageView(this.controller.getMainActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setBitmapUrl(imageUrl);
                        imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {

                            @SuppressWarnings("synthetic-access")
                            @Override
                            public void onClickImpl(View button, OLLAUIActionListenerCallback callBack) {

                                // The full-size URL is picked by the pager's current page. This
                                // relies on getImagesUrl and getImagesThumbUrl listing images in
                                // the same order.
                                String imageUrlSelected = AbstractFeedPostListViewAdapter.this.getImagesUrl(_cwt).get(_holder.messageImages.getCurrentPageByIndex());

                                AbstractFeedPostListViewAdapter.this.parentPage.openPage(new FullImageDisplaySubPage(AbstractFeedPostListViewAdapter.this.mainView, imageUrlSelected));
                                callBack.onUIActionCompleted(AbstractFeedPostListViewAdapter.this.getWallPostId(_cwt));
                            }
                        });
                        _holder.messageImages.addTabView(imageView);
                    }
                }
            }
            else {
                if (_holder.messageImage != null) {
                    _holder.messageImage.setBitmapUrl(this.getImageThumbUrl(_cwt));
                }
                _holder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {

                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onClickImpl(View button, OLLAUIActionListenerCallback callBack) {

                        AbstractFeedPostListViewAdapter.this.parentPage.openPage(new FullImageDisplaySubPage(AbstractFeedPostListViewAdapter.this.mainView, AbstractFeedPostListViewAdapter.this.getImageUrl(_cwt)));
                        callBack.onUIActionCompleted(AbstractFeedPostListViewAdapter.this.getWallPostId(_cwt));
                    }
                });
            }
        }
        else {
            _holder.messageImageContainer.setVisibility(View.GONE);
            if (_holder.messageImage != null) {
                // Clearing the URL stops a recycled row from showing the image of a previous post.
                _holder.messageImage.setBitmapUrl(null);
            }
            if (_holder.messageImages != null) {
                _holder.messageImages.clearAllTabViews();
            }
        }
        // separator between message text and message image
        _holder.messageImageTextSeparator.setVisibility(hasMessageText && hasImage ? View.VISIBLE : View.GONE);

        // post time text
        _holder.setPostDateEpochSeconds(this.controller.getMainActivity(), this.getAddedTimeEpochSeconds(_cwt));

        // user name text
        _holder.userNameText.setText(this.getUserDisplayName(_cwt));

        // category icon image url
        if (_holder.categoryIcon != null) {
            AndroidImageLoaderUtils.OLLLoadableImage categoryIcon = this.getCategoryIcon(_cwt);
            if (categoryIcon == null) {
                _holder.categoryIcon.setVisibility(View.GONE);
            }
            else {
                _holder.categoryIcon.setVisibility(View.VISIBLE);
                _holder.categoryIcon.setImage(categoryIcon);
            }
        }

        // category text
        if (_holder.categoryText != null) {
            CharSequence categoryText = this.getCategoryText(_cwt);
            if (categoryText == null) {
                _holder.categoryText.setVisibility(View.GONE);
            }
            else {
                _holder.categoryText.setVisibility(View.VISIBLE);
                _holder.categoryText.setText(categoryText);
            }
        }

        // user profile picture
        // (set to null first to force complete reload even on failure when
        // recycling view
        _holder.userProfilePicture.setBitmapUrl(null);
        _holder.userProfilePicture.setBitmapUrl(this.getUserAvatarUrl(_cwt));
        final int userId = this.getUserId(_cwt);
        // Ids of zero or below disable the profile link, and the listener is removed so a recycled
        // row cannot open another user.
        if (userId > 0) {
            _holder.userProfilePictureAndTextContainer.setEnabled(true);
            _holder.userProfilePictureAndTextContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_USER) {

                @Override
                public void onClickImpl(View _button, OLLAUIActionListenerCallback _callback) {
                    OtherUserSubPage.openOtherUserSubPage(AbstractFeedPostListViewAdapter.this.mainView, userId);
                    _callback.onUIActionCompleted();
                }
            });
        }
        else {
            _holder.userProfilePictureAndTextContainer.setEnabled(false);
            _holder.userProfilePictureAndTextContainer.setOnClickListener(null);
        }

        if (_holder.likeButton != null) {
            // Comment rows have their like button background removed. The getBackground check
            // skips the call when there is already none.
            if (this.isCommentAdapter() && _holder.likeButton.getBackground() != null) {
                AndroidUtils.setBackgroundDrawable(_holder.likeButton, null);
            }

            _holder.likeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_LIKE) {
                @Override
                public void onClickImpl(View _button, OLLAUIActionListenerCallback _callback) {
                    AbstractFeedPostListViewAdapter.this.likeButtonAction(_holder, _cwt);
                    _callback.onUIActionCompleted();
                }
            });
        }

        _holder.moreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_BUTTON) {

            @Override
            public void onClickImpl(View _button, OLLAUIActionListenerCallback _callback) {
                AbstractFeedPostListViewAdapter.this.moreButtonAction(_cwt);
                _callback.onUIActionCompleted();
            }
        });
    }

    /**
     * 
     * @param _item
     * @invariant _item != null
     */
    private void moreButtonAction(final T _item) {
        // Choices are added in order edit, delete, flag. Edit and delete appear only for the
        // current user's own post; flag appears only for other users' posts.
        AndroidUtils.OLLMultiChoiceDialogParams builder = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);

        if (this.isEditOptionAvailable(_item)) {
            builder.addChoice(OLLAAppAction.DIALOG_OPTION_EDIT_POST).setName(R.string.edit_post).setRunnable(new Runnable() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    AbstractFeedPostListViewAdapter.this.editAction(_item);
                }
            });
        }
        if (this.isDeleteOptionAvailable(_item)) {
            // Deleting and flagging both pass through a yes/no confirmation dialog before the
            // action runs.
            builder.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE_POST).setName(R.string.delete).setRunnable(new Runnable() {

                @Override
                @SuppressWarnings("synthetic-access")
                public void run() {
                    // confirmation dialog
                    Runnable yesRunnable = new Runnable() {

                        @Override
                        public void run() {
                            AbstractFeedPostListViewAdapter.this.deleteAction(_item);
                        }
                    };
                    AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(AbstractFeedPostListViewAdapter.this.controller.getMainActivity()).setTitle(R.string.question_confirm_delete_title).setMessage(R.string.question_confirm_delete_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(yesRunnable);

                    AndroidUtils.showOLLDialog(params);
                }
            });
        }
        if (this.isFlagOptionAvailable(_item)) {
            builder.addChoice(OLLAAppAction.DIALOG_OPTION_FLAG_POST).setName(R.string.flag_post).setRunnable(new Runnable() {

                @Override
                @SuppressWarnings("synthetic-access")
                public void run() {

                    // confirmation dialog
                    Runnable yesRunnable = new Runnable() {

                        @Override
                        public void run() {
                            AbstractFeedPostListViewAdapter.this.flagInappropriateAction(_item);
                        }
                    };
                    AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(AbstractFeedPostListViewAdapter.this.controller.getMainActivity()).setTitle(R.string.question_confirm_flag_post_title).setMessage(R.string.question_confirm_flag_post_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(yesRunnable);

                    AndroidUtils.showOLLDialog(params);
                }
            });
        }

        AndroidUtils.showMultiChoiceDialog(builder);
    }

    /**
     * Like count button / like button image filled / text
     * 
     * @param _item
     * @param _liked
     * @param _hasImage
     *            post image?
     * @param _likesCount
     *            number of likes
     * @param _commentsCount
     *            number of comments
     */
    void setLikeButtonText(final T _item, boolean _liked, boolean _hasImage, int _likesCount, int _commentsCount, WallPostViewHolder _holder) {
        int likeButtonIconResId;
        int textColor;
        if (_liked) {
            likeButtonIconResId = this.isCommentAdapter() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
            textColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
        }
        else {
            likeButtonIconResId = this.isCommentAdapter() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
            textColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.dark_gray3);
        }

        if (_holder.likeButtonIcon != null) {
            AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), _holder.likeButtonIcon, likeButtonIconResId);

            // this will override branding customization
            _holder.likeButtonIcon.setPaintColor(textColor);
        }
        if (_holder.likeButtonText != null) {
            _holder.likeButtonText.setTextColor(textColor);
        }

        // need container display?
        int topMarginDip = 8;

        if (_likesCount > 0) {
            _holder.likeCountButton.setVisibility(View.VISIBLE);

            String likeText = this.controller.getMainActivity().getResources().getQuantityString(R.plurals.x_likes, _likesCount, _likesCount);
            _holder.likeCountButtonText.setText(likeText);
            _holder.likeCountButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON) {
                @SuppressWarnings("synthetic-access")
                @Override
                public void onClickImpl(View button, OLLAUIActionListenerCallback callBack) {
                    final int objectId = AbstractFeedPostListViewAdapter.this.getObjectId(_item);
                    // When the current user has liked the post, that user is passed along so the
                    // who-liked page can show them first without asking the server.
                    AbstractFeedPostListViewAdapter.this.likeCountButtonAction(objectId, AbstractFeedPostListViewAdapter.this.isCurrentUserLike(_item) ? AbstractFeedPostListViewAdapter.this.controller.getSessionManager().getCurrentUser() : null);
                    callBack.onUIActionCompleted(objectId);
                }
            });
        }
        else {
            _holder.likeCountButton.setVisibility(View.GONE);
        }

        if (_holder.likeAndCommentCountContainer != null) {
            ViewGroup.LayoutParams params = _holder.likeAndCommentCountContainer.getLayoutParams();
            if (params != null) {

                // what is the height of the like/comment count container
                int likeAndCommentCountContainerHeightDip = _likesCount != 0 || _commentsCount != 0 ? 38 : _hasImage ? 0 : topMarginDip;

                // The height is converted from dip to pixels for the current screen density.
                params.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), likeAndCommentCountContainerHeightDip);
                _holder.likeAndCommentCountContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Like details button action
     * 
     * @param _feedObjectId
     * @param _currentUserLike
     */
    private void likeCountButtonAction(final int _feedObjectId, final User _currentUserLike) {
        this.parentPage.openPage(new WhoLikedSubPage(this.mainView) {

            @SuppressWarnings("synthetic-access")
            @Override
            protected void refreshQuery(final int _start, final int _count, final Callback<List<SimpleUser>> _callback) {
                int serverRequestStart = _start;
                int serverRequestCount = _count;

                // When the current user is inserted locally, the server range shrinks by one slot.
                // Example: start 1, count 20 asks the server for 19 starting at 1. Start 21, count
                // 20 asks for 19 starting at 20, because the local entry shifts every server row
                // by one.
                if (_currentUserLike != null) {
                    if (_start != 1) {
                        serverRequestStart--;
                        serverRequestCount--;
                    }
                    else {
                        serverRequestCount--;
                    }
                }

                AbstractFeedPostListViewAdapter.this.performWhoLikedRequest(_feedObjectId, serverRequestStart, serverRequestCount, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {

                    @Override
                    protected void requestResult(ResourcesListResource<SimpleUser> _value) {
                        // A null result means the request failed, and null is passed on to the
                        // page.
                        if (_value == null) {
                            // request failed
                            _callback.result(null);
                        }
                        else {
                            // The current user is prepended only on the first page, which makes up
                            // for the slot removed from the request.
                            if (_currentUserLike != null && _start == 1) {
                                _value.resourcesList.add(0, new SimpleUser(_currentUserLike.id, _currentUserLike.username, _currentUserLike.avatar_thumb_url));
                            }

                            _callback.result(_value.resourcesList);
                        }
                    }
                });
            }
        });
    }

    static class WallPostViewHolder {
        final private TextView postDateText;

        final TextView userNameText;

        @Nullable
        final View bottomButtonsContainer;
        @Nullable
        final AbstractWebImageView categoryIcon;

        @Nullable
        final TextView categoryText;

        final View likeCountButton;

        final TextView likeCountButtonText;

        // top separator between other posts
        final View topSeparatorView;

        final View rootView;

        @Nullable
        final View likeAndCommentCountContainer;

        @Nullable
        final View commentButton;
        @Nullable
        final TextView commentsCountButton;

        @Nullable
        final View likeButton;
        @Nullable
        final ViewWithFlatScaledBackground likeButtonIcon;
        @Nullable
        final TextView likeButtonText;

        final TextView messageText;
        final View messageImageContainer;
        @Nullable
        final WebImageView messageImage;
        @Nullable
        final OLLViewPagerWrapper messageImages;
        final View messageImageTextSeparator;

        final View moreButton;

        final WebRoundImageView userProfilePicture;
        final View userProfilePictureAndTextContainer;

        WallPostViewHolder(View _view) {
            this.rootView = _view;

            this.topSeparatorView = _view.findViewById(R.id.component_wallpost_top_separator);
            // Views marked @Nullable are absent from some of the four layouts, so every use of
            // them is null-checked.
            this.bottomButtonsContainer = this.rootView.findViewById(R.id.component_wallpost_bottom_buttons_container);
            this.commentButton = _view.findViewById(R.id.component_wallpost_comment_button);
            this.commentsCountButton = (TextView) _view.findViewById(R.id.component_wallpost_comments_count_button);

            this.moreButton = _view.findViewById(R.id.component_wallpost_more_button);

            this.likeButton = _view.findViewById(R.id.component_wallpost_like_button);
            this.likeButtonIcon = (ViewWithFlatScaledBackground) _view.findViewById(R.id.component_wallpost_like_button_icon);
            this.likeButtonText = (TextView) _view.findViewById(R.id.component_wallpost_like_button_text);

            this.likeAndCommentCountContainer = this.rootView.findViewById(R.id.component_wallpost_like_and_comment_count_container);
            this.likeCountButton = _view.findViewById(R.id.component_wallpost_like_count_button);
            this.likeCountButtonText = (TextView) _view.findViewById(R.id.component_wallpost_like_count_button_text);

            this.messageText = (TextView) _view.findViewById(R.id.component_wallpost_message_content_text);
            this.messageImageContainer = _view.findViewById(R.id.component_wallpost_message_image_container);
            this.messageImage = (WebImageView) _view.findViewById(R.id.component_wallpost_message_image);
            this.messageImages = (OLLViewPagerWrapper) _view.findViewById(R.id.component_wallpost_message_images);
            this.messageImageTextSeparator = _view.findViewById(R.id.component_wallpost_message_content_image_text_separator);

            this.postDateText = (TextView) _view.findViewById(R.id.component_wallpost_post_date_text);

            this.userNameText = (TextView) _view.findViewById(R.id.component_wallpost_user_name_text);

            this.categoryIcon = (AbstractWebImageView) _view.findViewById(R.id.component_wallpost_post_category_icon);
            this.categoryText = (TextView) _view.findViewById(R.id.component_wallpost_category_text);

            this.userProfilePicture = (WebRoundImageView) _view.findViewById(R.id.component_wallpost_user_profile_image);
            this.userProfilePictureAndTextContainer = _view.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);

            // image container height matches the screen width
            OLLController controller = OLLController.getController(_view.getContext());
            // The image container is made as tall as the screen is wide, which gives square
            // images. This step is skipped when no controller is found for the view's context.
            if (controller != null) {
                this.messageImageContainer.getLayoutParams().height = AndroidUtils.getScreenWidth(controller.getMainActivity());
            }
        }

        void setPostDateEpochSeconds(@NonNull Context _context, long _postDateEpochSeconds) {
            // Epoch seconds are converted to a relative past-time string for the given context.
            this.postDateText.setText(RETimeFormatter.pastMessageTimeToString(_context, RETimeFormatter.REDate.fromEpochSeconds(_postDateEpochSeconds)));
        }
    }

}
