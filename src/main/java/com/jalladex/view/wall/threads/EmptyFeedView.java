/*
 * Inflates the empty-feed layout, an image with a line of text, without attaching it, and shows or
 * collapses it on demand. updateEmptyState reposts itself to the UI thread when called from
 * another thread. It then either shows the view at wrap-content height with the given image and
 * text, or hides it at one pixel height and drops its bitmap.
 */
package com.jalladex.view.wall.threads;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oohlalamobiledsu.R;

public class EmptyFeedView {
	private final ImageView imageView;
	private final TextView textView;
	
	private final View emptyView;
	
	public EmptyFeedView(Context context, ViewGroup contentView) {
		// Inflating against contentView with attachToRoot false gives the view layout params from
		// that parent while leaving it to the caller to add it, for example as a list footer.
		emptyView = app.core.ui.ViewUtils.getLayoutInflater(context).inflate(R.layout.component_empty_feed, contentView, false);
		
		imageView = emptyView.findViewById(R.id.page_wall_tab_empty_feed_image);
		textView = emptyView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}
	
	public View getView() {
		return emptyView;
	}
	
	public void updateEmptyState(final Context context, final boolean isVisible, final int imageIconResId, final int feedDescriptionResId) {
		// the lists report their changes from their request threads: the views change on the UI thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			emptyView.post(new Runnable() {
				@Override
				public void run() {
					updateEmptyState(context, isVisible, imageIconResId, feedDescriptionResId);
				}
			});
			return;
		}
		// Hidden state keeps a height of 1, and shown state switches to WRAP_CONTENT below; both
		// are written back through setLayoutParams.
		int height = 1;
		
		ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
		
		if (isVisible) {
			emptyView.setVisibility(View.VISIBLE);
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			com.dravizo.androidutils.AndroidImageLoaderUtils.loadImageIntoImageView(context, imageView, imageIconResId);
			textView.setText(feedDescriptionResId);
		} else {
			emptyView.setVisibility(View.GONE);
			// The image resource id is ignored on this branch, so callers may pass -1 when hiding.
			imageView.setImageBitmap(null);
		}
		
		layoutParams.height = height;
		emptyView.setLayoutParams(layoutParams);
	}
}
