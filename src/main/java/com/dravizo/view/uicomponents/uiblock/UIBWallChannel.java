/*
 * Renders one channel row with an icon, a name and an unread marker. initView looks up the views,
 * and setParams must come after it. The selected state tints the icon with the branding color,
 * disables the row, gives it a gray background and removes the click listener. The unselected
 * state uses dark gray, a transparent background and the click listener from params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebFlatScaledImageView;

public class UIBWallChannel extends AbstractUIB<UIBWallChannel.Params> {
	
	/**
	 * Fields are package-private and read directly by setParams; the setters only chain.
	 */
	public static final class Params extends AbstractUIBParams<UIBWallChannel> {
		@Nullable
		AndroidImageLoaderUtils.OLLLoadableImage icon;
		@Nullable
		String channelName;
		boolean selected;
		boolean hasUnreadContent;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIcon(AndroidImageLoaderUtils.OLLLoadableImage icon) {
			this.icon = icon;
			return this;
		}

		public Params setChannelName(String channelName) {
			this.channelName = channelName;
			return this;
		}

		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}

		public Params setHasUnreadContent(boolean hasUnreadContent) {
			this.hasUnreadContent = hasUnreadContent;
			return this;
		}
	}
	
	
	// Views
	
	private TextView nameTextView;
	private WebFlatScaledImageView iconImageView;
	private View rootView;
	
	private View unreadMarkerView;
	
	public UIBWallChannel(@NonNull Context context) {
		super(context);
	}

	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_wall_channel;
	}

	@Override
	protected void initView(View topView) {
		this.rootView = topView.findViewById(R.id.component_ui_block_wall_channel_root_view);
		this.iconImageView = (WebFlatScaledImageView) topView.findViewById(R.id.component_ui_block_wall_channel_imageview);
		this.nameTextView = (TextView) topView.findViewById(R.id.component_ui_block_wall_channel_textview);
		this.unreadMarkerView = topView.findViewById(R.id.component_ui_block_wall_channel_unread_marker);
	}
	
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		this.iconImageView.setImage(params.icon);
		this.nameTextView.setText(params.channelName);
		// GONE also removes the marker's space from the layout.
		this.unreadMarkerView.setVisibility(params.hasUnreadContent ? View.VISIBLE : View.GONE);
		if(params.selected) {
			this.iconImageView.getImageView().setAllPaintColors(AppBranding.getBrandingColorForUIControl(this.context));
			this.getInflatedView().setEnabled(false);
			this.rootView.setBackgroundColor(AndroidUtils.getColor(this.context, R.color.light_gray4));
			this.setOnClickListener(null); // reset here to disable it, since on layout refresh on click states may be restored
		} else {
			this.iconImageView.getImageView().setAllPaintColors(AndroidUtils.getColor(this.context, R.color.dark_gray4));
			this.getInflatedView().setEnabled(true);
			this.rootView.setBackgroundColor(Color.TRANSPARENT);
			// Restores the listener carried by the base params, which the selected branch cleared.
			this.setOnClickListener(params.onClickListener);
		}
	}
}
