/*
 * Shows a paged list of a social group's members, with a leaders title above special members and a
 * members title above the rest. When no group id is known yet, the first club group of the given
 * store is looked up and remembered before members are loaded. Each page asks for up to two users
 * more than it shows, inserts section titles on the UI thread, then trims the page back to its
 * requested size; header state kept in the adapter makes each title appear at most once per
 * refresh. A not-a-member error is turned into a single title row saying the list is visible only
 * to members, and only User rows open a profile when tapped.
 */
package com.jalladex.view.listpages;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBUserRowItem;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersPage extends SubPage {

    @Nullable
    private final Store store;
    /**
     * -1 when no store was given.
     */
    private final int storeId;
    /**
     * Not final because a value of 0 or less is replaced by the id of the store's first club group
     * on the first page load.
     */
    private int socialGroupId;

    private RecyclerAdapter memberAdapter;

    public GroupMembersPage(MainViewManager mainView, @Nullable Store store, int socialGroupId) {
        super(mainView);

        this.store = store;
        storeId = store == null ? -1 : store.id;
        this.socialGroupId = socialGroupId;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SOCIAL_GROUP_MEMBERS_LIST;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_group_members_list;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.members_list;
    }

    @Override
    public void initComponents(View view) {
        REPullRecyclerView listView = (REPullRecyclerView) view.findViewById(R.id.subpage_group_members_listview);

        memberAdapter = createMemberAdapter(listView);

        listView.setAdapter(memberAdapter);

        memberAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {

            @Override
            public void onItemClick(@Nullable AbstractUIBParams uiBlock, @NonNull ClickCallback clickCallback) {
                Object data = AbstractUIBParams.getAssociatedObject(uiBlock);
                if (data == null || data instanceof String) return; // treat null as click on non-selectable block

                int userId = ((User) data).id;
                CommunityPermissions.openUserProfile(mainView, userId);
                clickCallback.completeWithId(userId);
            }
        });

        refreshUI();
    }

    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();
        memberAdapter.refresh();
    }

    private RecyclerAdapter createMemberAdapter(REPullRecyclerView listView) {
        // Items are either User objects or String section titles, matching the two parameter
        // classes passed here.
        return new RecyclerAdapter<Object>(controller.getActivity(), listView, UIBListSectionTitle.Params.class, UIBUserRowItem.Params.class) {

            // Both positions act mainly as flags: -1 means that title has not been inserted since
            // the last refresh.
            private int specialHeaderPosition = -1;
            private int memberHeaderPosition = -1;

            @Override
            protected int getPageSize() {
                // Two extra slots leave room for the two section titles a page may receive.
                return super.getPageSize() + 2;
            }

            @Override
            protected int getObjectId(@NonNull Object data) {
                if (data instanceof User) {
                    return ((User)data).id;
                }
                return 0;
            }

            @NonNull
            @Override
            protected AbstractUIBParams createItemParams(@NonNull Object data) {
                if (data instanceof User) {
                    User member = (User) data;

                    String memberPosition = (member.isSpecialMember() && !Utils.isStringNullOrEmpty(member.member_position)) ? member.member_position : null;

                    return new UIBUserRowItem.Params(controller.getActivity())
                            .setUser(member)
                            .setDescription(memberPosition);
                }

                return new UIBListSectionTitle.Params(controller.getActivity())
                        .setTitleText(data.toString());
            }

            @Override
            protected void loadPage(final int startIndex, final int endIndex, @NonNull final ItemLoadCallback itemLoadCallback) {
                // A group id of 0 or less means it is not known yet; the store's first club group
                // is fetched and stored, and its members are then loaded for this page.
                if (socialGroupId <= 0) {
                    controller.getAccountController().getSocialGroupsByStoreId(storeId, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {

                        @Override
                        protected void requestResult(ResourcesListResource<SocialGroup> resource) {
                            // With no club group found, the null or empty resource is passed
                            // straight to the callback.
                            if (resource != null && !resource.resourcesList.isEmpty()) {
                                socialGroupId = resource.resourcesList.get(0).id;
                                loadMembers(startIndex, endIndex, itemLoadCallback);
                            }
                            else itemLoadCallback.onItemsLoaded(resource);
                        }
                    });
                }
                else loadMembers(startIndex, endIndex, itemLoadCallback);
            }

            private void loadMembers(final int startIndex, final int endIndex, @NonNull final ItemLoadCallback itemLoadCallback) {
                // Starting two users earlier refetches users pushed off the previous page by
                // inserted titles; e.g. a first page 1..12 that gains both titles drops its last
                // two users, and the next page starting at 13 requests from 11.
                int smallerIndex = startIndex - 2;

                if (endIndex > 0) {
                    controller.getAccountController().getUsersFromSocialGroup(socialGroupId, Math.max(1, smallerIndex), endIndex, new GetRequestCallBack<ResourcesListResource<User>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<User> resource, int errorCode, String errorDescription) {
                            List<Object> items = null;
                            // A not-a-member response becomes a one-item list holding null, a
                            // marker appendSectionHeaders replaces with an explanatory title.
                            if (UserGetRequestParamSet.isNotMemberErrorResponse(errorCode, errorDescription)) {
                                items = new ArrayList<>();
                                items.add(null);
                            }
                            else  if (resource != null) {
                                items = new ArrayList<>(resource.resourcesList);
                            }
                            // A null resource without that error leaves items null, which
                            // appendSectionHeaders reports as a failed load.
                            postListResult(startIndex, endIndex, items, itemLoadCallback);
                        }
                    });
                }
                else {
                    // With no positive end index no request is made and an empty page is
                    // delivered.
                    postListResult(startIndex, endIndex, new ArrayList<>(), itemLoadCallback);
                }
            }

            private void postListResult(final int startIndex, final int endIndex, final List<Object> items, @NonNull final ItemLoadCallback itemLoadCallback) {
                // All header bookkeeping and the callback run on the UI thread, so the position
                // fields are changed on one thread.
                controller.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        appendSectionHeaders(startIndex, endIndex, items, itemLoadCallback);
                    }
                });
            }

            private void appendSectionHeaders(int startIndex, int endIndex, List<Object> items, ItemLoadCallback itemLoadCallback) {
                // A start index of 1 means the list is loading from the top, so both titles may be
                // inserted again.
                if (startIndex == 1) {
                    specialHeaderPosition = -1;
                    memberHeaderPosition = -1;
                }

                if (items == null) {
                    itemLoadCallback.onLoadFailed();
                    return;
                }

                // Only the not-a-member marker reaches this branch; the page then shows the
                // members title with the members-only notice.
                if (items.size() == 1 && items.get(0) == null) {
                    items.clear();
                    items.add(controller.getActivity().getString(getMembersTitleResId(store)) + " - " + controller.getActivity().getString(R.string.visible_to_members));
                    itemLoadCallback.onItemsLoaded(items);
                    return;
                }

                // section titles are inserted among the loaded members, so their positions are only known here

                if (specialHeaderPosition == -1 && startIndex == 1) { // calling for the first items in the list
                    // The leaders title is added only when the very first user is a special
                    // member.
                    if (!items.isEmpty() && isSpecialMemberItem(items.get(0))) {
                        specialHeaderPosition = 0;
                        items.add(0, controller.getActivity().getString(getLeadersTitleResId(store)));
                    }
                }

                // The members title goes before the first regular member, which may be on a later
                // page; it is added only when the leaders title exists.
                if (specialHeaderPosition != -1 && memberHeaderPosition == -1) {
                    for (int i = 0; i < items.size(); i++) {
                        if (isRegularMemberItem(items.get(i))) {
                            memberHeaderPosition = i;
                            items.add(i, controller.getActivity().getString(getMembersTitleResId(store)));
                            break;
                        }
                    }
                }

                // The end index is inclusive, so start 1 and end 12 allow 12 items; extra rows
                // from inserted titles are removed from the end.
                int itemCountInThisRequest = endIndex + 1 - startIndex; 
                while (!items.isEmpty() && items.size() > itemCountInThisRequest) {
                    items.remove(items.size() - 1);
                }

                itemLoadCallback.onItemsLoaded(items);
            }

            @Override
            protected boolean isItemClickable(AbstractUIBParams uiBlock) {
                Object data = AbstractUIBParams.getAssociatedObject(uiBlock);
                return data instanceof User && super.isItemClickable(uiBlock);
            }

            private boolean isSpecialMemberItem(Object item) {
                if (item instanceof User) {
                    return ((User)item).isSpecialMember();
                }
                return  false;
            }

            private boolean isRegularMemberItem(Object item) {
                if (item instanceof User) {
                    return !((User)item).isSpecialMember();
                }
                return  false;
            }
        };
    }

    /**
     * Wording depends on the store: no store gives generic leaders, category 16 gives players, any
     * other gives executives.
     */
    private static int getLeadersTitleResId(Store store) {
        if (store == null) {
            return R.string.store_leaders;
        }
        else if (store.category_id == 16) {
            return R.string.store_players;
        }
        else {
            return R.string.store_executives;
        }
    }

    /**
     * No store or any category other than 16 gives the generic members title; category 16 gives
     * fans.
     */
    private static int getMembersTitleResId(Store store) {
        if (store == null) {
            return R.string.members;
        }
        else if (store.category_id == 16) {
            return R.string.store_fans;
        }
        else {
            return R.string.members;
        }
    }
}
