/*
 * Shows a banner image with an optional title overlay and opens the image full screen when tapped.
 * setParams hides the whole block when there is no image URL; otherwise it fills in the title and
 * image and installs the click listener. Separately, a layout-change listener on the image view
 * ties its height to its measured width, resizing it each time that width changes.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

public class UIBImageBanner extends AbstractUIB<UIBImageBanner.Params> {

    public static final class Params extends AbstractUIBParams<UIBImageBanner> {
        @Nullable
        private String titleText = null;
        @Nullable
        private String imageUrl = null;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }
    }


    private WebImageView bannerImageView;
    private View titleContainer;
    private TextView titleTextView;


    UIBImageBanner(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_image_banner;
    }

    @Override
    protected void initView(View inflatedView) {
        this.bannerImageView = (WebImageView)inflatedView.findViewById(R.id.component_ui_block_image_banner_imageview);
        this.titleContainer = inflatedView.findViewById(R.id.component_ui_block_image_banner_text_container);
        this.titleTextView = (TextView)inflatedView.findViewById(R.id.component_ui_block_image_banner_text_textview);

        // Runs whenever the image view is laid out. recomputeImageHeight returns early when the
        // width is unchanged, so the relayout caused by its own setLayoutParams does not resize
        // again.
        this.bannerImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                recomputeImageHeight();
            }
        });
    }

    /**
     * The image height is always its width divided by 1.8
     */
    private int lastMeasuredWidth = 0;
    /**
     * Derives the height from the measured width, rounding up. For example, a width of 360 px
     * gives 360 / 1.8 = 200, and a width of 100 px gives 55.56, stored as 56.
     */
    private void recomputeImageHeight() {

        int currentMeasuredWidth = this.bannerImageView.getMeasuredWidth();
        // lastMeasuredWidth starts at 0, so a view still measured at width 0 is never resized.
        if (this.lastMeasuredWidth == currentMeasuredWidth) {
            return; //width unchanged, nothing to do
        }

        //must computed changed height (remeaure should do the rest)
        ViewGroup.LayoutParams params = this.bannerImageView.getLayoutParams();
        // lastMeasuredWidth is recorded only after this check, so a later layout change retries
        // when the layout params were missing.
        if (params == null) {
            return;
        }
        this.lastMeasuredWidth = currentMeasuredWidth;

        float divisor = 1.8f;
        float heightFloat = (float)currentMeasuredWidth / divisor;
        int heightInt = (int)Math.ceil(heightFloat);

        params.height = heightInt;
        this.bannerImageView.setLayoutParams(params); //should trigger measure
    }

    @Override
    public void setParams(@NonNull Params params) {
        View inflatedView = this.getInflatedView();
        // A missing URL hides the whole block and skips the title, image and click setup, so those
        // keep whatever an earlier call set.
        if (Utils.isStringNullOrEmpty(params.imageUrl)) {
            inflatedView.setVisibility(View.GONE);
            return;
        }
        inflatedView.setVisibility(View.VISIBLE);


        if (Utils.isStringNullOrEmpty(params.titleText)) {
            this.titleContainer.setVisibility(View.GONE);
        }
        else {
            this.titleContainer.setVisibility(View.VISIBLE);
            this.titleTextView.setText(params.titleText);
        }

        this.bannerImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(params.imageUrl));

        // The listener captures this params instance, so a tap opens the URL from the setParams
        // call that installed it.
        this.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ITEM_BACKGROUND_IMAGE_CLICK) {
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                OLLController controller = OLLController.getController(UIBImageBanner.this.context);
                // Without a controller for this context the tap does nothing, and
                // callback.onUIActionCompleted is not called.
                if (controller == null) {
                    return;
                }
                MainView mainView = controller.getMainView();
                mainView.openPage(new FullImageDisplaySubPage(mainView, params.imageUrl));
                callback.onUIActionCompleted();
            }
        });
    }
}
