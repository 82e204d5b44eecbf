/*
 * Renders a row's images-carousel content as a view pager of full-width, center-cropped web
 * images, each covered by a ripple layer that opens that image full screen. applyParams narrows
 * the row content to images-carousel content and passes both to applyParamsWithContent, which
 * rebuilds all pages, copies the row padding onto the container's margins and then shows or hides
 * the container. Both views are bound in initView and must exist before params are applied.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleFrameLayout;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.dravizo.studentlifemobileapi.resource.subresource.RRTRowImageContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowImagesCarouselContent;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRRTRowImagesCarousel extends AbstractUIB<UIBRRTRowImagesCarousel.Params> {
    
    public static class Params extends AbstractUIBParams<UIBRRTRowImagesCarousel> {
        private @Nullable RRTRow imagesCarouselRowData;
        
        public Params(@NonNull Context context) {
            super(context);
        }
        
        public Params setImagesCarouselRowData(@Nullable RRTRow imagesCarouselRowData) {
            this.imagesCarouselRowData = imagesCarouselRowData;
            return this;
        }
    }
    
    //==============================================================================================
    
    private View                   mainContainer;
 
    /**
     * Receives one page for each image that has a URL.
     */
    private REViewPagerWrapper     viewPager;
     
     public UIBRRTRowImagesCarousel(@NonNull Context context) {
         super(context);
      }
    
    private void applyParamsWithContent(@Nullable RRTRow _imagesCarouselRowData, @Nullable RRTRowImagesCarouselContent _imagesCarouselRowContent) {
        // With no controller the method returns before clearing pages or changing visibility, so
        // whatever was shown before stays. The controller found here is also captured by every
        // page's click listener.
        MainController controller = MainController.fromContext(context);
        if (controller == null) {
            return;
        }

        // Clearing first keeps repeated applyParams calls from stacking duplicate pages.
        viewPager.removeAllPages();
        
        if (_imagesCarouselRowData == null || _imagesCarouselRowContent == null) {
            //hide if something failed
            
            mainContainer.setVisibility(View.GONE);
            
        } else {
            // The row padding becomes the container's margins, not its padding. The cast requires
            // the container's layout params to be MarginLayoutParams. Example: padding_left 16 at
            // density 2 gives a 32px left margin.
            ViewGroup.MarginLayoutParams mainContainerLayoutParams = (ViewGroup.MarginLayoutParams)mainContainer.getLayoutParams();
            mainContainerLayoutParams.topMargin = Math.round(ViewUtils.dpToPx(context, _imagesCarouselRowData.padding_top));
            mainContainerLayoutParams.leftMargin = Math.round(ViewUtils.dpToPx(context, _imagesCarouselRowData.padding_left));
            mainContainerLayoutParams.bottomMargin = Math.round(ViewUtils.dpToPx(context, _imagesCarouselRowData.padding_bottom));
            mainContainerLayoutParams.rightMargin = Math.round(ViewUtils.dpToPx(context, _imagesCarouselRowData.padding_right));
            
            for (RRTRowImageContent imageContent : _imagesCarouselRowContent.images) {
                String imageURL = imageContent.image_url;
                // Images without a URL are skipped, so they get no empty page. If every URL is
                // null the pager is empty but the container is still made visible.
                if (imageURL == null) {
                    continue;
                }
                
                FrameLayout imageItemContainer = new FrameLayout(context);
                
                // Each image fills the page width with a wrapped height, cropped to keep its
                // aspect ratio.
                AbstractWebImageView<ImageView> image = new WebImageView(context);
                image.setBitmapUrl(imageURL);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageItemContainer.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                // The ripple is added after the image with MATCH_PARENT on both axes, so it sits
                // on top and takes clicks anywhere on the page.
                FrameLayout imageRipple = new OLLRippleFrameLayout(context);
                
                imageRipple.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
                    @Override
                    public void onClickImpl(View view, @NonNull ClickCallback callback) {
                        // imageURL is captured per loop pass, so each page opens its own image.
                        MainViewManager pageNavigator = controller.getPageNavigator();
                        pageNavigator.showPage(new FullImageSubPage(pageNavigator, imageURL));
                        callback.complete();
                    }
                });
                
                imageItemContainer.addView(imageRipple, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                viewPager.addPage(imageItemContainer);
            }
            
            // The margins edited above are applied through setLayoutParams so the container is
            // laid out again with them.
            mainContainer.setLayoutParams(mainContainerLayoutParams);
            mainContainer.setVisibility(View.VISIBLE);
        }
     }
    
    @Override
    protected void applyParams(@NonNull Params _params) {
        super.applyParams(_params);
        
        @Nullable RRTRow imagesCarouselRowData = _params.imagesCarouselRowData;
        // A null row or any other content type yields null content, which hides the container.
        @Nullable RRTRowImagesCarouselContent imagesCarouselRowContent = imagesCarouselRowData != null && imagesCarouselRowData.content instanceof RRTRowImagesCarouselContent ? ((RRTRowImagesCarouselContent)imagesCarouselRowData.content) : null;
         
        applyParamsWithContent(imagesCarouselRowData, imagesCarouselRowContent);
     }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_rrt_row_images_carousel;
    }

    @Override
    protected void initView(View view) {
        mainContainer = view.findViewById(R.id.ui_block_rrt_row_images_carousel_container);
        viewPager = view.findViewById(R.id.ui_block_rrt_row_images_carousel_images);
    }
    
}
