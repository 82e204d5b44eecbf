/*
 * Shows the user's notifications from the notification center in a pull-to-refresh list, with a
 * filter drawer, a map from type to category for row rendering, and a floating mark-all-read
 * button. A pull sets refreshRequested, so refreshUIImpl has the notification center refresh
 * before reloading; other refreshes reuse the center's current list. Either way the reload runs on
 * the UI thread: the adapter re-reads rows through getNotifications, where the drawer reports
 * whether a filter is active, and categoriesByType is rebuilt from the notifications model. The
 * button shows only when the list is at its top, nothing is filtered and something is unread. Two
 * static helpers give a type's label and route a row click without needing a page instance.
 */
package com.jalladex.view.notificationcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oohlalamobiledsu.R;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.core.model.listener.ModelListener;
import app.action.MainController;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.uicomponents.ListScrollListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.NotificationCenter;
import com.jalladex.controller.service.NotificationHelper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.notifications.GroupNotificationsPage;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.uicomponents.uiblock.UIBUserNotification;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenterPage extends RootPage {
    
    /**
     * Created first in initComponents, because the adapter's refreshQuery reaches it through
     * getNotifications.
     */
    private NotificationCenterDrawer filterBar;
    private PullToRefreshListViewContainer listContainer;
    private AbstractFeedArrayAdapter<UserNotification> listAdapter;
    private FloatingActionButton markAllReadButton;
    
    /**
     * Maps each notification type to its category. Rows receive this same map instance, so
     * reloadCategories refills it in place and then redraws.
     */
    @NonNull
    private final Map<Integer, UserNotificationCategory> categoriesByType = new HashMap<>();
    @NonNull
    final List<UserNotificationCategory> categories = new ArrayList<>();
    
    /**
     * Set by getNotifications from the drawer's answer and read when deciding button visibility,
     * so it reflects the last time rows were loaded.
     */
    private boolean isFiltered = false;
    /**
     * Set only by a pull gesture and cleared in the refreshWith callback, so only pulls make the
     * notification center refresh.
     */
    private boolean refreshRequested = false;
    
    public NotificationCenterPage(MainViewManager mainView) {
        super(mainView);
    }
    
    //////////////////////////////////////////////
    // BUSINESS LOGIC
    //////////////////////////////////////////////
    
    @UiThread
    private void updateMarkAllButtonVisibility() {
        final ListView list = listContainer.getListView();
        
        // The list counts as at its top when its first child's top edge is 0 and that child is
        // position 0. A list with no children also counts as at the top.
        final boolean isListOnTop;
        if (list.getChildCount() > 0) {
            final int top   = list.getChildAt(0).getTop();
            final int index = list.getFirstVisiblePosition();
            
            isListOnTop = (top == 0 && index == 0);
        } else {
            isListOnTop = true;
        }
        
        final boolean isVisible;
        if (! isListOnTop) {
            isVisible = false;
        } else {
            // Emptiness and unread count come from the center's full list, not the filtered rows,
            // and any active filter hides the button.
            final NotificationCenter notificationCenter = controller.getNotificationCenter();
            isVisible = !notificationCenter.getNotifications().isEmpty()
                    && notificationCenter.getUnreadCount() > 0
                    && !isFiltered;
        }
    
        ViewUtils.setViewVisibility(markAllReadButton, isVisible ? View.VISIBLE : View.GONE);
    }
    
    private List<UserNotification> getNotifications() {
        List<UserNotification> filteredNotifications = new ArrayList<>();
        List<UserNotification> notifications = controller.getNotificationCenter().getNotifications();
        // The drawer receives the center's list and returns whether a filter is applied; the rows
        // are then copied into a new list for the adapter.
        isFiltered = filterBar.updateNotifications(notifications);
        if (! notifications.isEmpty()) filteredNotifications.addAll(notifications);
    
        return filteredNotifications;
    }
    
    @Nullable
    public static String getNotificationTypeText(@NonNull Context context, @Nullable UserNotification notification) {
        // A null notification, or a type outside knownTypes, gets the unknown label. A known type
        // that matches no branch below returns null.
        if ((notification == null) || ! NotificationData.knownTypes.contains(notification.notification_type)) {
            return context.getString(R.string.notification_type_unknown);
        }
        
        int resId;
        // channelTypes is tested before the numeric codes, so it wins for any code it contains.
        // Codes 1 to 4 and 5 to 8 map to the same four wall-post labels; for example, type 6 gives
        // the wall post comment label, like type 2.
        if (NotificationData.channelTypes.contains(notification.notification_type)) {
            resId = R.string.notification_type_academic;
        } else
        if (1 == notification.notification_type) {
            resId = R.string.notification_type_wall_post;
        } else
        if (2 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_comment;
        } else
        if (3 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_like;
        } else
        if (4 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_comment_like;
        } else
        if (5 == notification.notification_type) {
            resId = R.string.notification_type_wall_post;
        } else
        if (6 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_comment;
        } else
        if (7 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_like;
        } else
        if (8 == notification.notification_type) {
            resId = R.string.notification_type_wall_post_comment_like;
        } else
        if (101 == notification.notification_type) {
            resId = R.string.notification_type_channel_invitation;
        } else
        if (102 == notification.notification_type) {
            resId = R.string.notification_type_channel_request_accepted;
        } else
        if (110 == notification.notification_type) {
            resId = R.string.notification_type_channel_new_post;
        } else
        if (111 == notification.notification_type) {
            resId = R.string.notification_type_channel_new_comment;
        } else
        if (112 == notification.notification_type) {
            resId = R.string.notification_type_channel_new_post_like;
        } else
        if (114 == notification.notification_type) {
            resId = R.string.notification_type_channel_new_comment_like;
        } else
        if (701 == notification.notification_type) {
            resId = R.string.finances;
        } else {
            return null;
        }
        return context.getString(resId);
    }
    
    private AbstractFeedArrayAdapter<UserNotification> createListAdapter(@NonNull PullToRefreshListViewContainer listContainer) {
        return new AbstractFeedArrayAdapter<UserNotification>(controller.getMainActivity(), listContainer) {
            @Override
            protected void refreshQuery(int page, int size, Runnable onNotLast, Runnable onLast) {
                // Every page query is answered from the whole current list, fetched again through
                // getNotifications, which also updates isFiltered.
                queryResult(page, size, onNotLast, onLast, getNotifications());
            }
            
            @Override
            protected View createView(int position, UserNotification element, ViewGroup parent, View reusedView) {
                return createItemView(element, reusedView);
            }
            
            private View createItemView(UserNotification notification, View reuse) {
                // Rows are built as reusable view holders. The categories map is passed by
                // reference, so category changes show after notifyDataSetChanged.
                AbstractUIB container = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), new UIBUserNotification.Params(controller.getMainActivity())
                                .setNotificationCategoriesMap(categoriesByType)
                                .setUserNotification(notification), reuse);
                return container.getInflatedView();
            }
            
            @Override
            protected int getObjectId(UserNotification element) {
                // Every row reports id 0, and with isDuplicateObject returning false, ids play no
                // part in this list.
                return 0;
            }
            
            @Override
            protected boolean isDuplicateObject(UserNotification element) {
                // The ids are not used, so no element counts as a duplicate of another.
                return false;
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount() {
                return Integer.MAX_VALUE;
            }
            
            protected boolean isElementHighlighted(UserNotification element) {
                return false;
            }
            
            @Override
            protected View getEmptyStateFooterView() {
                return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(),
                        R.drawable.ic_tabbar_notification_inactive,
                        controller.getMainActivity().getString(R.string.you_dont_have_any_notifications_yet),
                        null, null);
            }
            
            @Override
            protected void listContentChanged() {
                // Each content change reschedules the button check, because the list's length and
                // unread state may have changed.
                scheduleButtonVisibilityUpdate();
            }
        };
    }
    
    public static void onNotificationClicked(@NonNull MainController controller, @NonNull UserNotification notification) {
        // The notification is marked read before routing, whichever branch follows.
        controller.getNotificationCenter().markReadById(notification.id);
    
        final MainViewManager mainViewManager = controller.getMainView();
        final int type = notification.notification_type;
        
        // Types 301 and 302, channel types and any unknown type open the attached link when
        // data_obj is set, and the details page otherwise. Both paths then log
        // USER_NOTIFICATION_CLICK with the type.
        if (type == 301 || type == 302
                || NotificationData.channelTypes.contains(type) || !NotificationData.knownTypes.contains(type)){
            CampusLink campusLink = notification.data_obj;
            if (campusLink == null) {
                mainViewManager.showPage(new NotificationDetailsPage(mainViewManager, notification));
            } else {
                CampusLinkListPage.openLink(mainViewManager, campusLink);
            }
    
            MainController.openPageInContext(controller.getMainActivity(), OLLAAppContext.NOTIFICATION_CENTER,
                    OLLAAppAction.USER_NOTIFICATION_CLICK, notification.notification_type);
        } else
        if (type == -3){
            // Type -3 starts the rating prompt and logs APP_RATING_INITIAL_PROMPT with no extra
            // value.
            controller.getAnalyticsTracker().promptForRating();
    
            MainController.openPageInContext(controller.getMainActivity(), OLLAAppContext.NOTIFICATION_CENTER,
                    OLLAAppAction.APP_RATING_INITIAL_PROMPT, null);
        } else {
            // All other known types go to the controller's general notification processing,
            // wrapped in NotificationData, with both flags false.
            controller.processNotification(new NotificationData(notification), false, false);
        }
    }
    
    private void scheduleCategoryReload() {
        // Posted to the UI thread because refreshUIImpl calls it from the refreshWith callback,
        // and reloadCategories is marked @UiThread.
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rows are read again from the notification center's list (no request).
                listAdapter.refreshMostRecent();
                reloadCategories();
            }
        });
    }
    
    @UiThread
    private void reloadCategories() {
        categories.clear();
        categories.addAll(controller.getModel().getNotificationsModel().getCategories());
    
        categoriesByType.clear();
        // A type listed by several categories ends up mapped to the last one in list order, since
        // put overwrites. For example, categories A then B that both list type 110 give 110 mapped
        // to B.
        for (UserNotificationCategory category : categories) {
            for (int type : category.notification_types) {
                categoriesByType.put(type, category);
            }
        }
        
        // Redraws the rows so they pick up the rebuilt map.
        listAdapter.notifyDataSetChanged();
    }
    
    private RowSelectionListener createItemClickListener(ListView list) {
        return new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> adapterView, View clickedView, int position, long id, ClickCallback finished) {
                // Reads the item from the list itself; any item that is not a UserNotification is
                // ignored.
                Object item = list.getItemAtPosition(position);
                if (! (item instanceof UserNotification)) return;
    
                onNotificationClicked(controller, (UserNotification)item);
            }
        };
    }
    
    private void scheduleButtonVisibilityUpdate() {
        // Posted to the UI thread because the check reads list child positions and changes view
        // visibility, and the scroll and content callbacks call it.
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMarkAllButtonVisibility();
            }
        });
    }
    
    //////////////////////////////////////////////
    // INTERFACE IMPLEMENTATION
    //////////////////////////////////////////////
    
    @Override
    protected void actionFiltersButton(@NonNull ClickCallback finished) {
        // Opens the group notifications page and completes the click at once.
        openPage(new GroupNotificationsPage(mainView));
        finished.complete();
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.NOTIFICATION_CENTER;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_notification_center;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.notifications;
    }
    
    @Override
    protected void getViewedNotification(List<Tuple2<NotificationHelper.NotificationType, Integer>> _toList) {
        _toList.add(new Tuple2<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.USER_FRIEND_REQUEST, -2));
    }
    
    @Override
    protected void initComponents(final View subpageView) {
        // Filter bar
        filterBar = new NotificationCenterDrawer(controller, this, subpageView);
        
        // List
        listContainer = subpageView.findViewById(R.id.subpage_notification_center_listview);
        // Built after filterBar, since its refreshQuery reaches the drawer through
        // getNotifications.
        listAdapter = createListAdapter(listContainer);
        
        listContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set first so that refreshUIImpl sees the pull and asks the
                // notification center to refresh.
                refreshRequested = true;
                refreshUI();
            }
        });
        listContainer.setAdapter(listAdapter);
        listContainer.getListView().setOnItemClickListener(createItemClickListener(listContainer.getListView()));
        // Each scroll change rechecks the button, which shows only at the top.
        listContainer.getListView().addOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollChanged(int position) {
                scheduleButtonVisibilityUpdate();
            }
        });
        
        // Floating button
        markAllReadButton = subpageView.findViewById(R.id.subpage_notification_center_mark_all_as_read_button);
        ViewUtils.setFabColors(markAllReadButton, ThemeUtils.getMainColor(controller.getMainActivity()), ViewUtils.getColor(controller.getMainActivity(), R.color.white));
        markAllReadButton.setOnClickListener(new ActionClickListener(OLLAAppAction.MARK_ALL_AS_READ_FLOATING_BUTTON) {
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback finished) {
                ViewUtils.ChoiceDialogBuilder choiceDialogBuilder = new ViewUtils.ChoiceDialogBuilder(controller.getMainActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
                ViewUtils.showChoiceDialog(choiceDialogBuilder);
                // Choosing the single option marks everything read in the notification center. The
                // click completes once the dialog is shown, not when an option is picked.
                choiceDialogBuilder
                        .addOption(OLLAAppAction.MARK_ALL_AS_READ)
                        .setText(R.string.mark_all_as_read).setAction(new Runnable() {
                    @Override
                    public void run() {
                        controller.getNotificationCenter().markAllRead();
                    }
                });
                
                finished.complete();
            }
        });
        
        // Add refresh handler
        addModelListener(new ModelListener() {
            @Override
            public boolean onNotification(NotificationData _notifData) {
                // Model notifications of type 201 trigger a refresh, and this listener always
                // returns false; any change to the notification list also refreshes.
                if (_notifData.type == 201) {
                    refreshUI();
                }
                return false;
            }
            
            @Override
            public void onNotificationsChanged() {
                refreshUI();
            }
        });
        
        // First load, run after every field used by the adapter and the button check is set.
        refreshUI();
    }
    
    @Override
    public boolean interceptBackButtonAction() {
        // An open drawer takes the back press and closes; otherwise the base page decides.
        if (filterBar.closeDrawerIfOpen()) {
            return true;
        }
        
        return super.interceptBackButtonAction();
    }
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable finish) {
        if (refreshRequested) {
            // The flag is cleared inside the callback, and finish waits until the center's refresh
            // has completed.
            controller.getNotificationCenter().refreshWith(new Runnable() {
                @Override
                public void run() {
                    refreshRequested = false;
                    scheduleCategoryReload();
                    finish.run();
                }
            });
        } else {
            // Without a pull, the reload is only scheduled, and finish runs at once without
            // waiting for it.
            scheduleCategoryReload();
            finish.run();
        }
    }
    
    /**
     * Scrolls to the top, empties the adapter and reloads, all on the UI thread; other classes in
     * the package can call it.
     */
    void resetList() {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listContainer.getListView().setSelection(0);
                listAdapter.clear();
                listAdapter.notifyDataSetChanged();
                refreshUI();
            }
        });
    }
}
