/*
 * Base for feed pages tied to an optional group, with static helpers for post length limits and
 * category icons. Subclasses report groupId as their extra id and are shown full screen.
 */
package com.jalladex.view.social.group;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.model.AppModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public abstract class GroupFeedPage extends SubPage implements ChannelWallCallback {

    @Nullable
    protected final Integer groupId;
    
    protected GroupFeedPage(final MainViewManager mainView, @Nullable final Integer groupId) {
        super(mainView);
        this.groupId = groupId;
    }
    
    public static int getGroupMessageMaxLength(@NonNull final SocialGroup group) {
        return group.group_message_max_length;
    }
    
    /**
     * Returns null when there is no controller, no configuration, or no cached group, so callers
     * must treat null as no known limit. For example, groupId 7 reads
     * getSocialGroup(7).group_message_max_length, while null reads post_char_limit from the school
     * configuration.
     */
    public static Integer getPostCharLimit(@Nullable final MainController controller, @Nullable final Integer groupId) { // groupId == null --> global feed
        if (controller == null) { return null; }
        
        final AppModel dataSource = controller.getModel();
        if (groupId == null) {
            final AppConfiguration configuration = dataSource.getSchoolSession().getConfiguration();
            if (configuration == null) { return null; }
            return configuration.post_char_limit;
        }
        else {
            final SocialGroup group = dataSource.getCommunityModel().getSocialGroup(groupId);
            if (group == null) { return null; }
            return GroupFeedPage.getGroupMessageMaxLength(group);
        }
    }
    
    /**
     * There are three cases. A null category gets the "all" drawable, and a category whose icon
     * URL is null or empty gets the general category drawable. Otherwise the icon is loaded from
     * its URL.
     */
    public static AndroidImageLoaderUtils.OLLLoadableImage categoryIconFor(@Nullable final SocialPostCategory category) {
        if (category == null) {
            return new OLLLoadableImage(R.drawable.ic_all);
        }
        else if (Utils.isStringNullOrEmpty(category.icon_url)) {
            return new OLLLoadableImage(R.drawable.ic_generalcategory);
        }
        else {
            return new OLLLoadableImage(category.icon_url);
        }
    }
    
    @Override @Nullable
    public Integer getExtraId() {
        return groupId;
    }
    
    @Override
    public boolean isFullScreen() {
        // Every subclass runs full screen unless it overrides this.
        return true;
    }
    
}
