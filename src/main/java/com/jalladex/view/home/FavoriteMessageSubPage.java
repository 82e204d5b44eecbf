/*
 * Base for small transparent dialogs about favorites: subclasses pass an icon background color,
 * icon, optional title, message and optional details text, and initSubComponents binds them into
 * the shared layout. A null title or null details hides that text view. Taps outside the card do
 * not dismiss it, so the close button, which calls closeSubPage, is the one dismissal path set up
 * here, and subclasses extend closeSubPage to act when the dialog goes away.
 */
package com.jalladex.view.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.TransparentSubPage;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

public abstract class FavoriteMessageSubPage extends TransparentSubPage {
	
	/**
	 * Color resource id, resolved against the activity when the icon circle is drawn.
	 */
	@ColorRes private final int iconBackgroundColorResId;
	@DrawableRes private final int iconResId;
	/**
	 * A null id hides the title view instead of showing empty text.
	 */
	@Nullable @StringRes private final Integer titleResId;
	@StringRes private final int messageResId;
	/**
	 * Plain text, not a resource id; only null hides it, so an empty string still leaves the view
	 * visible.
	 */
	@Nullable private final String detailsText;
	
	FavoriteMessageSubPage(@NonNull MainViewManager mainView, @ColorRes int iconBackgroundColorResId, @DrawableRes int iconResId, @Nullable @StringRes Integer titleResId, @StringRes int messageResId, @Nullable String detailsText) {
		super(mainView);
		
		this.iconBackgroundColorResId = iconBackgroundColorResId;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.detailsText = detailsText;
	}
	
	@Override
	protected boolean canClickOutSideToClose() {
		return false;
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_user_favorite_message;
	}

	@Override
	protected void initSubComponents(@NonNull View v) {
		final View iconContainer = v.findViewById(R.id.subpage_user_favorite_message_icon_container);
		// The icon sits on a circle filled with the resolved color, drawn as the container's
		// background.
		ViewUtils.setBackground(iconContainer, new CircleDrawable(ViewUtils.getColor(controller.getActivity(), iconBackgroundColorResId)));
		
		final ImageView iconView = (ImageView) v.findViewById(R.id.subpage_user_favorite_icon_view);
		AndroidImageLoaderUtils.loadImageIntoImageView(controller.getActivity(), iconView, iconResId);
		
		final TextView titleTextView = (TextView) v.findViewById(R.id.subpage_user_favorite_title_textview);
		// Visibility is set on both branches so the view state does not depend on the layout's
		// default.
		if (titleResId == null) {
			titleTextView.setVisibility(View.GONE);
		}
		else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(titleResId);
		}
		
		final TextView messageTextView = (TextView) v.findViewById(R.id.subpage_user_favorite_message_textview);
		messageTextView.setText(messageResId);
		
		final TextView detailsTextView = (TextView) v.findViewById(R.id.subpage_user_favorite_details_textview);
		if (detailsText == null) {
			detailsTextView.setVisibility(View.GONE);
		}
		else {
			detailsTextView.setVisibility(View.VISIBLE);
			detailsTextView.setText(detailsText);
		}
		
		// The click is reported under the back/close action before the page closes;
		// callback.complete is called after closeSubPage returns.
		v.findViewById(R.id.subpage_user_favorite_message_close_button).setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
	}
	
}
