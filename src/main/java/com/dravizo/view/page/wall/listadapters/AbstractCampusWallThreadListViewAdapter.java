/*
 * Fits campus wall threads into the generic feed-post list adapter. Field reads map directly to
 * CampusWallThread fields. Like, edit, delete, refresh and who-liked actions go to the webservice
 * sub-controller or open wall subpages. Category icons and names are resolved through three
 * parallel lookup arrays. Those arrays are built once, in the constructor, from the school's
 * category list.
 */
package com.dravizo.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;

import java.util.List;

public abstract class AbstractCampusWallThreadListViewAdapter extends AbstractFeedPostListViewAdapter<CampusWallThread> {
	
	/**
	 * Parallel arrays sharing one index: category id as a string, category name, and category
	 * icon.
	 */
	private final String tagsValueStrings[];
	private final String tagsStrings[];
	private final AndroidImageLoaderUtils.OLLLoadableImage tagsIcons[];
	
	
	public AbstractCampusWallThreadListViewAdapter (MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _ptr, Integer _numberOfItemsToLoadOnRefresh) {
		super (_mainView, _parentPage, _ptr, _numberOfItemsToLoadOnRefresh);
		
		// Snapshot taken at construction, so category changes made later are not seen by this
		// adapter.
		List<SocialPostCategory> socialPostCategories = this.controller.getModel ().getSchoolInfo ().getCampusFeedPostCategories ();
		this.tagsIcons  = new AndroidImageLoaderUtils.OLLLoadableImage [socialPostCategories.size ()];
		this.tagsStrings = new String [socialPostCategories.size ()];
		this.tagsValueStrings = new String [socialPostCategories.size ()];
		
		for (int i = 0; i < socialPostCategories.size (); i++) {
			SocialPostCategory c = socialPostCategories.get (i);
			this.tagsIcons[i] = AbstractFeedSubPage.getSocialPostCategoryIcon (c);
			this.tagsStrings[i] = c.name;
			// The id is stored as a string so it can be compared with the string form of a post's
			// post_type.
			this.tagsValueStrings[i] = c.id + "";
		}
	}

	

	@Override
	protected boolean canPostComments (CampusWallThread wallPost) {
		return true;
	}

	@Override
	protected void editAction (CampusWallThread wallPost) {
		//go to subpage to edit the message
		this.parentPage.openPage (new CreateCWTSubPage (this.mainView, wallPost));
	}

	@Override
	protected void deleteAction (final CampusWallThread cwt) {
		// The removal changes adapter content, so it runs on the UI thread. The row disappears
		// locally before the delete request is sent, without waiting for its result.
		this.controller.getMainActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				remove (cwt);
				controller.getWebserviceAPISubController ().deleteCampusWallThread (cwt.id);				
			}
		});
	}

	@Override
	protected boolean isHiddenPost (CampusWallThread wallPost) {
		return wallPost.is_hidden;
	}

	@Override
	protected void refreshQuery (final int _itemId) {
		// Fetches one thread by id and hands the result to queryResult, together with the same id.
		this.controller.getWebserviceAPISubController ().getCampusWallThread (_itemId, new GetRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult (CampusWallThread result) {
				queryResult (_itemId, result);
			}
		});
	}

	@Override
	protected void flagInappropriateAction (CampusWallThread wallPost) {
		// Sends a like update with false, but only when user_like is above -1; otherwise nothing
		// is sent.
		if (wallPost.user_like > -1) {
			this.controller.getWebserviceAPISubController ().putCampusWallThreadLike (wallPost.id, false);
		}
	}

	@Override
	protected void performWhoLikedRequest (int wallPostId, int startRow, int numberOfItems, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.controller.getWebserviceAPISubController ().getCampusWallThreadLikes (wallPostId, startRow, numberOfItems, callback);
	}

	
	@Override
	protected boolean isCurrentUserLike (CampusWallThread item) {
		// Only the value 1 counts as liked.
		return item.user_like == 1;
	}

	@Override
	protected boolean isCommentAdapter () {
		return false;
	}

	@Override
	protected void likeButtonAction (WallPostViewHolder holder, CampusWallThread item) {
		// Update post
		int increment = -1;
		if (item.user_like < 1) {
			item.user_like = 1;
			increment = 1;
		} else {
			item.user_like = 0;
		}
		
		item.likes += increment;
		this.setLikeButtonText (item, (item.user_like == 1), this.hasImage (item), item.likes, item.comment_count, holder);
		this.controller.getWebserviceAPISubController ().putCampusWallThreadLike (item.id, (increment == 1 ? true : null));
	}

	@Override
	protected void commentsButtonAction (CampusWallThread item) {
		this.parentPage.openPage (new FeedCommentsSubPage (this.mainView, item));
	}


	@Override
	protected boolean hasImage (CampusWallThread wallPost) {
		return wallPost.has_image;
	}

	@Override
	protected boolean hasMultiImages (CampusWallThread wallPost) {
		return WallImage.hasMultiImages (wallPost.image_list);
	}

	@Override
	protected List<String> getImagesThumbUrl (CampusWallThread wallPost) {
		return WallImage.getImagesThumbUrl (wallPost.image_list);
	}

	@Override
	protected List<String> getImagesUrl (CampusWallThread wallPost) {
		return WallImage.getImagesUrl (wallPost.image_list);
	}

	@Override
	protected String getImageUrl (CampusWallThread wallPost) {
		return WallImage.getImageUrl (wallPost.image_list);
	}

	@Override
	protected String getImageThumbUrl (CampusWallThread wallPost) {
		return WallImage.getImageThumbUrl (wallPost.image_list);
	}

	@Override
	protected int getLikesCount (CampusWallThread wallPost) {
		return wallPost.likes;
	}

	@Override
	protected int getCommentsCount (CampusWallThread wallPost) {
		return wallPost.comment_count;
	}

	@Override
	protected String getMessageText (CampusWallThread wallPost) {
		return wallPost.message;
	}
	
	@Override
	@Nullable
	protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon (CampusWallThread wallPost) {
		// Matches the string form of post_type against the stored id strings. Example: post_type 4
		// becomes "4", which selects the icon stored at the same index. Returns null when no
		// category matches.
		String postType = "" + wallPost.post_type;
		
		for (int i = 0; i < this.tagsValueStrings.length; i++) {
			if (this.tagsValueStrings[i].equals (postType)) {
				return this.tagsIcons[i];
			}
		}
		return null;
	}
	
	@Override
	protected CharSequence getCategoryText (CampusWallThread wallPost) {
		// Same id lookup as getCategoryIcon, returning the category name instead; null when
		// nothing matches.
		String postType = "" + wallPost.post_type;
		
		for (int i = 0; i < this.tagsValueStrings.length; i++) {
			if (this.tagsValueStrings[i].equals (postType)) {
				return this.tagsStrings[i];
			}
		}
		return null;
	}

	@Override
	protected int getUserId (CampusWallThread wallPost) {
		return wallPost.user_id;
	}

	@Override
	protected long getAddedTimeEpochSeconds (@NonNull CampusWallThread wallPost) {
		return wallPost.added_time;
	}

	@Override
	protected CharSequence getUserDisplayName (CampusWallThread wallPost) {
		return wallPost.display_name;
	}

	@Override
	protected String getUserAvatarUrl (CampusWallThread wallPost) {
		return wallPost.avatar_thumb;
	}

	@Override
	protected int getWallPostId (CampusWallThread wallPost) {
		return wallPost.id;
	}

}
