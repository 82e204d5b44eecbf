package com.jalladex.view.wall.threads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oohlalamobiledsu.R;

/**
 * Footer row shown when the feed is empty; it stays in the list and is collapsed rather than
 * removed.
 */
public class EmptyFeedView {
	private final ImageView imageView;
	private final TextView textView;
	
	private final View emptyView;
	
	public EmptyFeedView(Context context, ViewGroup contentView) {
		emptyView = app.core.ui.ViewUtils.getLayoutInflater(context).inflate(R.layout.component_empty_feed, contentView, false);
		
		imageView = emptyView.findViewById(R.id.page_wall_tab_empty_feed_image);
		textView = emptyView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}
	
	public View getView() {
		return emptyView;
	}
	
	public void updateEmptyState(Context context, boolean isVisible, int imageIconResId, int feedDescriptionResId) {
		// Height 1 keeps the hidden footer effectively collapsed; visible state uses wrap content.
		int height = 1;
		
		ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
		
		if (isVisible) {
			emptyView.setVisibility(View.VISIBLE);
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			com.dravizo.androidutils.AndroidImageLoaderUtils.loadImageIntoImageView(context, imageView, imageIconResId);
			textView.setText(feedDescriptionResId);
		} else {
			emptyView.setVisibility(View.GONE);
			// Clearing the bitmap when hidden drops the image reference.
			imageView.setImageBitmap(null);
		}
		
		layoutParams.height = height;
		emptyView.setLayoutParams(layoutParams);
	}
}
