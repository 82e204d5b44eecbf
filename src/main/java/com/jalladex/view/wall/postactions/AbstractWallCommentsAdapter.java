package com.jalladex.view.wall.postactions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;

import java.util.Collections;
import java.util.List;

/**
 * Comments of one wall post. The post itself heads the list and is drawn by the adapter of its
 * wall (with isPostDetails set), again each time the comments change. Comments take no comments
 * and no category.
 */
abstract class AbstractWallCommentsAdapter<T extends WallPost, P extends WallPost> extends AbstractWallPostAdapter<T> {
	
	@NonNull private final AbstractWallPostAdapter<P> postAdapter;
	@NonNull final P post;
	@NonNull private final ViewHolder postHolder;
	
	AbstractWallCommentsAdapter(@NonNull MainViewManager host, @NonNull BasePage navigator, @NonNull PullToRefreshListViewContainer container, @NonNull AbstractWallPostAdapter<P> postAdapter, @NonNull P post, @Nullable Integer pendingScrollPostId) {
		super(host, navigator, container, pendingScrollPostId);
		this.postAdapter = postAdapter;
		this.post = post;
		View postView = app.getActivity().getLayoutInflater().inflate(postAdapter.getPostViewType(post) == 1 ? R.layout.component_wallpost_multi_images : R.layout.component_wallpost, listView, false);
		postHolder = new ViewHolder(postView);
		listView.addHeaderView(postView, null, false);
		postAdapter.bindPost(post, postHolder, true);
	}
	
	@Override public void listContentChanged() {
		// a page of comments is handed over on the request's thread: the post's views are bound on the UI thread
		app.getActivity().runOnUiThread(new Runnable() { @Override public void run() { postAdapter.bindPost(post, postHolder, true); } });
	}
	
	@Override protected void onPostSelected(@NonNull T comment) { }
	@Override protected boolean canLike(@NonNull T comment) { return true; }
	@Override protected boolean canComment(@NonNull T comment) { return false; }
	@Override protected int getCommentsCount(T comment) { return 0; }
	@Override @Nullable protected AndroidImageLoaderUtils.OLLLoadableImage getCategoryIcon(@NonNull T comment) { return null; }
	@Override @Nullable protected CharSequence getCategoryName(T comment) { return null; }
	@Override @NonNull protected CommunityMemberType getMemberType(@NonNull T comment) { return CommunityMemberType.USER; }
	@Override protected List<MetadataInformation> getLinkMetadata(T comment) { return Collections.emptyList(); }
	@Override protected boolean shouldShowBadge(T comment) { return false; }
	@Override protected boolean isNestedReply(T comment) { return false; }
	@Override protected boolean isCommentList() { return true; }
}
