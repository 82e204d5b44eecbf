/*
 * Shows a wall of posts for one post category, optionally inside a group. The title reads
 * "loading" and a WallThreadsComponent is built first. refreshUIImpl then looks the category up in
 * the school session, and each model change retries until the lookup succeeds. On success the
 * title and list are set and the wait view is hidden. From then on refreshes go straight to the
 * list and model changes are ignored. The settings button opens the group notifications page.
 */
package com.jalladex.view.social.group;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.notifications.GroupNotificationsPage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.wall.threads.WallThreadsComponent;

import java.util.List;

public final class CategoryFeedPage extends SubPage implements ChannelWallCallback {
    
    /**
     * Key used to fetch the SocialPostCategory from the school session on each lookup attempt.
     */
    private final int categoryId;
    @Nullable private final Integer groupId;
    
    private WallThreadsComponent listComponent;
    /**
     * Flips to true once, on the first successful lookup, and is never reset. It selects between
     * the lookup branch and the list refresh in refreshUIImpl, and it silences the model listener.
     */
    private boolean categoryLoaded = false;
    
    public CategoryFeedPage(final MainViewManager mainView, final int categoryId, @Nullable final Integer groupId) {
        super(mainView);
        
        this.categoryId = categoryId;
        this.groupId = groupId;
    }
    
    @Override
    @Nullable
    public Integer getExtraId() {
        return groupId;
    }
    
    @Override
    protected void actionSettingsButton(@NonNull final ClickCallback callback) {
        openPage(new GroupNotificationsPage(mainView));
        // The click callback completes right after the page is opened, without waiting on the new
        // page.
        callback.complete();
    }
    
    @Override
    public Integer getAccTravFirstBodyViewId() {
        return R.id.page_wall_threads_list;
    }
    
    @Override @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.FEED_CATEGORY_FEED;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_wall_category;
    }
    
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    protected void getViewedNotification(final List<Tuple2<NotificationHelper.NotificationType, Integer>> list) {
        // Entries are appended to the caller's list, so anything it already holds is kept.
        list.add(new Tuple2<>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD, -2));
        list.add(new Tuple2<>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
    }
    
    @Override
    public void initComponents(final View view) {
        
        // This placeholder stays until refreshUIImpl finds the category and replaces it with the
        // category name.
        setTitleComponentText(R.string.loading);
        
        listComponent = new WallThreadsComponent(controller, mainView, this, view);
        
        listComponent.setTitlePaddingRightDip(0);
        
        // Until the category is found, each model change reruns refreshUI to retry the lookup.
        // After that, the listener returns at once, so model changes no longer trigger a refresh
        // pass.
        addModelListener(new ModelListener() {
            
            @Override
            public void onModelChanged() {
                if (categoryLoaded) { return; }
                refreshUI();
            }
            
        });
        
        // First attempt: if the category is already in the model, the title and list are set up
        // right away.
        refreshUI();
        
    }
    
    @Override
    public boolean interceptBackButtonAction() {
        // The back press is handed to the list, and its return value says whether the press was
        // consumed.
        return listComponent.handleBackButton();
    }
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable runnable) {
        if (categoryLoaded) {
            // Once loaded, the list refresh takes the runnable and is responsible for running it.
            listComponent.refresh(runnable);
        }
        else { // loading category name
            final SocialPostCategory category = controller.getModel().getSchoolSession().getPostCategory(categoryId);
            // The category is not in the model yet. The runnable still runs so this refresh pass
            // completes, and categoryLoaded stays false so the next model change tries again.
            if (category == null) { runnable.run(); return; }
            categoryLoaded = true;
            
            setTitleComponentText(category.name);
            setWaitViewVisible(false);
            
            // The list loads its category's posts on its own; this pass ends here.
            listComponent.setCategory(category);
            runnable.run();
        }
    }
    
}
