/*
 * Shows the current user's store/club and calendar social groups as a list sorted by name, built
 * from the model's cached user content instead of a web request. initComponents creates the
 * adapter through createListAdapter, sends row taps to the matching detail page and registers a
 * model listener. refreshUI asks the adapter to refresh, and the adapter's refreshQuery filters
 * and sorts the groups. viewAdded starts a social-groups update through the new-content counter
 * controller and calls refreshUI again when that update calls back.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyGroupsSubPage extends AbstractSubPage {


    /**
     * Assigned only in initComponents; refreshUI dereferences it, so refreshUI must not run before
     * initComponents.
     */
    private AbstractFeedArrayAdapter<SocialGroup> groupsListAdapter;

    /**
     * @param mainView
     *            the main view
     */
    public MyGroupsSubPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_groups;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.my_groups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_GROUPS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponents(View page) {

        // init group list view

        final ListView groupsListView = (ListView) page.findViewById(R.id.subpage_my_groups_listview);
        this.groupsListAdapter = this.createListAdapter(groupsListView);
        groupsListView.setAdapter(this.groupsListAdapter);

        groupsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback _callback) {

                // The item is read through the ListView, and only SocialGroup items are handled;
                // any other item falls through without calling the callback.
                Object itemAtPosition = groupsListView.getItemAtPosition(position);
                if (itemAtPosition instanceof SocialGroup) {
                    SocialGroup group = (SocialGroup) itemAtPosition;

                    // Only the calendar and store/club types open a page. Any other type opens
                    // nothing, but the callback still gets the group id. refreshQuery keeps only
                    // these two types, so the branches match what the list can hold.
                    SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(group);

                    if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
                        openPage(new SchoolCalendarDetailsSubPage(MyGroupsSubPage.this.mainView, group.related_obj_id));
                    } else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
                        openPage(new StoreHomeSubPage(MyGroupsSubPage.this.mainView, group.related_obj_id));
                    }
                    _callback.onUIActionCompleted(Integer.valueOf(group.id));
                    return;
                }
            }
        });

        // Rebuilds the list whenever the model reports that the social groups list changed, so the
        // rows follow model updates without any tap.
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void socialGroupsListChanged() {
                MyGroupsSubPage.this.refreshUI();
            }
        });
    }

    @NonNull
    private AbstractFeedArrayAdapter<SocialGroup> createListAdapter(ListView _itemsListView) {
        return new AbstractFeedArrayAdapter<SocialGroup>(this.controller.getMainActivity(), _itemsListView) {

            @Override
            protected int getObjectId(SocialGroup _object) {
                // The group id is the identity the adapter uses for each row.
                return _object.id;
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                // Integer.MAX_VALUE means this count never limits how many groups a refresh
                // returns. refreshQuery also does not slice by start and end itself.
                return Integer.MAX_VALUE;
            }

            @Override
            protected View createView(int position, SocialGroup _object, ViewGroup parent, View convertView) {
                SocialGroup group = this.getItem(position);


                // Falls back to the local groups drawable when image_url is null or empty;
                // otherwise the remote image is loaded.
                AndroidImageLoaderUtils.OLLLoadableImage storeIcon = Utils.isStringNullOrEmpty(group.image_url) ? new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_my_groups)
                        : new AndroidImageLoaderUtils.OLLLoadableImage(group.image_url);

                // A count of zero or below leaves both the hint icon and the hint text null, so no
                // badge is shown. For example, 3 unread threads gives the red circle with the
                // counter string made by getUnreadCounter2DigitStrings(3).
                AndroidImageLoaderUtils.OLLLoadableImage hintIcon = group.num_unread_threads <= 0 ? null : new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
                String hintText = group.num_unread_threads <= 0 ? null : AndroidUtils.getUnreadCounter2DigitStrings(group.num_unread_threads);

                // Big row with a side hint, a 32 dip icon without an outline, and the group name
                // as the title.
                SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
                        .setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW_SIDE_HINT)
                        .setIconSizeDip(32)
                        .setIconBackgroundOutline(false)
                        .setIcon(storeIcon)
                        .setHintIcon(hintIcon)
                        .setHintText(hintText)
                        .setTitle(group.name);

                // convertView is passed on so an existing row view can be reused.
                return OLLListElementDisplay.getViewForListAdapter(MyGroupsSubPage.this.controller, convertView, parent, builder);
            }

            @Override
            protected View getEmptyStateFooterView() {

                // The empty state offers a browse button. It opens the store list sub page with
                // the value 0 and then reports the action as complete.
                return AbstractFeedArrayAdapter.createFooterView(MyGroupsSubPage.this.controller.getMainActivity(),
                        R.drawable.ic_groups_empty,
                        MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.no_groups),
                        MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.browse_groups),
                        new OLLAOnClickListener(OLLAAppAction.BROWSE_GROUPS) {

                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                                MyGroupsSubPage.this.openPage(new StoreListSubPage(MyGroupsSubPage.this.mainView, Integer.valueOf(0)));
                                callback.onUIActionCompleted();
                            }
                        });

            }

            @Override
            protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {

                // A new list is filled so that the sort below never reorders the model's own list.
                List<SocialGroup> groups = new ArrayList<>();

                // Add all the store/club and calendar groups of the user
                List<SocialGroup> allUserGroups = MyGroupsSubPage.this.controller.getModel().getUserContent().getUserSocialGroupsList();
                for (SocialGroup group : allUserGroups) {
                    // Skips every group that is neither store/club nor calendar.
                    if (!SocialGroup.SocialGroupType.isSocialGroupOfType(group, SocialGroup.SocialGroupType.TYPE_STORE_CLUB, SocialGroup.SocialGroupType.TYPE_CALENDAR)) {
                        continue;
                    }
                    groups.add(group);
                }

                // Orders rows with the name comparator SocialGroup provides.
                Collections.sort(groups, SocialGroup.SOCIAL_GROUP_BY_NAME_COMPARATOR);

                // Returns the whole filtered list at once. Start, end and both runnables are
                // passed through unchanged.
                this.queryResult(_start, _end, _preRunnable, _postRunnable, groups);

            }
        };

    }

    @Override
    public void refreshUI() {
        this.groupsListAdapter.refreshMostRecent();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void viewAdded() {
        super.viewAdded();

        // The callback ignores its Void result and always refreshes, so the list is rebuilt
        // whether or not the update brought new data.
        this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>() {

            @Override
            public void result(@Nullable Void object) {
                MyGroupsSubPage.this.refreshUI();
            }
        });
    }

}
