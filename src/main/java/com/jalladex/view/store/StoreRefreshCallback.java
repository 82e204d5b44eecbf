/*
 * Chains the loads that fill StoreHomePage. The store and its service arrive in a Tuple3. Deals or
 * events load next, then articles, and each step starts only when the one before has answered. The
 * social group is loaded last, but only for a store that has one. show then gives a StoreInfoData
 * to the page, which hides the wait view after its refresh, and runs the redraw runnable. A null
 * store instead hides the wait view, closes the page and redraws.
 */
package com.jalladex.view.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.List;

/**
 * Receives the store and its service for StoreHomePage, then loads its featured deals or events,
 * its articles and its social group one after the other, and hands everything to the page. A
 * store that could not be loaded closes the page.
 */
final class StoreRefreshCallback implements ResultCallback2<Tuple3<Store, CampusService, Integer>> {
    
    @NonNull private final StoreHomePage page;
    /**
     * Run after each outcome, whether the page was closed or filled.
     */
    @NonNull private final Runnable redrawUIRunnable;
    
    StoreRefreshCallback(@NonNull StoreHomePage page, @NonNull Runnable redrawUIRunnable) {
        this.page = page;
        this.redrawUIRunnable = redrawUIRunnable;
    }
    
    @Override
    public void result(@NonNull Tuple3<Store, CampusService, Integer> loaded) {
        final Store store = loaded.get1();
        final CampusService service = loaded.get2();
        // A missing store ends the chain: the wait view is hidden and the page closed, without any
        // further loads.
        if (store == null) {
            page.setWaitViewVisible(false);
            page.closeSubPage();
            redrawUIRunnable.run();
            return;
        }
        // Nested so articles start only after deals or events have answered; either list may be
        // null and is passed on as it is.
        page.loadDealsOrEvents(store, new ResultCallback<List<UIBFeaturedItem.Params>>() {
            @Override public void result(@Nullable final List<UIBFeaturedItem.Params> featured) {
                page.loadArticles(store, new ResultCallback<List<UIBFeaturedItem.Params>>() {
                    @Override public void result(@Nullable final List<UIBFeaturedItem.Params> articles) {
                        loadGroupAndShow(store, service, featured, articles);
                    }
                });
            }
        });
    }
    
    private void loadGroupAndShow(@NonNull final Store store, @Nullable final CampusService service,
                                  @Nullable final List<UIBFeaturedItem.Params> featured, @Nullable final List<UIBFeaturedItem.Params> articles) {
        // the page reads a positive item count as "the store has a social group": its group id
        if (store.group_id <= 0) {
            // No group request is made: for example, group_id 0 shows the page with a null group
            // and passes 0 on unchanged.
            show(new StoreInfoData(store, service, store.group_id, null, featured, articles));
            return;
        }
        // The controller is found through the page view's context, so the page's view must exist
        // when this runs.
        MainController controller = MainController.fromContext(page.getView().getContext());
        controller.getAccountController().getSocialGroup(store.group_id, new GetRequestCallBack<SocialGroup>() {
            @Override protected void requestResult(@Nullable SocialGroup group) {
                // A failed group request still shows the page, with a null group.
                show(new StoreInfoData(store, service, store.group_id, group, featured, articles));
            }
        });
    }
    
    private void show(@NonNull StoreInfoData data) {
        // The wait view is hidden from the runnable given to runAndRefresh, while the redraw runs
        // right after that call.
        page.runAndRefresh(data, new Runnable() {
            @Override public void run() { page.setWaitViewVisible(false); }
        });
        redrawUIRunnable.run();
    }
}
