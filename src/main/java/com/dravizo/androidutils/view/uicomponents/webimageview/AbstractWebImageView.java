package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.utils.Utils;

/**
 * Wraps an image view of type T that fills this layout, and loads images from URLs, resources,
 * bitmaps or drawables into it.
 */
public abstract class AbstractWebImageView<T extends ImageView> extends RelativeLayout {

	private Runnable onSizeChangedRunnable = null;
	final T imageView;

	public AbstractWebImageView(Context context) {
		super(context);

		this.imageView = this.createImageView(context, null);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public AbstractWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.imageView = this.createImageView(context, attrs);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createImageView(Context context, AttributeSet attrs);

	public T getImageView() {
		return this.imageView;
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

		// A zero width or height means the view is not laid out yet, so a deferred load waits for
		// a real size.
		if (newWidth != 0 && newHeight != 0) {
			if (this.onSizeChangedRunnable != null) {
				this.onSizeChangedRunnable.run();
			}
		}
	}

	/**
	 * Set the img for the given url
	 *
	 * @param _imageURL
	 */
	public void setBitmapUrl(final String _imageURL) {
		this.setBitmapUrl(_imageURL, false);
	}

	/**
	 * Set the img for the given url, in full quality
	 *
	 * @param _imageURL
	 */
	public void setBitmapUrlFullQuality(final String _imageURL) {
		this.setBitmapUrl(_imageURL, true);
	}

	/**
	 * A URL load that is not full quality needs the view's size. If width or height is still zero,
	 * the load is deferred to onSizeChanged. A null URL or a full-quality load always runs at once
	 * and drops any deferred load.
	 */
	private void setBitmapUrl(final String _imageURL, boolean _fullQuality) {
		if (_imageURL == null || _fullQuality) {
			this.onSizeChangedRunnable = null;
		} else {
			// If we cannot get the bounds, we wait for the view to be laid out.
			if (this.getWidth() == 0 || this.getHeight() == 0) {
				this.onSizeChangedRunnable = new Runnable() {

					@Override
					public void run() {
						AbstractWebImageView.this.setBitmapUrlRun(_imageURL, false);
					}
				};

				return;
			}

			// Drops any deferred load so an older URL cannot replace this one when the view is
			// next resized.
			this.onSizeChangedRunnable = null;
		}

		this.setBitmapUrlRun(_imageURL, _fullQuality);
	}

	private void setBitmapUrlRun(String _imageURLUneffective, boolean _fullQuality) {
		// Clears the previous image first, so a null or empty URL leaves the view blank and not
		// showing the last image.
		this.imageView.setImageBitmap(null);

		if (Utils.isStringNullOrEmpty(_imageURLUneffective)) {
			return;
		}

		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, _imageURLUneffective, _fullQuality);
	}

	/**
	 * Set the bitmap of the img_Image
	 *
	 * @param _bitmap
	 */
	private void setImageBitmap(Bitmap _bitmap) {
		this.imageView.setImageBitmap(_bitmap);
	}

	/**
	 * sets the image from a OLLLoadableImage descriptor
	 *
	 * @param _loadableImage
	 */
	public void setImage(@Nullable final AndroidImageLoaderUtils.OLLLoadableImage _loadableImage) {
		if (_loadableImage == null) {
			this.setBitmapUrl(null);
			return;
		}

		// Priority order: drawable, then web URL, then resource id (-1 means none), then bitmap.
		// Only the drawable branch and the empty case fall through to clear the image view.
		if (_loadableImage.drawable != null) {
			this.setBackgroundDrawable(_loadableImage.drawable);
		} else if (!Utils.isStringNullOrEmpty(_loadableImage.imageWebUrl)) {
			this.setBackgroundDrawable(null);
			this.setBitmapUrl(_loadableImage.imageWebUrl);
			return;
		} else if (_loadableImage.drawableResId != -1) {
			this.setBackgroundDrawable(null);
			this.onSizeChangedRunnable = null;
			this.setImageResource(_loadableImage.drawableResId);
			return;
		} else if (_loadableImage.bitmap != null) {
			this.setBackgroundDrawable(null);
			this.setImageBitmap(_loadableImage.bitmap);
			return;
		} else {
			this.setBackgroundDrawable(null);
		}
		
		// Clears the image view and any deferred URL load, so only the background drawable, if
		// any, stays visible.
		this.setBitmapUrl(null);
	}

	/**
	 * sets a drawable for the underlying image view
	 *
	 * @param _drawable
	 *
	 * @see ImageView#setImageDrawable(Drawable)
	 */
	@SuppressWarnings ("deprecation")
	public void setImageDrawable(Drawable _drawable) {
		try {
			this.imageView.setImageDrawable(_drawable);
		} catch (Throwable error) {
			error.printStackTrace();
		}
	}

	/**
	 * sets a drawable resource for the underlying image view
	 *
	 * @param _imgResID
	 *
	 * @see ImageView#setImageResource(int)
	 */
	@SuppressWarnings ("deprecation")
	public void setImageResource(int _imgResID) {
		try {
			AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, _imgResID);
		} catch (Throwable error) {
			error.printStackTrace();
		}
	}

	/**
	 * Set the scale type of the underlying image view
	 *
	 * @param _scaleType
	 *
	 * @see ImageView#setScaleType(ImageView.ScaleType)
	 */
	public void setScaleType(ImageView.ScaleType _scaleType) {
		this.imageView.setScaleType(_scaleType);
	}
}
