/*
 * Shows one image row through a nested ratio-fitted image block and opens the image full screen
 * when clicked. Params can take an image and ratio directly, or derive both from a row whose
 * content is image content. applyParams copies the image, ratio, row alignment and the four
 * paddings into the child's params and then installs the click listener. With no row, every
 * padding is 0.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ActivityHelper;
import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.dravizo.studentlifemobileapi.resource.subresource.RRTRowImageContent;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRRTRowImage extends AbstractUIB<UIBRRTRowImage.Params> {
    
    public static class Params extends AbstractUIBParams<UIBRRTRowImage> {
        /**
         * Image to show. It may be null, and then a click does nothing.
         */
        private OLLLoadableImage 	           imageData;
        private @Nullable Double           displayRatio;
        private @Nullable RRTRow           imageRowData;

        public Params(@NonNull Context context) {
            super(context);
        }
                
        public Params setDisplayRatio(Double displayRatio) {
            this.displayRatio = displayRatio;
            return this;
        }
        
        public Params setImageData(OLLLoadableImage imageData) {
            this.imageData = imageData;
            return this;
        }
                        
        /**
         * This overwrites imageData and displayRatio, so direct setters called before it lose
         * their values and ones called after it win. If the content is not image content, the
         * image is cleared but any earlier ratio is kept.
         */
        public Params setImageRowData(@Nullable RRTRow imageRowData) {
            this.imageRowData = imageRowData;
            
            @Nullable RRTRowImageContent imageContent = imageRowData != null && imageRowData.content instanceof RRTRowImageContent ? ((RRTRowImageContent)imageRowData.content) : null;
            if (imageContent == null) {
                setImageData(null);
            } else {
                setImageData(new OLLLoadableImage(imageContent.image_url));
                // The content's aspect ratio is widened to a Double for the child block.
                setDisplayRatio((double) imageContent.getAspectRatio());
            }
            
            return this;
        }
        
    }
    
    private UIBVRatioFittedImage squaredImage;
    
    public UIBRRTRowImage(@NonNull Context context) {
        super(context);
    }
    
    @Override
    protected void applyParams(@NonNull Params _params) {
        super.applyParams(_params);
        
        UIBRatioFittedImage.Params ratioFittedImageParams = new UIBRatioFittedImage.Params(context);
        @Nullable RRTRow imageRowData = _params.imageRowData;
        
        // Row padding values go to the child as dip values unchanged. Alignment comes from the row
        // even when it is null.
        ratioFittedImageParams.setImage(_params.imageData)
                              .setDisplayRatio(_params.displayRatio)
                              .setImageAlignment(ActivityHelper.getRowGravity(imageRowData))
                              .setImagePaddingTopDip(imageRowData == null ? 0 : imageRowData.padding_top)
                              .setImagePaddingLeftDip(imageRowData == null ? 0 : imageRowData.padding_left)
                              .setImagePaddingBottomDip(imageRowData == null ? 0 : imageRowData.padding_bottom)
                              .setImagePaddingRightDip(imageRowData == null ? 0 : imageRowData.padding_right);
        
        squaredImage.setParams(ratioFittedImageParams);
        
        // A new listener replaces the old one on every applyParams. It reads _params.imageData
        // when clicked, not when installed.
        this.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                String imageURL = _params.imageData == null ? null : _params.imageData.imageWebUrl;
                
                // A null or empty URL, or no controller below, returns before navigating.
                // callback.complete is reached only after the full-image page is shown.
                if (Utils.isStringNullOrEmpty(imageURL)) {
                    return;
                }
                
                MainController controller = MainController.fromContext(context);
                if (controller == null) {
                    return;
                }
                MainViewManager pageNavigator = controller.getPageNavigator();
                
                pageNavigator.showPage(new FullImageSubPage(pageNavigator, imageURL));
                
                callback.complete();
            }
        });
      }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_rrt_row_image;
    }
    
    @Override
    protected void initView(View view) {
        // The child image must be bound here before applyParams runs, because applyParams calls
        // setParams on it.
        squaredImage = view.findViewById(R.id.ui_block_rrt_row_image_squaredimage);
    }
}
