/*
 * Shows a list item with a title, a description and an optional square image whose side length
 * comes from Params. The class is generic over its Params type, so subclasses can supply their own
 * BaseParams subclass and image view id. initView binds the view returned by
 * getImageViewLayoutResId after the base text views. setParams applies the texts, the image and
 * the size, in that order.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;

public class UIBListItemWithImage<P extends UIBListItemWithImage.BaseParams> extends AbstractUIBListItem<P> {

    /**
     * Self-typed on the block class so that params stay tied to their block. targetImageDimension
     * is kept in pixels, not dip.
     */
    public static class BaseParams<T extends UIBListItemWithImage> extends AbstractUIBListItem.Params<T> {

        private static final int DEFAULT_IMAGE_DIMENSION_DIP = 32;
        public float targetImageDimension;
        @Nullable
        public AndroidImageLoaderUtils.OLLLoadableImage image;

        /**
         * Starts the size at the 32 dip default converted to pixels, so a Params that is never
         * configured still yields a usable dimension.
         */
        BaseParams(@NonNull Context context) {
            super(context);
            this.targetImageDimension = AndroidUtils.dipToPixels(this.context, DEFAULT_IMAGE_DIMENSION_DIP);
        }

        public BaseParams setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
            this.image = image;
            return this;
        }

        /**
         * Null restores the 32 dip default; any other value is taken as dip and stored in pixels.
         */
        public BaseParams setTargetImageDimensionDip(@Nullable Integer dimension) {
            if (dimension == null) {
                this.targetImageDimension = AndroidUtils.dipToPixels(this.context, DEFAULT_IMAGE_DIMENSION_DIP);
            }
            else {
                this.targetImageDimension = AndroidUtils.dipToPixels(this.context, dimension);
            }
            return this;
        }
    }

    public static final class Params extends BaseParams<UIBListItemWithImage> {

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Narrows the return type to Params so chained calls keep the concrete builder type.
         */
        @Override
        public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
            super.setImage(image);
            return this;
        }

        @Override
        public Params setTargetImageDimensionDip(@Nullable Integer dimension) {
            super.setTargetImageDimensionDip(dimension);
            return this;
        }
    }


    private AbstractWebImageView imageView;


    UIBListItemWithImage(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_item_image_d;
    }

    @Override
    @IdRes
    int getTitleTextViewLayoutResId() {
        return R.id.component_ui_block_list_item_image_title_text;
    }

    @Override
    @IdRes
    @Nullable
    Integer getDescriptionTextViewLayoutResId() {
        return R.id.component_ui_block_list_item_image_description_text;
    }

    /**
     * Not final, so a subclass can return a different view id; initView uses this id to find the
     * image view.
     */
    @IdRes
    int getImageViewLayoutResId() {
        return R.id.component_ui_block_list_item_image_imageview;
    }

    @Override
    protected void initView(View inflatedView) {
        super.initView(inflatedView);

        this.imageView = (AbstractWebImageView)inflatedView.findViewById(this.getImageViewLayoutResId());
    }

    @Override
    public void setParams(@NonNull P params) {
        super.setParams(params);

        if (params.image == null) {
            this.imageView.setVisibility(View.GONE);
        }
        else {
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImage(params.image);
        }

        // Width and height are set even when the image is hidden. The float pixel size is
        // truncated, so 84.75 becomes 84.
        ViewGroup.LayoutParams viewLayoutParams = this.imageView.getLayoutParams();
        viewLayoutParams.width = (int)params.targetImageDimension;
        viewLayoutParams.height = (int)params.targetImageDimension;
        this.imageView.setLayoutParams(viewLayoutParams);
    }
}
