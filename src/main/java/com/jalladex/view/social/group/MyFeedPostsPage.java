/*
 * Shows a wall thread list for the global feed (null group id), with the composer and header
 * turned off. The wall list inside it is marked refresh-only. initComponents builds the component
 * and refreshUI forwards each refresh to it.
 */
package com.jalladex.view.social.group;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.wall.postactions.AbstractCampusWallList;
import com.jalladex.view.wall.threads.EmptyFeedView;
import com.jalladex.view.wall.threads.WallThreadsComponent;

public class MyFeedPostsPage extends GroupFeedPage {
    
    /**
     * Assigned in initComponents and dereferenced by refreshUI, so refreshUI must not run before
     * initComponents.
     */
    private WallThreadsComponent listComponent;
    
    public MyFeedPostsPage(final MainViewManager mainView) {
        super(mainView, null);
    }
    
    @NonNull
    private WallThreadsComponent createListComponent(final View view) {
        // Anonymous subclass that only switches features off; all other behaviour comes from
        // WallThreadsComponent.
        return new WallThreadsComponent(controller, mainView, this, view) {

            @Override
            protected boolean isComposerEnabled() {
                return false;
            }

            @Override
            protected boolean isHeaderEnabled() {
                return false;
            }

            @Override
            protected AbstractCampusWallList createWallList(final EmptyFeedView emptyView, final PullToRefreshListViewContainer content_list_pulltorefreshlistviewcontainer) {
                // MyFeedPostsPage.this is the page, while the bare this is the enclosing
                // WallThreadsComponent subclass. Both are passed so the list can reach the page
                // and its component.
                return new AbstractCampusWallList(MyFeedPostsPage.this.mainView, MyFeedPostsPage.this, this, content_list_pulltorefreshlistviewcontainer, emptyView, null) {
                    
                    @Override
                    protected boolean isRefreshOnly() {
                        return true;
                    }
                    
                };
            }
            
        };
    }
    
    @Override @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_FEED_POSTS;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_my_feed_posts;
    }
    
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.my_feed_posts;
    }
    
    @Override
    public void initComponents(final View view) {
        
        listComponent = createListComponent(view);
        
        refreshUI();
        
    }
    
    @Override
    public void refreshUI() {
        // Overrides refreshUI itself and calls the no-argument refresh, rather than going through
        // refreshUIImpl with a completion runnable.
        listComponent.refresh();
    }
   
}
