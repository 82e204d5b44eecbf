package app.core.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.UseAsMemberInfo;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.action.RemoteApi;
import app.core.components.AppComponents;

/**
 * The user's community: their channels, channel invitations and social groups as loaded from the
 * server, who they act as (themselves or a store with its channels), and the unread counts of the
 * walls and the inbox. Listeners hear of every change.
 */
public class CommunityModel {

    @NonNull
    private final AppComponents components;
    @Nullable
    private volatile RemoteApi api;

    private final List<Channel> channels = new ArrayList<>();
    private final List<ChannelMembershipRequest> membershipRequests = new ArrayList<>();
    private final List<SocialGroup> socialGroups = new ArrayList<>();
    /**
     * Unread notifications by notification type (new wall threads and likes).
     */
    private final Map<Integer, Integer> unreadCounts = new HashMap<>();
    private int unreadInboxCount;
    @Nullable
    private Tuple2<UseAsMemberInfo, List<Channel>> useAsSelection;
    private boolean useAsStoresAvailable;
    @Nullable
    private Object pendingCommunityItem;
    @Nullable
    private Object selectionListener;

    CommunityModel(@NonNull AppComponents components) {
        this.components = components;
    }

    void attach(@NonNull RemoteApi api) {
        this.api = api;
    }

    @Nullable
    public synchronized Channel getChannel(int channelId) {
        for (Channel channel : channels) {
            if (channel.id == channelId) {
                return channel;
            }
        }
        return null;
    }

    @NonNull
    public synchronized List<ChannelMembershipRequest> getChannelMembershipRequests() {
        return new ArrayList<>(membershipRequests);
    }

    /**
     * Loads the user's channels and channel invitations again; the callback (may be null) is
     * called once both answered, whether or not they succeeded.
     */
    public void reloadChannels(@Nullable final ResultCallback<Void> callback) {
        final RemoteApi api = this.api;
        if (api == null) {
            ResultCallback.result(callback, null);
            return;
        }
        api.getUserChannels(new ResultCallback<List<Channel>>() {
            @Override
            public void result(@Nullable final List<Channel> result) {
                if (result != null) {
                    synchronized (CommunityModel.this) {
                        channels.clear();
                        channels.addAll(result);
                    }
                }
                api.getUserChannelInvites(new ResultCallback<List<ChannelMembershipRequest>>() {
                    @Override
                    public void result(@Nullable List<ChannelMembershipRequest> requests) {
                        if (requests != null) {
                            synchronized (CommunityModel.this) {
                                membershipRequests.clear();
                                membershipRequests.addAll(requests);
                            }
                            components.onChannelMembershipRequestsChanged();
                        }
                        components.onCommunityUpdated();
                        ResultCallback.result(callback, null);
                    }
                });
            }
        });
    }

    public void reloadChannels() {
        reloadChannels(null);
    }

    public synchronized List<Channel> getChannels() { return new ArrayList<>(channels); }

    public synchronized List<SocialGroup> getSocialGroups() { return new ArrayList<>(socialGroups); }

    @Nullable
    public synchronized SocialGroup getSocialGroup(int socialGroupId) {
        for (SocialGroup group : socialGroups) {
            if (group.id == socialGroupId) {
                return group;
            }
        }
        return null;
    }

    public boolean isSocialGroupMember(int socialGroupId) {
        return getSocialGroup(socialGroupId) != null;
    }

    /**
     * The user's group of the given calendar, or null.
     */
    @Nullable
    public synchronized SocialGroup getCalendarSocialGroup(int calendarId) {
        for (SocialGroup group : socialGroups) {
            if (SocialGroup.SocialGroupType.getSocialGroupType(group) == SocialGroup.SocialGroupType.TYPE_CALENDAR && group.related_obj_id == calendarId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Loads all the user's social groups again; the callback (may be null) is called once they
     * answered. A failed request keeps the groups held.
     */
    public void reloadSocialGroups(@Nullable final ResultCallback<Void> callback) {
        final RemoteApi api = this.api;
        final SLMAPIBridge bridge = api == null ? null : api.getBridge();
        if (bridge == null) {
            ResultCallback.result(callback, null);
            return;
        }
        bridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SocialGroup>() {
            @Override
            public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroup>> back) {
                bridge.getSocialGroups(start, limit, null, back);
            }
        }, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<SocialGroup> result) {
                if (result != null) {
                    synchronized (CommunityModel.this) {
                        socialGroups.clear();
                        socialGroups.addAll(result.resourcesList);
                    }
                    components.onSocialGroupsChanged();
                }
                ResultCallback.result(callback, null);
            }
        });
    }

    /**
     * Who the user acts as in the community with that member's channels, or null when they act
     * as themselves.
     */
    @Nullable
    public synchronized Tuple2<UseAsMemberInfo, List<Channel>> getUseAsMemberInfo() {
        return useAsSelection;
    }

    public void setUseAsSelection(@Nullable Tuple2<UseAsMemberInfo, List<Channel>> selection) {
        synchronized (this) {
            useAsSelection = selection;
        }
        components.onCommunityUpdated();
    }

    /**
     * The member (a store) the user acts as, or null.
     */
    @Nullable
    public synchronized UseAsMemberInfo getActingHost() {
        return useAsSelection == null ? null : useAsSelection.get1();
    }

    /**
     * Whether the user can choose to act as something else than themselves (stores they manage).
     */
    public synchronized boolean hasMultipleUseAsOptions() {
        return useAsStoresAvailable;
    }

    public synchronized void setUseAsStoresAvailable(boolean available) {
        useAsStoresAvailable = available;
    }

    /**
     * The community item waiting to be picked by the page that asked for it; while there is one,
     * the action buttons of the channel pages stay hidden.
     */
    @Nullable
    public synchronized Object getActionButtonsBlocker() {
        return pendingCommunityItem;
    }

    public synchronized void setPendingCommunityItem(@Nullable Object item) {
        pendingCommunityItem = item;
    }

    public synchronized void setSelectionListener(@Nullable Object listener) {
        selectionListener = listener;
    }

    /**
     * Keeps the number of unread notifications of one type (new threads or likes of the walls).
     */
    public void setUnreadCount(int notificationType, int count) {
        synchronized (this) {
            unreadCounts.put(notificationType, count);
        }
        components.onUnreadCountsUpdated();
    }

    /**
     * The new wall threads and likes plus the channel invitations.
     */
    public synchronized int getNewItemsCount() {
        int count = membershipRequests.size();
        for (Integer unread : unreadCounts.values()) {
            count += unread;
        }
        return count;
    }

    /**
     * The unread chat messages of the inbox.
     */
    public synchronized int getUnreadPostsCount() {
        return unreadInboxCount;
    }

    public void setUnreadInboxCount(int count) {
        synchronized (this) {
            unreadInboxCount = count;
        }
        components.onUnreadCountsUpdated();
    }

    /**
     * The first page of the campus wall was shown: its new threads are seen.
     */
    public void onCampusWallThreadsRead() {
        setUnreadCount(1, 0);
    }

    public void onSocialGroupThreadsRead() {
        setUnreadCount(5, 0);
    }

    /**
     * Messages of a conversation were read: the unread count of the inbox is loaded again.
     */
    public void onChatMessagesRead() {
        final RemoteApi api = this.api;
        if (api != null) {
            api.getCurrentUserInboxList(1, 100, new GetRequestCallBack<ResourcesListResource<UserInbox>>());
        }
    }

    /**
     * Forgets the user's community (the user signed out).
     */
    public void clear() {
        synchronized (this) {
            channels.clear();
            membershipRequests.clear();
            socialGroups.clear();
            unreadCounts.clear();
            unreadInboxCount = 0;
            useAsSelection = null;
            useAsStoresAvailable = false;
        }
        components.onCommunityUpdated();
    }
}
