/*
 * Shows the campus announcements list, loaded through the account controller into a paging
 * recycler adapter, with a rating-prompt row built on the device mixed in. Only the first page's
 * result is used. That result marks the rating prompt read, records the first announcement's sent
 * time as last seen, and goes through insertRatingPrompt before it reaches the adapter. The prompt
 * row is a StoreAnnouncement built from JSON with id -1, and createItemParams checks that id to
 * attach the rating click action. The page refreshes when it is added, on model content changes,
 * and on model notifications of type 301.
 */
package com.jalladex.view.notificationcenter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import app.core.model.rating.RatingPromptState;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBStoreAnnouncement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.WhiteLabelConfig;

public class CampusAnnouncementsPage extends SubPage {
    
    /**
     * Assigned in initComponents, and refreshUI calls it directly, so initComponents must run
     * before any refresh.
     */
    private RecyclerAdapter adapter;
    
    public CampusAnnouncementsPage(MainViewManager mainView) {
        super(mainView);
    }
    
    //////////////////////////////////////////////
    // BUSINESS LOGIC
    //////////////////////////////////////////////
    
    // Inserts the rating prompt once, before the first announcement sent earlier than the prompt time,
    // or last when none is.
    @Nullable
    private List<StoreAnnouncement> insertRatingPrompt(@Nullable ResourcesListResource<StoreAnnouncement> _storeAnnouncementsResult) {
        // A null result is passed on as null, and the loader hands that unchanged to the adapter
        // callback.
        if (_storeAnnouncementsResult == null) return null;
    
        RatingPromptState ratingPromptState = controller.getModel().getRatingPromptModel().getPendingPrompt();
        
        ArrayList<StoreAnnouncement> announcementsWithPrompt = new ArrayList<>();
        
        // Assumes resourcesList is ordered newest first. Example: sent times 300, 200 and 100 with
        // prompt time 250 give 300, prompt, 200, 100. A prompt time of 50 matches none of them, so
        // the prompt is appended after 100 by the step below.
        for (StoreAnnouncement announcement : _storeAnnouncementsResult.resourcesList) {
            // Once ratingPromptState is nulled below, this test never passes again, so at most one
            // prompt is inserted.
            if (ratingPromptState != null && announcement.sent_time < ratingPromptState.time) {
                // If building the prompt fails, the error is printed and the prompt is skipped.
                // The state is still cleared below, so no later position gets the prompt either.
                try {
                    announcementsWithPrompt.add(createRatingPrompt(ratingPromptState));
                } catch (Throwable _t) {
                    _t.printStackTrace();
                }
                
                ratingPromptState = null;
            }
            
            announcementsWithPrompt.add(announcement);
        }
        
        // No announcement is older than the prompt (or there is none): newest first, it goes last.
        if (ratingPromptState != null) {
            try {
                announcementsWithPrompt.add(createRatingPrompt(ratingPromptState));
            } catch (Throwable _t) {
                _t.printStackTrace();
            }
        }
        
        return announcementsWithPrompt;
    }
    
    /**
     * Builds a synthetic announcement from JSON that uses the resource's field names. Its id is
     * -1, which marks it as the prompt row, its store name is the app label and its logo a local
     * drawable. Its sent_time is the prompt time, so it sits among the announcements by time.
     * JSONObject.put can throw JSONException, which both callers catch.
     */
    private StoreAnnouncement createRatingPrompt(RatingPromptState ratingPromptState) throws JSONException {
        final String appName   = WhiteLabelConfig.getAppLabel(controller.getMainActivity());
        final String message   = controller.getMainActivity().getString(R.string.app_rating_prompt_initial_message, appName);
    
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("id"                 , -1);
        jsonObject.put("store_id"           , 0);
        jsonObject.put("store_name"         , appName);
        jsonObject.put("store_logo_url"     , AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_rating_prompt));
        jsonObject.put("subject"            , "");
        jsonObject.put("message"            , message);
        jsonObject.put("sent_time"          , ratingPromptState.time);
        jsonObject.put("priority"           , 0);

        return new StoreAnnouncement(jsonObject);
    }
    
    //////////////////////////////////////////////
    // INTERFACE METHODS
    //////////////////////////////////////////////
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_ANNOUNCEMENT_LIST;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_announcements;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.announcements;
    }
    
    @Override
    protected void getViewedNotification(List<Tuple2<NotificationHelper.NotificationType, Integer>> _toList) {
        _toList.add(new Tuple2<>(NotificationHelper.NotificationType.STORE_ANNOUNCEMENT, -2));
    }
    
    @Override
    public void initComponents(View subpageView) {
        REPullRecyclerView recyclerView = subpageView.findViewById(R.id.subpage_campus_announcements_list);
        recyclerView.setAdapter(adapter = new RecyclerAdapter<StoreAnnouncement>(controller.getMainActivity(), recyclerView, UIBStoreAnnouncement.Params.class) {
            
            @Override
            protected int getPageSize() {
                // Each request asks for up to 200 announcements, and since only page 1 is kept,
                // this bounds the list apart from the prompt row.
                return 200;
            }
            
            @Override
            protected void loadPage(int _page, int _pageSize, @NonNull final ItemLoadCallback<StoreAnnouncement> _callback) {
                final int page = _page;
                
                controller.getAccountController().getStoreAnnouncements(_page, _pageSize, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<StoreAnnouncement> _storeAnnouncementsResult) {
                        // Any page after the first reports an empty list whatever the server
                        // returned, so the list ends after page 1.
                        if (page != 1) {
                            _callback.onItemsLoaded(new ArrayList<StoreAnnouncement>());
                            return;
                        }
    
                        // Runs for every first-page result, including a null one.
                        controller.getModel().getRatingPromptModel().markPromptRead();
    
                        // Element 0's sent_time is recorded as last seen; a null or empty result
                        // leaves the tracker unchanged.
                        if (_storeAnnouncementsResult != null && !_storeAnnouncementsResult.resourcesList.isEmpty()) {
                            controller.getAnnouncementTracker().setLastSeenAnnouncementTime(_storeAnnouncementsResult.resourcesList.get(0).sent_time);
                        }
                        
                        _callback.onItemsLoaded(insertRatingPrompt(_storeAnnouncementsResult));
                    }
                });
            }
    
            @Override
            protected int getObjectId(@NonNull StoreAnnouncement _storeAnnouncement) {
                return _storeAnnouncement.id;
            }
            
            @Override
            @Nullable
            protected AbstractUIBParams createItemParams(@NonNull StoreAnnouncement _storeAnnouncement) {
                // Only the prompt row with id -1 gets a click action, which asks the analytics
                // tracker to prompt for a rating; real announcements get a null listener.
                final ActionClickListener onClickListener = (_storeAnnouncement.id != -1)
                        ? null
                        : new ActionClickListener(OLLAAppAction.APP_RATING_INITIAL_PROMPT) {
                                    @Override
                                    public void onClickImpl(View view, @NonNull ClickCallback finished) {
                                        controller.getAnalyticsTracker().promptForRating();
                                        finished.complete();
                                    }
                                };
    
                return new UIBStoreAnnouncement.Params(controller.getMainActivity())
                        .setStoreAnnouncement(_storeAnnouncement)
                        .setOnClickListener(onClickListener);
            }
        });
        
        // Model notifications of type 301 reload the list and return true unless extraObjId equals
        // 0. Every other type returns false without refreshing.
        addModelListener(new ModelListener() {
            @Override
            public boolean onNotification(NotificationData _notifData) {
                if (_notifData.type == 301) {
                    refreshUI();
                    return ! Utils.isObjectsEqual(_notifData.extraObjId, 0);
                }
                
                return false;
            }
        });
    }
    
    @Override
    public void refreshUI() {
        super.refreshUI();
        
        adapter.refresh();
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        
        // Refreshes on model content changes, and once right away so the list loads when the page
        // appears.
        addModelListener(new ModelListener() {
            @Override
            public void onContentChanged() {
                refreshUI();
            }
        });
        
        refreshUI();
    }
}
