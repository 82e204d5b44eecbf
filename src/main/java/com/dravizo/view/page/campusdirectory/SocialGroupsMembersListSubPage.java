/*
 * Shows the members of one social group as a pull-to-refresh list that mixes User rows with String
 * section title rows, splitting leaders from regular members. When no group id is known, the
 * adapter's refresh first asks the web service for the store's club groups and adopts the first
 * one's id, then pages users from that group. Each page of users goes through
 * intermediateQueryResult on the UI thread, which inserts the titles, trims the page to the
 * requested range and hands it to queryResult. A not-member response for a private group becomes a
 * single title row combining the members header with the visible-to-members text.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class SocialGroupsMembersListSubPage extends AbstractSubPage {

    /**
     * Set to -1 when no store is given; it is only used for the group lookup by store.
     */
    private final int storeId;
    @Nullable
    private final Store store;
    /**
     * Not final: refreshQuery replaces a value of zero or less with the id of the first club group
     * found for the store, so later refreshes skip that lookup.
     */
    private int socialGroupId;
    
    /**
     * Holds both User rows and String title rows; refreshUIRun dereferences it, so it depends on
     * initComponents having run first.
     */
    private AbstractFeedArrayAdapter<Object> listAdapter;
    
    public SocialGroupsMembersListSubPage(MainView mainView, @Nullable Store _store, int _socialGroupId) {
        super(mainView);
        this.store = _store;
        this.storeId = (this.store == null ? -1 : this.store.id);
        this.socialGroupId = _socialGroupId;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SOCIAL_GROUP_MEMBERS_LIST;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.members_list;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_group_members_list_d;
    }

    @Override
    public void initComponents(View v) {
        // The adapter is built against the container it feeds and then attached to that same
        // container.
        PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) v.findViewById(R.id.subpage_group_members_listview);
        this.listAdapter = this.createListAdapter(listContainer);
        listContainer.setAdapter(this.listAdapter);
        
        listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int index, long id, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
                // Title rows are Strings and null items are ignored; every other item is treated
                // as a User, opens that user's page and reports the user id through the action
                // callback.
                Object item = SocialGroupsMembersListSubPage.this.listAdapter.getItem(index);
                if (item != null && !(item instanceof String)) {
                    int userId = ((User) item).id;
                    OtherUserSubPage.openOtherUserSubPage(SocialGroupsMembersListSubPage.this.mainView, userId);
                    ollaUIActionListenerCallback.onUIActionCompleted(Integer.valueOf(userId));
                }
            }
        });
        
        // Loads the first page once the adapter and the click listener are in place.
        this.refreshUI();
    }
    
    
    private AbstractFeedArrayAdapter<Object> createListAdapter(PullToRefreshListViewContainer listContainer) {
        return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listContainer) {

            // View type values start at 1, which is why getViewTypeCount reports 3: Android
            // adapters require every view type to be below the type count.
            private static final int VIEW_TYPE_USER = 1;
            private static final int VIEW_TYPE_TITLE = 2;
            
            // Position of the leaders title in the first page, or -1 when none was inserted; both
            // indices are reset on every load from index 1. The members title is only inserted
            // after a leaders title exists, so a group without leaders gets no titles.
            private int leadersTitleIndex = -1;
            private int membersTitleIndex = -1;
            
            // Anything that is not a User, in practice a title String, is drawn as a title.
            private int getItemViewType(Object object) {
                if (object instanceof User) {
                    return VIEW_TYPE_USER;
                }
                return VIEW_TYPE_TITLE;
            }
            
            @Override
            protected View createView(int position, Object object, ViewGroup parent, View convertView) {
                // Builds either a user row or a section title row whose text is the String item
                // itself.
                Object item = this.getItem(position);
                
                int itemViewType = this.getItemViewType(item);
                if (itemViewType == VIEW_TYPE_USER) {
                    User user = (User) item;
                    return OLLListElementDisplay.getViewForUser(SocialGroupsMembersListSubPage.this.controller, convertView, parent, user);
                }
                else {
                    UIBListSectionTitle.Params params = new UIBListSectionTitle.Params(SocialGroupsMembersListSubPage.this.controller.getMainActivity()).setTitleText(item.toString());
                    return UIBlocksContainer.getAsViewHolder(SocialGroupsMembersListSubPage.this.controller.getMainActivity(), params, convertView).getInflatedView();
                }
            }
            
            @Override
            public int getItemViewType(int position) {
                return this.getItemViewType(this.getItem(position));
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }
            
            @Override
            public boolean ollIsEnabled(int position) {
                // Title rows are not clickable.
                return this.getItemViewType(position) != VIEW_TYPE_TITLE;
            }

            @Override
            protected int getObjectId(Object object) {
                if (object instanceof User) {
                    User user = (User) object;
                    return user.id;
                }
                // Titles all return 0; isDuplicateObject below only lets Users be reported as
                // duplicates, so titles never are.
                return 0;
            }

            @Override
            protected boolean isDuplicateObject(Object object) {
                return object instanceof User && super.isDuplicateObject(object);
            }


            @Override
            protected int getListRefreshMostRecentItemCount() {
                // Asks for two extra rows to leave room for the leaders and members titles that
                // may be inserted into the first page.
                return super.getListRefreshMostRecentItemCount() + 2;
            }
            

            @Override
            protected void refreshQuery(int start, int end, Runnable uiPreRunnable, Runnable uiPostRunnable) {
                // Zero or less means no group id is known yet, so the store's club groups are
                // looked up first. A null result goes straight to queryResult with no items, an
                // empty list yields an empty page, and otherwise the first group is adopted.
                if (SocialGroupsMembersListSubPage.this.socialGroupId <= 0) {
                    
                    SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getSocialGroupByStoreId(SocialGroupsMembersListSubPage.this.storeId, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<SocialGroup> result) {
                            if (result == null) {
                                queryResult(start, end, uiPreRunnable, uiPostRunnable);
                            }
                            else if (result.resourcesList.isEmpty()) {
                                ArrayList<Object> objects = new ArrayList<Object>();
                                intermediateQueryResult(start, end, uiPreRunnable, uiPostRunnable, objects);
                            }
                            else {
                                SocialGroupsMembersListSubPage.this.socialGroupId = result.resourcesList.get(0).id; // Pick the first group
                                refreshQuery2(start, end, uiPreRunnable, uiPostRunnable);
                            }
                        }
                    });
                }
                else {
                    this.refreshQuery2(start, end, uiPreRunnable, uiPostRunnable);
                }
            }
            
            private void refreshQuery2(int start, int end, Runnable uiPreRunnable, Runnable uiPostRunnable) {

                // Positions include up to two title rows, so the user query starts two earlier and
                // Math.max keeps it at 1 or more. For example start 1 queries from 1, and start 23
                // queries from 21.
                int adjustedStart = start - 2;

                // An end of zero or less produces an empty page without any request.
                if (end > 0) { // avoid querying when not necessary
                    SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(SocialGroupsMembersListSubPage.this.socialGroupId, Math.max(1, adjustedStart), end, new GetRequestCallBack<ResourcesListResource<User>>() {

                        @Override
                        protected void requestResult(ResourcesListResource<User> result, int statusCode, String responseString) {
                            
                            // Handle error in case of private social groups
                            List<Object> resourcesList = null;
                            
                            // A not-member response becomes a one-element list holding null, which
                            // intermediateQueryResult turns into the private-group title; a null
                            // result leaves the list null, which is handed on to queryResult
                            // without items.
                            if (UserGetRequestParamSet.isNotMemberErrorResponse(statusCode, responseString)) {
                                resourcesList = new ArrayList<Object>();
                                resourcesList.add(null);
                            }
                            else if (result != null) {
                                // Copied into a List of Object so String titles can be inserted
                                // among the users.
                                resourcesList = new ArrayList<Object>(result.resourcesList);
                            }
                            
                            intermediateQueryResult(start, end, uiPreRunnable, uiPostRunnable, resourcesList);
                        }
                    });
                }
                else {
                    ArrayList<Object> resourcesList = new ArrayList<Object>();
                    this.intermediateQueryResult(start, end, uiPreRunnable, uiPostRunnable, resourcesList);
                }
            }
            
            
            private void intermediateQueryResult(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, final List<Object> _subList) {
                // Runs on the UI thread because it reads and writes the title indices and calls
                // queryResult.
                SocialGroupsMembersListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        // If It's a refresh (first index)
                        if (_start == 1) {
                            // A start of 1 is a fresh load, so title positions from the previous
                            // load are forgotten.
                            leadersTitleIndex = -1;
                            membersTitleIndex = -1;
                        }
                        
                        if (_subList == null) {
                            queryResult(_start, _end, _preRunnable, _postRunnable);
                        }
                        else {
                            
                            // The null marker from the not-member case is replaced by one title
                            // String and the page is delivered at once, skipping the leaders and
                            // members titles.
                            if (_subList.size() == 1 && _subList.get(0) == null) {
                                _subList.clear();
                                _subList.add(SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)) + " - " + SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(R.string.visible_to_members));
                                queryResult(_start, _end, _preRunnable, _postRunnable, _subList);
                                return;
                            }
                            
                            
                            // If it's a refresh
                            if (leadersTitleIndex == -1 && _start == 1 && !_subList.isEmpty()) {
                                // Only on a fresh first page, and only when the first user is a
                                // special member, is the leaders title put in front.
                                if (this.isObjectLeader(_subList.get(0))) {
                                    leadersTitleIndex = 0;
                                    _subList.add(0, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getLeadersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
                                }
                            }
                            
                            
                            
                            // Once a leaders title exists, the members title goes before the first
                            // non-special User; this can happen on a later page when the first
                            // page holds only leaders. The stored index is relative to this
                            // sublist and only serves as a flag against -1.
                            if (leadersTitleIndex != -1 && membersTitleIndex == -1) {
                                for (int i = 0; i < _subList.size(); i++) {
                                    Object object = _subList.get(i);
                                    if (this.isObjectRegularMember(object)) {
                                        membersTitleIndex = i;
                                        _subList.add(i, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
                                        break;
                                    }
                                }
                            }
                            
                            
                            
                            
                            
                            // Remove extra list items.
                            int removeCount = ((_end + 1) - _start);
                            // Keeps at most end - start + 1 items, the size of the requested
                            // range. For example start 1 and end 20 with both titles inserted into
                            // 20 users gives 22 items, and the last two are dropped.
                            while (!_subList.isEmpty() && _subList.size() > removeCount) {
                                _subList.remove(_subList.size() - 1); // remove last
                            }
                            
                            
                            queryResult(_start, _end, _preRunnable, _postRunnable, _subList);
                        }
                    }

                    // Leaders are Users whose isSpecialMember is true; non-Users count neither as
                    // leaders nor as regular members.
                    private boolean isObjectLeader(Object object) {
                        if (object instanceof User) {
                            User user = (User) object;
                            return user.isSpecialMember();
                        }
                        return false;
                    }
                    
                    private boolean isObjectRegularMember(Object object) {
                        if (object instanceof User) {
                            User user = (User) object;
                            return !user.isSpecialMember();
                        }
                        return false;
                    }
                });
            }
            
        };
    }

    /**
     * @param store
     * @return Leaders / Executive / Player
     */
    private static int getLeadersListHeaderTextResId(Store store) {
        // Category 16 gets the players text, other stores the executives text, and no store the
        // generic leaders text.
        if (store == null) {
            return R.string.store_leaders;
        }
        if (store.category_id == 16) {
            return R.string.store_players;
        }
        return R.string.store_executives;
    }

    /**
     * @param store
     * @return Members / Fans
     */
    private static int getRegularMembersListHeaderTextResId(Store store) {
        // Mirrors the leaders header: category 16 uses the fans text, everything else the members
        // text.
        if (store == null) {
            return R.string.members;
        }
        if (store.category_id == 16) {
            return R.string.store_fans;
        }
        else {
            return R.string.members;
        }
    }


    @Override
    protected void refreshUIRun() {
        // After the base refresh, reloads the list's most recent items through the adapter.
        super.refreshUIRun();
        this.listAdapter.refreshMostRecent();

    }
}
