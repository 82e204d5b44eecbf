/*
 * Shows a web image inside a container held to a display ratio, with alignment, padding and an
 * optional fullscreen tap. Params collects the ratio, image, gravity and padding, converting the
 * padding from dip to pixels in each setter. applyParams sends the ratio to the
 * DisplayRatioFittedFrameLayout and the image to the WebImageView, sets the gravity on the image's
 * layout params, and applies the padding as margins on the container. If the caller set no click
 * listener and the image has a non-empty web URL, it installs a listener that pushes a
 * FullImageSubPage. Both views are assigned only in initView, which must run before applyParams.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.subpage2.FullImageSubPage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.DisplayRatioFittedFrameLayout;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRatioFittedImage extends AbstractUIB<UIBRatioFittedImage.Params> {


    public static class Params extends AbstractUIBParams<UIBRatioFittedImage> {

        /**
         * Forwarded unchanged to the container on every applyParams call, including when it is
         * null.
         */
        @Nullable private Double displayRatio;

        @Nullable private AndroidImageLoaderUtils.OLLLoadableImage image;

        /**
         * Gravity flags for the image inside its container; the default is centered.
         */
        private int imageAlignment = Gravity.CENTER;

        /**
         * Stored in pixels. Each setter converts its dip argument with ViewUtils.dpToPx and
         * rounds, so a conversion result of 10.5 is stored as 11. A side whose setter is never
         * called stays 0.
         */
        private int paddingTopPixels;
        private int paddingLeftPixels;
        private int paddingBottomPixels;
        private int paddingRightPixels;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setDisplayRatio(@Nullable Double displayRatio) {
            this.displayRatio = displayRatio;
            return this;
        }

        public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
            this.image = image;
            return this;
        }

        public Params setImageAlignment(int imageAlignment) {
            this.imageAlignment = imageAlignment;
            return this;
        }

        public Params setImagePaddingTopDip(int paddingDip) {
            this.paddingTopPixels = Math.round(ViewUtils.dpToPx(context, paddingDip));
            return this;
        }

        public Params setImagePaddingLeftDip(int paddingDip) {
            this.paddingLeftPixels = Math.round(ViewUtils.dpToPx(context, paddingDip));
            return this;
        }

        public Params setImagePaddingBottomDip(int paddingDip) {
            this.paddingBottomPixels = Math.round(ViewUtils.dpToPx(context, paddingDip));
            return this;
        }

        public Params setImagePaddingRightDip(int paddingDip) {
            this.paddingRightPixels = Math.round(ViewUtils.dpToPx(context, paddingDip));
            return this;
        }
    }

    private DisplayRatioFittedFrameLayout imageViewContainer;
    private WebImageView imageView;

    public UIBRatioFittedImage(@NonNull Context context) {
        super(context);
    }

    /**
     * Changes the gravity only when the image's layout params are FrameLayout params; any other
     * type returns with the gravity unchanged. Passing the mutated object back through
     * setLayoutParams makes the view lay itself out again.
     */
    private void applyImageAlignment(@NonNull UIBRatioFittedImage.Params params) {

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }

        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;

        frameLayoutParams.gravity = params.imageAlignment;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * The padding values are written as the container's margins inside its parent, which insets
     * the whole ratio-fitted container. This happens only when the container's layout params are
     * FrameLayout params; otherwise nothing changes.
     */
    private void applyImagePadding(@NonNull UIBRatioFittedImage.Params params) {

        ViewGroup.LayoutParams layoutParams = imageViewContainer.getLayoutParams();

        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }

        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;

        frameLayoutParams.leftMargin = params.paddingLeftPixels;
        frameLayoutParams.topMargin = params.paddingTopPixels;
        frameLayoutParams.rightMargin = params.paddingRightPixels;
        frameLayoutParams.bottomMargin = params.paddingBottomPixels;

        imageViewContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void applyParams(@NonNull UIBRatioFittedImage.Params params) {
        super.applyParams(params);

        // Held in a local so the click listener below captures the image from this call.
        AndroidImageLoaderUtils.OLLLoadableImage image = params.image;

        imageViewContainer.setDisplayRatio(params.displayRatio);

        imageView.setImage(image);

        applyImageAlignment(params);
        applyImagePadding(params);

        // If explicit onClick overrides is not defined, and image is not null, and url not null or empty,
        // then the click goes to fullscreen
        if (params.onClickListener == null &&
                image != null &&
                !Utils.isStringNullOrEmpty(image.imageWebUrl)) {
            // Reached only when no caller listener is set and the URL is neither null nor empty,
            // so the URL the listener reads later is never empty.
            setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    final MainController mainController = MainController.fromContext(UIBRatioFittedImage.this.context);
                    // fromContext can return null, and then nothing opens. callback.complete runs
                    // in both branches, so the click action always finishes.
                    if (mainController != null) {
                        mainController.getPageNavigator().pushPage(new FullImageSubPage(mainController.getPageNavigator(), image.imageWebUrl));
                    }
                    callback.complete();
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_squared_image;
    }

    @Override
    protected void initView(View rootView) {
        imageViewContainer = rootView.findViewById(R.id.ui_block_squared_image_imageview_container);
        imageView          = rootView.findViewById(R.id.ui_block_squared_image_imageview);
    }

}
