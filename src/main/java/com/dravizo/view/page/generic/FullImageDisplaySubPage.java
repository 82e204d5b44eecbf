package com.dravizo.view.page.generic;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A subpage displaying an image in full screen, with an optional caption.
 * Tapping the image shows the header for a few seconds.
 */
public class FullImageDisplaySubPage extends AbstractSubPage {

    /**
     * How long the header stays visible after the last tap, in milliseconds.
     */
    private static final long DELAY_BEFORE_HIDDING_HEADER = 3000;

    private final String imageUrl;
    private final String captionText;

    private View headerContainer;
    /**
     * Timestamp of the most recent toggle; -1 until the first one. Delayed hides compare against
     * it to tell whether they are stale.
     */
    private long lastToggleStartTime = -1;

    public FullImageDisplaySubPage(MainView _mainView, String _imageUrl) {
        this(_mainView, _imageUrl, null);
    }

    public FullImageDisplaySubPage(MainView _mainView, String _imageUrl, String _captionText) {
        super(_mainView);
        this.imageUrl = _imageUrl;
        this.captionText = _captionText;
    }

    //
    //			Header container visibility handling
    //

    private void toggleHeaderVisibility() {
        // Every call stamps a new start time, so a hide scheduled by an earlier tap sees a
        // mismatch and does nothing. Two taps within the same millisecond share a stamp, and the
        // earlier hide then still applies.
        this.lastToggleStartTime = System.currentTimeMillis();
        final long currentToggleStartTime = this.lastToggleStartTime;

        // show it
        AndroidUtils.setViewVisibleWithFadeAnimation(this.headerContainer, View.VISIBLE);

        // In 3s in the future, hide it again if it is visible and no newer toggle happened
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides only if no newer toggle happened since this one was scheduled and the
                // header is still shown. Each tap therefore restarts the 3000 ms countdown instead
                // of stacking hides.
                if ((FullImageDisplaySubPage.this.lastToggleStartTime == currentToggleStartTime) && (FullImageDisplaySubPage.this.headerContainer.getVisibility() == View.VISIBLE)) {
                    AndroidUtils.setViewVisibleWithFadeAnimation(FullImageDisplaySubPage.this.headerContainer, View.GONE);
                }
            }
        }, DELAY_BEFORE_HIDDING_HEADER);
    }

    //
    //			Abstract implementations
    //

    @Override
    public int getLayoutID() {
        return R.layout.subpage_full_image_display;
    }

    @Override
    public void initComponents(View view) {

        // Find header container and hide it
        this.headerContainer = view.findViewById(R.id.component_header_container);
        // Starts hidden so that the fade-in from the first toggle is visible.
        this.headerContainer.setVisibility(View.GONE);

        // Display image
        WebPhotoView imageView = (WebPhotoView) view.findViewById(R.id.subpage_full_image_display_imageview);
        imageView.setBitmapUrlFullQuality(this.imageUrl);

        // Init caption text view
        TextView captionTextView = (TextView) view.findViewById(R.id.subpage_full_image_display_caption_textview);
        // A null caption removes the text view from the layout; an empty string still shows an
        // empty view.
        if (this.captionText == null) {
            captionTextView.setVisibility(View.GONE);
        }
        else {
            captionTextView.setText(this.captionText);
        }

        // When image is tapped, toggle header
        imageView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View _view, float _x, float _y) {
                toggleHeaderVisibility();
            }
        });

        // Shows the header once on open, so it appears for 3 seconds and then fades without any
        // tap.
        this.toggleHeaderVisibility();
    }

    @Override
    public int getInAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }

    @Override
    public int getOutAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.IMAGE_FULL_SCREEN;
    }

    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    /*
     * This is an overlay page
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /*
     * For full screen display we don't care if multi pane is active
     */
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

}
