package com.jalladex.androidutils.app.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The AndroidX base of J's main activity: each layout inflated through its inflater is reported to
 * {@link #onViewInflated(View)}, where the activity styles the views it knows.
 */
public abstract class AbstractMainActivity extends AppCompatActivity {

	/**
	 * Called with the root view of each layout inflated through {@link #getLayoutInflater()}.
	 */
	protected void onViewInflated(@Nullable final View rootView) {
	}

	@NonNull
	@Override
	public LayoutInflater getLayoutInflater() {
		final LayoutInflater source = super.getLayoutInflater();
		return new LayoutInflater(source, this) {
			@Override
			public LayoutInflater cloneInContext(final Context newContext) {
				return source.cloneInContext(newContext);
			}

			@Override
			public View inflate(final int resource, final ViewGroup root, final boolean attachToRoot) {
				final View view = source.inflate(resource, root, attachToRoot);
				onViewInflated(attachToRoot && root != null ? root.getChildAt(root.getChildCount() - 1) : view);
				return view;
			}
		};
	}
}
