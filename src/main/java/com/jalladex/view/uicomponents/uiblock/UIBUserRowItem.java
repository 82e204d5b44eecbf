/*
 * Shows a user as a row item with the avatar thumbnail as its image, the user name as its title,
 * and a badge view. setUser turns the user into image and title params at once, while applyParams
 * reads the stored user again to show or hide the badge, so initView must have found the badge
 * view before applyParams runs.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.UserInterface;

public class UIBUserRowItem extends AbstractUIBImageRowItem<UIBUserRowItem.Params>{
	
	public static final class Params extends AbstractUIBImageRowItem.Params<UIBUserRowItem> {
		
		/**
		 * Kept so applyParams can decide badge visibility; a null user hides the badge.
		 */
		@Nullable private UserInterface user;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setUser(@Nullable UserInterface user) {
			this.user = user;
			
			String userName;
			String avatarThumbUrl;
			// A null user gives an empty title and an empty image URL rather than keeping values
			// from an earlier setUser call.
			if (user == null) {
				userName = "";
				avatarThumbUrl = "";
			} else {
				avatarThumbUrl = user.getAvatarThumbUrl();
				userName = user.getUserName();
			}
			setImage(new AndroidImageLoaderUtils.OLLLoadableImage(avatarThumbUrl));
			setTitle(userName);
			
			setHasImageOutline(true);
			setTargetImageRoundingRadius(null);
			
			return this;
		}
		
	}
	
	private View userBadgeView;

	public UIBUserRowItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		userBadgeView.setVisibility(params.user == null || !params.user.hasCCUserBadge() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user;
	}

	@Override
	protected int getBaseRowItemUIBVResId() {
		return R.id.component_ui_block_user_base;
	}
	
	@Override
	protected int getThumbImageUIBVResId() {
		return R.id.component_ui_block_user_image;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		
		userBadgeView = rootView.findViewById(R.id.component_ui_block_user_badge);
	}

}
