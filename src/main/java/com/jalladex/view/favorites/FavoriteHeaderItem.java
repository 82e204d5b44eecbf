package com.jalladex.view.favorites;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A section header of the favorites edit list: a title, an optional hint under it and an optional
 * action button (e.g. reorder).
 */
final class FavoriteHeaderItem {
	@NonNull final String mTitle;
	@Nullable final String mHint;
	@Nullable final String mActionButtonText;
	@Nullable final View.OnClickListener mActionButtonOnClickListener;
	
	FavoriteHeaderItem(@NonNull String title) {
		this(title, null, null, null);
	}
	
	FavoriteHeaderItem(@NonNull String title, @Nullable String hint) {
		this(title, hint, null, null);
	}
	
	FavoriteHeaderItem(@NonNull String title, @Nullable String hint, @Nullable String actionButtonText, @Nullable View.OnClickListener actionButtonOnClickListener) {
		this.mTitle = title;
		this.mHint = hint;
		this.mActionButtonText = actionButtonText;
		this.mActionButtonOnClickListener = actionButtonOnClickListener;
	}
}
