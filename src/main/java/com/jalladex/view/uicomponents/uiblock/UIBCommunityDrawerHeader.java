/*
 * Shows the header of the community drawer: a round avatar and a name for either the current user
 * or the member the user is acting as, plus an optional action button. The caller supplies the
 * click actions in Params, and applyParams reads the user and use-as state from the MainController
 * found from the context. Nothing is updated when there is no controller or no current user. The
 * dropdown affordance on the use-as container is enabled only when the community model reports
 * more than one use-as option.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBCommunityDrawerHeader extends AbstractUIB<UIBCommunityDrawerHeader.Params> {
	
	/**
	 * Builder-style holder for the two optional click actions. Each setter returns this so that
	 * calls can be chained.
	 */
	public static final class Params extends AbstractUIBParams<UIBCommunityDrawerHeader> {
		
		/**
		 * Shown on the action button only when the user is shown as themselves. A null value hides
		 * the button.
		 */
		@Nullable
		private ActionClickListener notificationSettingsButtonAction;
		/**
		 * Attached to the use-as container only when multiple use-as options exist. Otherwise it
		 * is ignored.
		 */
		@Nullable
		private ActionClickListener useAsSelectionButtonAction;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setNotificationSettingsButtonAction(ActionClickListener action) {
			this.notificationSettingsButtonAction = action;
			return this;
		}
		
		public Params setUseAsSelectionButtonAction(@Nullable ActionClickListener action) {
			this.useAsSelectionButtonAction = action;
			return this;
		}
	}
	
	/**
	 * View references looked up once in initView. applyParams only reconfigures them, so it needs
	 * initView to have run first.
	 */
	private View useAsContainer;
	private UIBVThumbImage avatarImageView;
	private TextView nameTextView;
	private View dropdownIcon;
	private View actionButton;
	
	public UIBCommunityDrawerHeader(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_community_drawer_header;
	}
	
	@Override
	protected void initView(View view) {
		useAsContainer = view.findViewById(R.id.component_ui_block_community_drawer_header_use_as_container);
		avatarImageView = (UIBVThumbImage) view.findViewById(R.id.component_ui_block_community_drawer_header_avatar_image);
		nameTextView = (TextView) view.findViewById(R.id.component_ui_block_community_drawer_header_name_textview);
		dropdownIcon = view.findViewById(R.id.component_ui_block_community_drawer_header_dropdown_icon);
		actionButton = view.findViewById(R.id.component_ui_block_community_drawer_header_action_button);
	}

	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		// Both early returns leave every view exactly as it was, so earlier content stays visible.
		MainController presenter = MainController.fromContext(context);
		if(presenter == null) {
			return;
		}
		
		User user = presenter.getUserController().getCurrentUser();
		if(user == null) {
			return;
		}
		
		final String nameText;
		final AndroidImageLoaderUtils.OLLLoadableImage avatarImageSource;
		// Each of the three values is assigned in both branches below, which lets them stay final.
		final ActionClickListener actionButtonAction;
		
		// When acting as another community member, show that member instead of the user
		Tuple2<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> info = presenter.getCommunityModel().getUseAsMemberInfo();
		if(info == null) {
			nameText = user.username;
			avatarImageSource = new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url);
			actionButtonAction = params.notificationSettingsButtonAction;
		}else {
			nameText = info.get1().displayName;
			avatarImageSource = new AndroidImageLoaderUtils.OLLLoadableImage(info.get1().avatarImageUrl);
			// When another member is shown, no action is offered, so the button is hidden further
			// down.
			actionButtonAction = null;
		}
		
		avatarImageView.setParams(new UIBThumbImage.Params(context).setHasCircularImage(true).setImage(avatarImageSource));
		nameTextView.setText(nameText);
		
		// Both branches set the listener, the enabled state and the icon visibility. A reused
		// header that drops from several options to one therefore keeps no stale listener or
		// dropdown.
		if(presenter.getCommunityModel().hasMultipleUseAsOptions()) {
			useAsContainer.setOnClickListener(params.useAsSelectionButtonAction);
			useAsContainer.setEnabled(true);
			dropdownIcon.setVisibility(View.VISIBLE);
		}else {
			useAsContainer.setOnClickListener(null);
			useAsContainer.setEnabled(false);
			dropdownIcon.setVisibility(View.GONE);
		}
		
		// A null action comes either from the use-as branch or from a caller that never set a
		// notification action. In both cases the button is hidden.
		if(actionButtonAction == null) {
			actionButton.setVisibility(View.GONE);
		}else {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(actionButtonAction);
		}
	}
}
