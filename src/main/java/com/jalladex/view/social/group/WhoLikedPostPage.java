/*
 * Base page listing the members who liked a post, with subclasses supplying the data through
 * loadWhoLiked. The recycler adapter requests pages by offset and limit, forwards each request to
 * loadWhoLiked, and passes the result, possibly null, to its load callback. Each member becomes a
 * user row. Tapping a row opens that member's page, and the final refresh starts the first load.
 */
package com.jalladex.view.social.group;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;

import java.util.List;

public abstract class WhoLikedPostPage extends SubPage {
    
    protected WhoLikedPostPage(final MainViewManager mainView) {
        super(mainView);
    }

    /**
     * Implementations answer through the callback with up to count members starting at offset.
     * Whatever they pass, null included, reaches the adapter unchanged.
     */
    protected abstract void loadWhoLiked(final int offset, final int count, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback);
    
    @Override @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.WHO_LIKED_POST_LIST;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_who_liked_post;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.people_who_liked;
    }
    
    @Override
    public void initComponents(final View view) {
        final REPullRecyclerView listView = view.findViewById(R.id.subpage_who_liked_post_listview);
        
        // Items are typed as CommunityMemberInterface and each is rendered with
        // UIBUserRowItem.Params.
        final RecyclerAdapter adapter = new RecyclerAdapter<CommunityMemberInterface>(mainView.getHost().getActivity(), listView, UIBUserRowItem.Params.class) {
            @Override protected void loadPage(final int offset, final int limit, @NonNull final ItemLoadCallback<CommunityMemberInterface> callback) {
                loadWhoLiked(offset, limit, new ResultCallback<List<CommunityMemberInterface>>() {

                    @Override
                    public void result(@Nullable final List<CommunityMemberInterface> whoLiked) {
                        callback.onItemsLoaded(whoLiked);
                    }
                    
                });
            }
            // getId serves as the adapter's object id and is also the id reported when a row is
            // clicked.
            @Override protected int getObjectId(@NonNull final CommunityMemberInterface cmi) {
                return cmi.getId();
            }
            @Override @NonNull protected AbstractUIBParams createItemParams(@NonNull final CommunityMemberInterface cmi) {
                return new UIBUserRowItem.Params(WhoLikedPostPage.this.controller.getActivity()).setUser(cmi);
            }
        };
        listView.setAdapter(adapter);
        
        adapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
            
            @Override
            public void onItemClick(@Nullable final AbstractUIBParams uibParams, @NonNull final ClickCallback callback) {
                // The click delivers row params, so the member is read back from the object
                // associated with them. Without one, nothing opens.
                final CommunityMemberInterface cmi = (CommunityMemberInterface) AbstractUIBParams.getAssociatedObject(uibParams);
                if (cmi == null) { return; }
                CommunityPermissions.openMemberPage(mainView, cmi);
                callback.completeWithId(cmi.getId());
            }
            
        });
        
        // Loading starts only after the adapter and click listener are both in place.
        adapter.refresh();
    }
    
}
