package com.dravizo.androidutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.dravizo.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

public class AndroidImageLoaderUtils {


    /** Prefix of the image url that tells we are using an internal path to an app resource (eg: R.2768) */
    private static final String INTERNAL_RESOURCE_ID_URL_PREFIX = "R.";



    /**
     * Holds one image source; each constructor sets exactly one field and leaves the others null,
     * or -1 for the resource ID.
     */
    public static final class OLLLoadableImage {
        public final String imageWebUrl;
        public final int drawableResId;
        public final Drawable drawable;
        public final Bitmap bitmap;

        /**
         * Creates an OLL loadable image from a resource (drawable) ID.
         *
         * @param drawableResId the resource (drawable) ID.
         */
        public OLLLoadableImage(@DrawableRes final int drawableResId) {
            this.imageWebUrl = null;
            this.drawableResId = drawableResId;
            this.drawable = null;
            this.bitmap = null;
        }

        /**
         * Creates an OLL loadable image from an Android bitmap that is already loaded into memory.
         *
         * @param bitmap the Android bitmap that is already loaded into memory.
         */
        public OLLLoadableImage(@NonNull final Bitmap bitmap) {
            this.imageWebUrl = null;
            // -1 marks "no resource ID"; the loader tests for -1, so a real resource must never
            // use that value.
            this.drawableResId = -1;
            this.drawable = null;
            this.bitmap = bitmap;
        }

        /**
         * Creates an OLL loadable image from an Android drawable that is already loaded into memory.
         *
         * @param drawable the Android drawable that is already loaded into memory.
         */
        public OLLLoadableImage(@NonNull final Drawable drawable) {
            this.imageWebUrl = null;
            this.drawableResId = -1;
            this.drawable = drawable;
            this.bitmap = null;
        }

        /**
         * Creates an OLL loadable image from a web url of the image.
         *
         * @param imageWebUrl the web url of the image
         */
        public OLLLoadableImage(@NonNull final String imageWebUrl) {
            this.imageWebUrl = imageWebUrl;
            this.drawableResId = -1;
            this.drawable = null;
            this.bitmap = null;
        }

    }



    /**
     *
     * @param internalResourceId The id of the resource
     * @return The ID to be loaded using this API
     */
    public static String createURLForInternalAppResourceFromDrawableResId(final int internalResourceId) {
        // For example, resource ID 2768 gives "R.2768", which the loaders recognise and parse back
        // to 2768.
        return INTERNAL_RESOURCE_ID_URL_PREFIX + internalResourceId;
    }

    /**
     * Ensures that the request does not exceed max texture size limits (defined in Android OS).
     *
     * @param requestCreator the Picasso request creator to be modified
     * @return the corresponding Picasso request creator modified to ensure Android OS texture size limits.
     */
    public static RequestCreator ensureRequestDoesntExceedMaxTextureSizeLimit(final RequestCreator requestCreator) {
        final int maxTextureSize = AndroidUtils.getMaxTextureSize();
        // Limits both sides to the max texture size while keeping the aspect ratio; onlyScaleDown
        // leaves smaller images at their own size.
        return requestCreator.resize(maxTextureSize, maxTextureSize)
                .centerInside()
                .onlyScaleDown();
    }


    @Nullable
    public static Bitmap getBitmap(@NonNull final Context _context, @Nullable final String _imageURL, final int width, final int height) {

        // Null or invalid URLs give null rather than an exception, so "R." resource URLs are
        // rejected here too.
        if (_imageURL == null || !URLUtil.isValidUrl(_imageURL)) {
            return null;
        }

        final Picasso picasso = Picasso.with(_context);
        try {
            // get() loads synchronously, so this must not be called on the UI thread.
            return picasso.load(_imageURL)
                    .resize(width, height)
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Invalidates the cached image associated with this file, so that the next load fetches it again.
     *
     * @param context the Android context
     * @param fileToRemove the file whose cached image is invalidated
     */
    public static void invalidateCachedFile(final Context context, final File fileToRemove) {
        Picasso.with(context).invalidate(fileToRemove);
    }



    /**
     *
     * @param imageURL the url or prefix with resource id that was used to load image
     * @return true if the url is a prefix that tells we are using an internal path to an app resource
     */
    public static boolean isInternalResourceFileURL(final String imageURL) {
        // Any URL beginning with "R." counts, even one that does not parse as a number; that parse
        // failure is caught by the caller.
        return !Utils.isStringNullOrEmpty(imageURL) && imageURL.startsWith(INTERNAL_RESOURCE_ID_URL_PREFIX);
    }




    /**
     * Takes a resourceId to an image and loads it async into a {@link ImageView}
     *
     * This method will do everything on the UI thread
     * @param _context : Android context to be used to get image from cache
     * @param _imageView : Image view to be filled by the image
     * @param _drawableResId : @DrawableRes the resource ID of the image
     */
    public static void loadImageIntoImageView(final Context _context, final ImageView _imageView, @DrawableRes final int _drawableResId) {

        AndroidImageLoaderUtils.runOnContextUIThreadIfPossible(_context, new Runnable() {
            @Override
            public void run() {
                loadImageIntoImageViewRun(_context, _imageView, _drawableResId);
            }
        });
    }


    /**
     * <pre>
     * Loads the image into the image view
     *
     * Attempts to load the following types of images:
     * - Bitmap
     * - Drawable
     * - Web URL
     * - Resource
     *
     * If all the above fail, then this method will set the image view's bitmap to null.
     *
     * </pre>
     *
     * @param context : Android context that will be passed to Picasso in order to fetch the image
     * @param imageView : image view to be filled
     * @param ollLoadableImage : Image resource to be loaded
     */
    public static void loadImageIntoImageView(final Context context, final ImageView imageView, final OLLLoadableImage ollLoadableImage) {

        // A null image clears the view, so any previous image does not stay visible.
        if (ollLoadableImage == null) {

            //set bitmap to null
            imageView.setImageBitmap(null);
        } else {

            try {

                // The checks run in a fixed order: bitmap, then drawable, then web URL, then
                // resource ID; the first source that is set wins.
                if (ollLoadableImage.bitmap != null) {
                    imageView.setImageBitmap(ollLoadableImage.bitmap);
                } else if (ollLoadableImage.drawable != null) {
                    imageView.setImageDrawable(ollLoadableImage.drawable);
                } else if (!Utils.isStringNullOrEmpty(ollLoadableImage.imageWebUrl)) {
                    // The URL path is posted to the UI thread when the context is an Activity, so
                    // the image may appear after this method returns.
                    loadImageIntoImageView(context, imageView, ollLoadableImage.imageWebUrl);
                } else if (ollLoadableImage.drawableResId != -1) {
                    imageView.setImageResource(ollLoadableImage.drawableResId);
                } else {

                    //set bitmap to null
                    imageView.setImageBitmap(null);
                }

            } catch (final Throwable t) {
                t.printStackTrace();
            }

        }
    }



















    /**
     * Takes a imageURL and loads it async into a {@link ImageView}, fitted to the ImageView (not in full quality).
     *
     * This method will do everything on the UI thread.
     *
     * @param _context : Android context to be used to get image from cache
     * @param _imageView : Image view to be filled by the image
     * @param _imageURL : Image URL to be loaded. Internal resources are represented with URLs starting with a
     *            prefix and the resource id (example: R.5678)
     */
    public static void loadImageIntoImageView(final Context _context, final ImageView _imageView, final String _imageURL) {
        loadImageIntoImageView(_context, _imageView, _imageURL, false);
    }

    /**
     * Takes a imageURL and loads it async into a {@link ImageView}
     *
     * This method will do everything on the UI thread
     * @param _context : Android context to be used to get image from cache
     * @param _fullQuality : indicates whether the image should be loaded in full quality (limited to the max texture size, not kept in memory cache)
     *            or fitted to the ImageView
     * @param _imageView : Image view to be filled by the image
     * @param _imageURL : Image URL to be loaded. Internal resources are represented with URLs starting with a
     *            prefix and the resource id (example: R.5678)
     */
    public static void loadImageIntoImageView(final Context _context, final ImageView _imageView, final String _imageURL, final boolean _fullQuality) {

        AndroidImageLoaderUtils.runOnContextUIThreadIfPossible(_context, new Runnable() {
            @Override
            public void run() {
                loadImageIntoImageViewRun(_context, _imageView, _imageURL, _fullQuality);
            }
        });
    }


    /**
     *
     * @param _context : Android context to be used to get image from cache
     * @param _imageView : Image view to be filled by the image
     * @param _drawableResId : @DrawableRes the resource ID of the image
     */
    private static void loadImageIntoImageViewRun(final Context _context, final ImageView _imageView, @DrawableRes final int _drawableResId) {

        // -1 is the "no resource" marker from OLLLoadableImage, so the view is cleared instead of
        // being loaded.
        if (_drawableResId == -1) {

            //set bitmap to null
            _imageView.setImageBitmap(null);
        } else {
            try {

                RequestCreator request = Picasso.with(_context).load(_drawableResId);

                // Resource images are only limited to the texture size and are not fitted to the
                // view.
                request = ensureRequestDoesntExceedMaxTextureSizeLimit(request);//Ensures max texture size limit for scaling.

                //No placeholder and no fade-in animation
                request = request.noPlaceholder().noFade();

                request.into(_imageView);
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
    *
    * @param _context : Android context to be used to get image from cache
    * @param _fullQuality : indicates whether the image should be loaded in full quality (limited to the max texture size, not kept in memory cache)
    * or fitted to the ImageView
    * @param _imageView : Image view to be filled by the image
    * @param _imageURL : Image URL to be loaded. Internal resources are represented with URLs starting with a
    * prefix and the resource id (example: R.5678)
    */
    private static void loadImageIntoImageViewRun(final Context _context, final ImageView _imageView, final String _imageURL, final boolean _fullQuality) {

        if (Utils.isStringNullOrEmpty(_imageURL)) {

            //set bitmap to null
            _imageView.setImageBitmap(null);
        } else {
            try {

                RequestCreator request;

                if (isInternalResourceFileURL(_imageURL)) {

                    // substring(2) drops the two-character "R." prefix: "R.5678" gives 5678. A
                    // non-number throws NumberFormatException, which is caught below and leaves
                    // the view unchanged.
                    final int resId = Integer.parseInt(_imageURL.substring(2, _imageURL.length()));
                    request = Picasso.with(_context).load(resId);
                } else {
                    request = Picasso.with(_context).load(_imageURL);
                }

                // Full quality skips fit() and uses NO_STORE, so large images are not kept in the
                // memory cache.
                if (_fullQuality) {

                    request = ensureRequestDoesntExceedMaxTextureSizeLimit(request);//Ensures max texture size limit for scaling.

                    //Disables memory cache, since we know that the user won't load the same URL multiple times.
                    request = request.memoryPolicy(MemoryPolicy.NO_STORE);
                }
                else {

                    //Fit the image in the image view
                    request = request.fit().centerInside();
                }
                request.into(_imageView);
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }

    }


    private static void runOnContextUIThreadIfPossible(final Context context, final Runnable runnable) {

        // A null context or runnable silently does nothing, so the view is not even cleared.
        if ((context == null) || (runnable == null)) {
            return;
        }

        if (context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            // Contexts that are not an Activity run the task on the calling thread, so callers
            // must already be on the UI thread.
            runnable.run();
        }
    }

}
