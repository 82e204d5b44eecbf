/*
 * A paged, searchable list of stores, with a header row for the current user when one is logged
 * in. Tapping a store shows the wait view and fetches the channels where that store is a member.
 * When they arrive, the store's member info and channels are stored as the community model's
 * use-as selection, and the page closes. Tapping the user row stores a null selection instead.
 * Typing a search filter hides the user row.
 */
package com.jalladex.view.social.group;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.UseAsMemberInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.list.PagedListPage;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public class UseAsStorePage extends PagedListPage<Store> {
    
    /**
     * Stays null when no user was logged in at init, and loadItems checks for that before touching
     * it.
     */
    @Nullable private View userRowView;
    
    public UseAsStorePage(@NonNull final MainViewManager mainView) {
        super(mainView);
    }
    
    private void selectStore(@Nullable final Store store) {
        // With no store there is nothing to fetch, so the selection is cleared and the page closes
        // at once.
        if (store == null) { finishSelection(null, null); return; }
        
        // The wait view stays up until the page closes. If the fetch returns null, it is hidden
        // again and the page stays open with the selection unchanged.
        setWaitViewVisible(true);
        // Type and id are enough for the query. The fuller member info with logo and name is built
        // in finishSelection.
        controller.getAccountController().getChannelsAsMember(new UseAsMemberInfo(CommunityMemberType.STORE, store.id), new ResultCallback<List<Channel>>() {

            @Override
            public void result(@Nullable final List<Channel> channels) {
                if (channels == null) { setWaitViewVisible(false); return; }
                finishSelection(store, channels);
            }
            
        });
    }
    
    private void finishSelection(@Nullable final Store store, @Nullable final List<Channel> channels) {
        // The channel result arrives asynchronously and may come after the page was closed. In
        // that case neither the model is written nor a close is attempted.
        if (killed) { return; }
        
        final Tuple2<UseAsMemberInfo, List<Channel>> selection;
        // If either part is missing, the stored selection becomes null, which clears any earlier
        // choice.
        if (store == null || channels == null) {
            selection = null;
        }
        else {
            final UseAsMemberInfo memberInfo = new UseAsMemberInfo(CommunityMemberType.STORE, store.id, store.logo_url, store.name);
            selection = new Tuple2<>(memberInfo, channels);
        }
        // The choice is passed on only by storing it in the community model before closing.
        controller.getModel().getCommunityModel().setUseAsSelection(selection);
        
        closeSubPageAsAutomaticAction();
    }
    
    @Override @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.COMMUNITY_USE_AS_SELECTION;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.use_as_title;
    }
    
    @Override
    public void initComponents(final View view) {
        // Base list setup runs first, and the header row and item listener are added on top of it.
        super.initComponents(view);
        
        final User user = controller.getUserController().getCurrentUser();
        if (user != null) {
            // The cast restores the row params type after the chained setters.
            final UIBImageRowItem userBlock = UIBlocksContainer.createUIBlock(controller.getActivity(), (UIBImageRowItem.Params) new UIBImageRowItem.Params(controller.getActivity())
                    .setImage(new OLLLoadableImage(user.avatar_thumb_url))
                    .setHasCircularImage(true)
                    .setTitle(user.username)
                    .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                        @Override public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
                            // Choosing one's own row goes through the null-store path, which
                            // clears the selection.
                            selectStore(null);
                            callback.complete();
                        }
                    })
            );
            userRowView = userBlock.getInflatedView();
            addHeaderView(userRowView);
        }
        
        setOnItemClickListener(new ItemClickListener<Store>() {
            
            @Override
            public void onItemClick(@Nullable final Store store, @NonNull final ClickCallback callback) {
                selectStore(store);
                // The click callback gets the store id, or null when the row had no store.
                callback.completeWithId(store == null ? null : store.id);
            }
            
        });
        
    }
    
    @Override
    protected void loadItems(final int offset, final int limit, @NonNull final String filter, @NonNull final ItemLoadCallback<Store> callback) {
        
        // The visibility change is posted through runOnUiThread, so it happens on the UI thread
        // whichever thread calls loadItems.
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // No header row exists when no user was logged in.
                if (userRowView == null) { return; }
                // the user's own row is only offered while no filter is typed
                userRowView.setVisibility(Utils.isStringNullOrEmpty(filter) ? View.VISIBLE : View.GONE);
            }
            
        });
        
        // Offset, limit and filter go straight to the server request, and a null result is
        // forwarded to the callback unchanged.
        controller.getAccountController().getUseAsStores(offset, limit, filter, new GetRequestCallBack<ResourcesListResource<Store>>() {

            @Override
            protected void requestResult(@Nullable final ResourcesListResource<Store> resourceList) {
                callback.onItemsLoaded(resourceList);
            }
            
        });
    }
    
    @Override
    protected boolean isSearchEnabled() {
        return true;
    }
    
    /**
     * The item mappers show each store by name, description and logo, and use its id as the item
     * identity.
     */
    @Override
    protected String getItemDescription(@NonNull final Store store) {
        return store.description;
    }

    @Override
    protected int getItemId(@NonNull final Store store) {
        return store.id;
    }

    @Override
    protected OLLLoadableImage getItemImage(@NonNull final Store store) {
        return new OLLLoadableImage(store.logo_url);
    }

    @Override
    protected String getItemTitle(@NonNull final Store store) {
        return store.name;
    }
    
}
