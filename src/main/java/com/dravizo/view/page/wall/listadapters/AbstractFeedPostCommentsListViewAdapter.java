/*
 * Lists the comments of one feed post and appends the parent post as an extra last row once
 * endReached is set. That row is drawn by the parent list's adapter through buildViewElement, then
 * stripped of its buttons, category display and click handling. Subclasses provide the comment
 * data and requests. After the first non-null comment load, the parent adapter is asked to update
 * the parent post by its id. After items are added, the list scrolls either to its end or to a
 * notified comment.
 */
package com.dravizo.view.page.wall.listadapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

/**
 * T : FeedPostComment type
 * V : The parent FeedPost type
 */
public abstract class AbstractFeedPostCommentsListViewAdapter <T extends FeedPostComment, V extends FeedPost> extends AbstractFeedPostListViewAdapter<T> {
	/**
	 * The adapter of the list holding the parent post. It draws the extra last row and is asked to
	 * update the parent post.
	 */
	private final AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter;
	final V parentWallPost;
	
	/**
	 * Cleared after the first non-null result, so the parent post update is requested only once
	 * per adapter.
	 */
	private boolean firstQuery = true;
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _parentPage
	 * @param _ptr
	 * @param _numberOfItemsToLoadOnRefresh
	 */
	AbstractFeedPostCommentsListViewAdapter (MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _ptr, AbstractFeedPostListViewAdapter<V> _wallPostListViewAdapter, V _parentWallPost, Integer _numberOfItemsToLoadOnRefresh) {
		super (_mainView, _parentPage, _ptr, _numberOfItemsToLoadOnRefresh);
		this.wallPostListViewAdapter = _wallPostListViewAdapter;
		this.parentWallPost = _parentWallPost;
	}

	@Override
	protected boolean isEditOptionAvailable (T comment) {
		return false;
	}
	
	
	@Override
	public final int getCount () {
		// Example: 10 comments with endReached set gives 11 rows, and position 10 is the parent
		// post.
		if (this.endReached) {
			return super.getCount () + 1;//we will add an element at the end to display the parent wall post
		}
		return super.getCount ();
	}
	
	@Override
	public int getItemViewType (int position) {
		//we want to override the item view type of the last element if it is the displayed parent wall post 
		if (this.endReached) {
			if (this.getCount () - 1 == position) {
				// The parent row takes the view type the parent adapter would give it. A recycled
				// view of that type may then be either that row or a comment row.
				return this.wallPostListViewAdapter.getItemViewType (this.parentWallPost);//return the item type according to the parent wall post's type
			}
		}
		return super.getItemViewType (position);
	}
	
	

	@NonNull
	@Override
	public final View ollGetView (int position, View convertView, ViewGroup parent) {
		
		//check if this is the position of the wall post parent view
		if (this.endReached) {
			if (this.getCount () - 1 == position) {//it is
				
				// The parent row is always inflated fresh and convertView is ignored, so its
				// hidden controls never leak into a comment row through it.
				View v = this.controller.getMainActivity ().getLayoutInflater ().inflate (this.getItemLayoutResId (position), parent, false);
				
				WallPostViewHolder viewHolder = new WallPostViewHolder (v);
				v.setTag (viewHolder);
				
				this.wallPostListViewAdapter.buildViewElement (this.parentWallPost, viewHolder, true);
				
				viewHolder.topSeparatorView.setVisibility (View.GONE);
				
				viewHolder.rootView.setBackgroundColor (Color.WHITE);
				viewHolder.rootView.setOnClickListener (null);
				
				viewHolder.likeButton.setVisibility (View.GONE);
				viewHolder.moreButton.setVisibility (View.GONE);
				viewHolder.commentButton.setVisibility (View.GONE);
				viewHolder.categoryIcon.setVisibility (View.GONE);
				viewHolder.categoryText.setVisibility (View.GONE);
				viewHolder.bottomButtonsContainer.setVisibility (View.GONE);
				
				viewHolder.commentsCountButton.setEnabled (false);
				
				return v;
			}
		}
		
		// A recycled view of the parent row's type can still have the like and more buttons
		// hidden, so they are made visible again before the superclass fills the row.
		if (convertView != null) {
			WallPostViewHolder viewHolder = (WallPostViewHolder)convertView.getTag ();
			viewHolder.likeButton.setVisibility (View.VISIBLE);
			viewHolder.moreButton.setVisibility (View.VISIBLE);
		}
		
		return super.ollGetView (position, convertView, parent);
	}
	

	@Override
	protected abstract boolean isCurrentUserLike (T item);

	@Override
	protected boolean isCommentAdapter () {
		return true;
	}

	@Override
	protected abstract void likeButtonAction (WallPostViewHolder holder, T item);

	@Override
	protected final void commentsButtonAction (T item) {
		//nothing to do for comments
	}

	@Override
	protected abstract boolean canPostComments (T item);


	@Override
	protected void editAction (T item) {
		OLLLogsManager.logPrintln (OLLLogsManager.LogCategory.MISC, "TODO " + item);
	}

	@Override
	protected abstract void deleteAction (T item);

	@Override
	protected abstract void flagInappropriateAction (T item);

	@Override
	protected abstract int getCommentsCount (T item);

	@Override
	protected abstract String getImageUrl (T item);

	@Override
	protected abstract int getLikesCount (T item);

	@Override
	protected abstract String getMessageText (T item);

	@Override
	protected abstract String getUserAvatarUrl (T item);

	@Override
	protected abstract CharSequence getUserDisplayName (T item);

	@Override
	protected abstract int getUserId (T item);

	@Override
	protected abstract int getWallPostId (T item);

	@Override
	protected abstract boolean hasImage (T item);

	@Override
	protected abstract boolean hasMultiImages (T item);

	@Override
	protected abstract void performWhoLikedRequest (int wallPostId, int startRow, int numberOfItems, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback);

	@Override
	protected final void refreshQuery (final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// Wraps the subclass callback so queryResult always runs first. A null result leaves
		// firstQuery set, so the parent update is retried after the next successful load.
		this.refreshQuery (_start, _end, _preRunnable, _postRunnable, new Callback<List<T>> () {
			@Override
			public void result (@Nullable List<T> internalResult) {
				queryResult (_start, _end, _preRunnable, _postRunnable, internalResult);
				
				if (firstQuery && internalResult != null) {
					firstQuery = false;
					wallPostListViewAdapter.updateItemWithId (wallPostListViewAdapter.getWallPostId (parentWallPost));
				}
			}
		});
	}


	protected abstract void refreshQuery (int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, Callback<List<T>> callback);

	@Override
	protected int getListRefreshOlderItemCount () {
		// Each request for older items asks for 100 comments.
		return 100;
	}


	@Override
	protected final void setSelectionAfterAdding (int start, int end) {
		
		// A null value means no comment was notified, so the list scrolls to its end.
		final Integer p = this.getNotifiedPostIndexAfterClearRefresh ();
		
		if (p == null) {
			//select the end of the list
			this.listView.post (new Runnable () {
				@Override
				public void run () {
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection (Math.max (0, AbstractFeedPostCommentsListViewAdapter.this.listView.getCount () - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount ()));
				}
			});
		} else {
			//scroll to notified post
			this.listView.post (new Runnable () {
				@Override
				public void run () {
					// The notified index counts from the end of the list. Example: 12 rows, p 3
					// and 1 header select position 8.
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection (AbstractFeedPostCommentsListViewAdapter.this.listView.getCount () - p.intValue () - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount ());
				}
			});
		}
	}

	/**
	 * always adds an element at the end to display the parent wall post
	 */
	@Override
	protected final int getListWaitViewPosition () {
		return -1;
	}
	
	/**
	 * Position after a clear refresh: the parent wall post element at the end.
	 */
	@Override
	protected final Integer getPositionAfterClearRefresh () {
		//Return position to make sure parent CWT view element is in view
		return this.getCount () - 1;
	}
	
}
