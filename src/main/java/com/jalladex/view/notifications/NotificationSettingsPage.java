/*
 * Shows one level of a tree of notification settings as a recycler list, and opens each nested
 * level as a further page one depth deeper. The root level fetches the tree from the account
 * controller, while a deeper page reuses its parent setting's sub_items. In both cases the list
 * goes into the Settings helper, the helper's state is cleared, and rebuildRows draws section
 * titles and rows from the helper. Helper updates and row rebuilds all go through runOnUiThread,
 * which keeps them in call order on the UI thread. Sections may fold, and rows either toggle a
 * setting through the helper or open a child page; closing a child refreshes this page.
 */
package com.jalladex.view.notifications;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.behavior.DefaultAdapterBehavior;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerItemDecoration;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBFoldableSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithToggle;

import java.util.ArrayList;
import java.util.List;

public abstract class NotificationSettingsPage extends SubPage {
    /**
     * Ancestor path handed in by the opener: each deeper page receives a copy of this list plus
     * the section and sub-item it was opened from. The helper is first seeded with this list.
     */
    @NonNull private final List<UserNotificationSetting> settings;
    /**
     * Setting whose sub_items this page lists; null marks the root page, which loads from the
     * server and uses the generic title.
     */
    @Nullable private final UserNotificationSetting parentSetting;
    @NonNull private final Settings settingsHelper;
    /**
     * Nesting level; each child page gets depth + 1, and the value is part of the page ID.
     */
    private final int depth;
    private UIBlockAdapter adapter;

    NotificationSettingsPage(@NonNull MainViewManager mainViewManager, @Nullable List<UserNotificationSetting> settings,
                             @Nullable UserNotificationSetting parentSetting, int depth) {
        super(mainViewManager);
        // A null list becomes an empty one, so neither the field nor the helper holds null.
        if (settings == null) {
            settings = new ArrayList<>();
        }
        this.settings = settings;
        this.parentSetting = parentSetting;
        this.depth = depth;
        settingsHelper = new Settings(settings);
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_notification_settings;
    }

    @Override
    public String getPageUniqueID() {
        // Appending the depth keeps nested pages of the same class apart; e.g. a page at depth 2
        // gets the base ID followed by "_2".
        return super.getPageUniqueID() + '_' + depth;
    }

    @Override
    protected String getTitleString() {
        if (parentSetting == null) {
            return controller.getActivity().getString(R.string.notifications);
        } else {
            return parentSetting.name;
        }
    }

    @Override
    public void initComponents(View pageView) {
        RecyclerView recyclerView = pageView.findViewById(R.id.subpage_user_notification_settings_main_listview);

        // The adapter is registered for the three row parameter types that rebuildRows adds.
        adapter = new UIBlockAdapter(controller.getActivity(), UIBFoldableSectionTitle.Params.class,
                UIBListItemWithToggle.Params.class, UIBImageRowItem.Params.class);
        adapter.setBehavior(new DefaultAdapterBehavior());
        final int uibFoldableTitleId = adapter.getViewType(UIBFoldableSectionTitle.Params.class);
        adapter.setDividerDecoration(new DividerItemDecoration() {
            @Nullable
            @Override
            protected Drawable getDividerDrawable(@NonNull RecyclerView parent, @NonNull BaseRecyclerAdapter recyclerAdapter, @NonNull View view,
                                                  @NonNull Drawable defaultDivider, int pos) {
                if (pos == uibFoldableTitleId) {
                    return null;
                }
                return super.getDividerDrawable(parent, recyclerAdapter, view, defaultDivider, pos);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }

    @Override
    protected void refreshUIImpl(@NonNull Runnable callbackRunnable) {
        // The wait view stays up until applyRefreshedSettings hides it; on a failed fetch the page
        // is closed instead and callbackRunnable is not run.
        setWaitViewVisible(true);

        if (parentSetting != null) {
            // Deeper pages need no request, because their parent's sub_items already hold this
            // level.
            applyRefreshedSettings(parentSetting.sub_items, callbackRunnable);
            return;
        }

        controller.getAccountController().getUserNotificationSettings(new GetRequestCallBack<ResourcesListResource<UserNotificationSetting>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserNotificationSetting> resource,
                                         int statusCode, String message) {
                if (resource == null) {
                    closeSubPageWithHttpErrorCode(statusCode);
                    return;
                }
                applyRefreshedSettings(resource.resourcesList, callbackRunnable);
            }
        });
    }

    private void applyRefreshedSettings(@NonNull List<UserNotificationSetting> settingsList, @NonNull Runnable callbackRunnable) {
        // replaceSettings, clearSettingsState and refreshRows each go through runOnUiThread, which
        // runs at once on the UI thread and otherwise queues tasks in order. The helper is
        // therefore updated and cleared before the rows are rebuilt. When this is called off the
        // UI thread, callbackRunnable may run before those queued tasks.
        replaceSettings(settingsList);
        clearSettingsState();
        setWaitViewVisible(false);
        refreshRows();
        callbackRunnable.run();
    }

    private void refreshRows() {
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildRows();
            }
        });
    }

    @UiThread
    private void rebuildRows() {
        // Rows are rebuilt from scratch on every call, so each click listener below captures the
        // fold and enabled state as of this pass.
        adapter.clear();

        for (final UserNotificationSetting section : settingsHelper.getSettings()) {
            // Sections with no sub-items get neither a title nor rows.
            if (section.sub_items.isEmpty()) {
                continue;
            }
            final boolean sectionIsToggleable = settingsHelper.isSectionFoldable(section),
                          sectionIsCollapsed  = sectionIsToggleable && settingsHelper.isSectionFolded(section);
            Boolean sectionIsFolded = null;
            ActionClickListener sectionClickListener = null;

            // Section heading
            if (sectionIsToggleable) {
                sectionIsFolded = sectionIsCollapsed;
                sectionClickListener = new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                    @Override
                    public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
                        // Flips the state captured at build time; the rebuild then captures the
                        // new value for the next click.
                        settingsHelper.setSectionFolded(section, !sectionIsCollapsed, clickCallback);
                        refreshRows();
                    }
                };
            }

            adapter.addItem(new UIBFoldableSectionTitle.Params(controller.getActivity())
                    .setTitleText(section.name)
                    .setFoldedState(sectionIsFolded)
                    .setOnClickListener(sectionClickListener));

            // Rows
            if (sectionIsCollapsed) {
                continue;
            }

            for (final UserNotificationSetting subItem : section.sub_items) {
                final boolean subItemIsEnabled = settingsHelper.isItemEnabled(section, subItem);
                final boolean showToggle;
                ActionClickListener subItemClickListener = null;

                // If the subItem has no is_enabled flag, then it acts as a row that opens a sub-page
                if (subItem.is_enabled == null) {
                    showToggle = false;

                    // A navigation row with nothing beneath it is left out entirely; one the
                    // helper marks disabled is still shown but gets no click listener.
                    if (subItem.sub_items.isEmpty()) {
                        continue;
                    } else if (subItemIsEnabled) {
                        subItemClickListener = new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
                                final NotificationSettingsPage self = NotificationSettingsPage.this;
                                final int nextDepth = depth + 1;
                                // The ancestor list is copied so that the child's additions never
                                // change this page's own list.
                                List<UserNotificationSetting> thisPageSettings = new ArrayList<>(settings);
                                thisPageSettings.add(section);
                                thisPageSettings.add(subItem);
                                // The anonymous child refreshes this page when it closes, so
                                // changes made deeper show up here.
                                openPage(new NotificationSettingsChildPage(mainView, thisPageSettings, subItem, nextDepth) {
                                    @Override
                                    public void closeSubPage() {
                                        super.closeSubPage();
                                        self.refreshUI();
                                    }
                                });
                                // The click completes with the sub-item's id.
                                clickCallback.completeWithId(subItem.id);
                            }

                        };
                    }
                }
                // Otherwise it acts as a toggle
                else {
                    showToggle = true;
                    if (subItemIsEnabled) {
                        subItemClickListener = new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                            @Override
                            public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
                                onSettingToggled(section, subItem, clickCallback);
                            }
                        };
                    }
                }

                // Rows with a null or empty img_url get no image.
                OLLLoadableImage image = Utils.isStringNullOrEmpty(subItem.img_url)
                        ? null
                        : new OLLLoadableImage(subItem.img_url);

                 // A row shows as selected only when it is also enabled, so a disabled row never
                 // appears switched on.
                 adapter.addItem(new UIBListItemWithToggle.Params(controller.getActivity())
                         .setEnabled(subItemIsEnabled)
                         .setImage(image)
                         .setHasImageOutline(false)
                         .setTitle(subItem.name)
                         .setDescription(subItem.description)
                         .setToggleVisible(showToggle)
                         .setSelected(subItemIsEnabled && settingsHelper.isItemSelected(subItem))
                         .setBackgroundColor(Color.WHITE)
                         .setOnClickListener(subItemClickListener));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onSettingToggled(@NonNull UserNotificationSetting section,
                                  @NonNull UserNotificationSetting setting,
                                  @NonNull final ClickCallback clickCallback) {
        // The wait view covers the toggle request and is hidden whether or not it succeeds; rows
        // are rebuilt only on success.
        setWaitViewVisible(true);
        settingsHelper.toggleSetting(controller, section, setting, clickCallback,
                new ResultCallback2<Boolean>() {

                    @Override
                    public void result(@NonNull Boolean success) {
                        // Boolean.TRUE.equals treats a null result the same as a failure.
                        if (Boolean.TRUE.equals(success)) {
                            refreshRows();
                        }
                        setWaitViewVisible(false);
                    }
                });
    }

    private void clearSettingsState() {
        // Helper state is touched only on the UI thread, the same thread that rebuildRows reads it
        // on.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsHelper.clearState();
            }
        });
    }

    private void replaceSettings(@NonNull final List<UserNotificationSetting> settings) {
        // Queued ahead of clearSettingsState and the rebuild in applyRefreshedSettings.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsHelper.setSettings(settings);
            }
        });
    }

}
