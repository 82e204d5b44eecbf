/*
 * Static helpers that decide whether the current user may create, edit, delete, react to or report
 * channel posts, pick avatar images for channels, and open the page behind a community member.
 * Each permission check looks the channel up by id in the community model and reads one flag from
 * its membership permission data; when the channel is not found, the answer is false. Member
 * navigation sends users to profiles and stores or calendars to their own pages, and opens nothing
 * for other member types.
 */
package com.jalladex.view.community;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.graphics.text.TextDrawable;
import com.dravizo.studentlifemobileapi.resource.AbstractChannelPost;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface.CommunityMemberType;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.ChannelPermissionData;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.d.personal.ProfilePage;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.chat.SubpageHost;
import com.jalladex.view.store.StoreHomePage;

public final class CommunityPermissions {
	
	public static boolean canCreateSubLevelPost(@NonNull MainController controller, @Nullable Integer channelId) {
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelId);
		// The null check short-circuits, so membership data is read only for a channel that was
		// found.
		return channel != null && channel.membership_data.permission_data.can_create_sub_level_post;
	}
	
	public static boolean canDeletePost(@NonNull MainController controller, @NonNull AbstractChannelPost channelPost, boolean isOwnPost) {
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelPost.channel_id);
		if (channel == null) return false;
		
		// Own posts use the self-post flag; for other posts the member type code picks the flag,
		// and any code that does not map to USER, including an unrecognised one, uses the non-user
		// flag.
		if (isOwnPost) {
			return channel.membership_data.permission_data.can_delete_self_post;
		}else {
			CommunityMemberType postMemberType = CommunityMemberType.getForMemberTypeCode(channelPost.member_type);
			boolean isUserMember = postMemberType == CommunityMemberType.USER;
			
			ChannelPermissionData channelPermissionData = channel.membership_data.permission_data;
			
			if (isUserMember) {
				return channelPermissionData.can_delete_user_member_post;
			}else {
				return channelPermissionData.can_delete_non_user_member_post;
			}
		}
	}
	
	public static boolean canEditPost(@NonNull MainController controller, @NonNull AbstractChannelPost channelPost, boolean isOwnPost) {
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelPost.channel_id);
		if (channel == null) return false;
		
		// Same choice as canDeletePost, reading the edit flags instead of the delete flags.
		if (isOwnPost) {
			return channel.membership_data.permission_data.can_edit_self_post;
		}else {
			CommunityMemberType postMemberType = CommunityMemberType.getForMemberTypeCode(channelPost.member_type);
			boolean isUserMember = postMemberType == CommunityMemberType.USER;
			
			ChannelPermissionData channelPermissionData = channel.membership_data.permission_data;
			
			if (isUserMember) {
				return channelPermissionData.can_edit_user_member_post;
			}else {
				return channelPermissionData.can_edit_non_user_member_post;
			}
		}
	}
	
	public static boolean canReactToPost(@NonNull MainController controller, @Nullable Integer channelId) {
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelId);
		return channel != null && channel.membership_data.permission_data.can_react_on_post;
	}
		
	public static boolean canCreateTopLevelPost(@NonNull MainController controller, @Nullable Integer channelId) {
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelId);
		return channel != null && channel.membership_data.permission_data.can_create_top_level_post;
	}
		
	public static boolean canReportPost(@NonNull MainController controller, @NonNull AbstractChannelPost channelPost, boolean isOwnPost) {
		// Own posts can never be reported, whatever the channel flag says; this is decided before
		// any channel lookup.
		if (isOwnPost) return false;
		
		Channel channel = controller.getModel().getCommunityModel().getChannel(channelPost.channel_id);
		return channel != null && channel.membership_data.permission_data.can_report_post;
	}
	
	// ---------------------------------------------
	
	public static @NonNull OLLLoadableImage getChannelAvatar(@Nullable Channel channel) {
		// A missing channel gets the same generic category icon as a channel without an image.
		if (channel == null) return new OLLLoadableImage(R.drawable.ic_generalcategory);
		return getAvatarForImage(channel.image);
	}
	
	public static @NonNull OLLLoadableImage getAvatarForImage(@Nullable String image) {
		if (Utils.isStringNullOrEmpty(image)) return new OLLLoadableImage(R.drawable.ic_generalcategory);
		
		if (image.length() == 2) { // two-character text avatar
			return new OLLLoadableImage(new TextDrawable(image));
		} else if (image.startsWith("https://")) {
			return new OLLLoadableImage(image);
		} else {
			return new OLLLoadableImage(R.drawable.ic_generalcategory);
		}
	}
	
	// ---------------------------------------------
	
	public static void openMemberPage(@NonNull MainViewManager mainView, @NonNull CommunityMemberType memberType, int memberId) {
		// Users open a profile, stores and calendars open their detail pages, and any other member
		// type leaves subPage null so nothing is shown.
		if (memberType == CommunityMemberType.USER) {
			openUserProfile(mainView, memberId);
		} else {
			SubPage subPage = null;
			if (memberType == CommunityMemberType.STORE) {
				subPage = new StoreHomePage(mainView, memberId);
			}else if (memberType == CommunityMemberType.CALENDAR) {
				subPage = new SchoolCalendarDetailsPage(mainView, memberId);
			}
			
			if (subPage != null) {
				mainView.showPage(subPage);
			}
		}
	}
		
	public static void openMemberPage(@NonNull MainViewManager mainView, @NonNull CommunityMemberInterface member) {
		openMemberPage(mainView, member.getMemberType(), member.getId());
	}
		
	public static void openUserProfile(@NonNull MainViewManager mainView, int userId) {
		// View mode 0 opens the user's profile rather than the chat.
		openUserProfileWithSource(mainView, userId, 0);
	}
	
	public static void openUserProfileWithSource(@NonNull MainViewManager mainView, int userId, int viewMode) {
		MainController controller = mainView.getHost();
		User curUser = controller.getUserController().getCurrentUser();
		// Returns without feedback for non-positive ids or when no current user is loaded.
		if (userId <= 0 || curUser == null) return;
		
		// Tapping one's own id asks for confirmation and then opens the own ProfilePage, ignoring
		// viewMode; other users open SubpageHost with viewMode only when social features are
		// enabled, otherwise nothing happens.
		if (curUser.id == userId) {
			ViewUtils.showDialog(new DialogBuilder(controller.getActivity())
						.setMessage(R.string.open_own_profile_confirmation)
						.setPositiveButton(R.string.yes)
						.setNegativeButton(R.string.no)
						.setPositiveAction(new Runnable() {
							@Override
							public void run() {
								mainView.showPage(new ProfilePage(mainView));
							}
						})
					);
		}else if (controller.getModel().getSchoolSession().isSocialEnabled()) { // open user profile
			mainView.showPage(new SubpageHost(mainView, userId, viewMode));
		}
	}
	
}
