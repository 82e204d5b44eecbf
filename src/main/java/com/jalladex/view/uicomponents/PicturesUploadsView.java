/*
 * Shows up to four picture-upload slots in a horizontally scrolling row and keeps them ordered as
 * uploaded images first, then empty slots. The constructor reads sizes from XML attributes, and
 * setupWithStyle later builds the row on the UI thread. Each slot is a PictureUploadController
 * around an inflated button view, and all slots share one ItemStyle. When an upload reports
 * success, updateSlotStates moves empty slots behind the images and enables only the first gap. It
 * then collects the image URLs and runs the optional state-change callback.
 */
package com.jalladex.view.uicomponents;

import app.action.MainController;
import app.core.StyleableAttrs;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.PictureUploadController;
import com.jalladex.view.edit.PictureUploadController.UploadState;
import com.jalladex.view.subpage.BasePage;

import app.core.ui.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import android.widget.HorizontalScrollView;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;

import java.util.ArrayList;
import java.util.List;

public class PicturesUploadsView extends HorizontalScrollView {
    /**
     * Passed to every PictureUploadController, so setupWithStyle must replace it before initSlots
     * creates the slots; its paddings come from readAttributes.
     */
    @NonNull private ItemStyle style = new ItemStyle();
    
    /**
     * Kept index-aligned with the children of container: slot i drives child view i, and
     * updateSlotStates moves both together.
     */
    private final List<PictureUploadController> slots = new ArrayList<>();
    /**
     * Holds only the URLs of the image slots that come before the first empty slot, and only
     * updateSlotStates rebuilds it.
     */
    private final List<String> imageUrls = new ArrayList<>();
    
    @Nullable
    private Runnable onStateChanged;
    @Nullable
    private LinearLayout container = null;
    
    /**
     * Side length in pixels of each picture, either fixed by an attribute or recomputed by
     * ItemSizeUpdater from the screen width.
     */
    int itemSize;
    
    public PicturesUploadsView(final Context context, @Nullable final AttributeSet attrs) { // generic constructor needed to inflate this view from layout xml
        super(context, attrs);
        readAttributes(attrs);
    }
    
    /**
     * Works in two passes: first it compacts images to the front, then it fixes the enabled and
     * disabled states of the remaining empty slots.
     */
    private void updateSlotStates() {
        if (container == null) {
            return;
        }
        
        imageUrls.clear();
        
        // Scanning from the end, any empty slot with an image somewhere after it is moved to the
        // back, so [empty, image, empty, image] becomes [image, image, empty, empty].
        boolean freedPositionAfterImage = false;
        for(int i = slots.size()-1; i >= 0; --i){
            PictureUploadController slot = slots.get(i);
            
            if(slot.getUploadedImage() != null){
                freedPositionAfterImage = true;
                
            } else if(freedPositionAfterImage){ // move this empty slot behind the images
                // Removing index i and appending leaves lower indices unchanged, so the downward
                // loop still visits each remaining slot once; the view is re-added with its own
                // layout params so that slots and children stay aligned.
                PictureUploadController slotToExchange = slots.remove(i);
                View slotViewToExchange = container.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = slotViewToExchange.getLayoutParams();
                container.removeView(slotViewToExchange);
                slots.add(slotToExchange);
                container.addView(slotViewToExchange, layoutParams);
            }
            
        }
        
        // After compaction, images form a prefix; the first empty slot is the only one that may be
        // enabled, and any later ENABLED_EMPTY slot is disabled.
        boolean atLeastOneNOTImageFound = false;
        for(int i = 0; i < slots.size(); ++i){
            PictureUploadController slot = slots.get(i);
            
            if(atLeastOneNOTImageFound){
                if(slot.getState() == UploadState.ENABLED_EMPTY){
                    slot.setState(UploadState.DISABLED_EMPTY);
                }
                
            } else {
                final UploadedImage imageResource = slot.getUploadedImage();
                if (imageResource == null) {
                    // Only a disabled first gap is switched on; a slot already pending or
                    // uploading keeps its state.
                    if (slot.getState() == UploadState.DISABLED_EMPTY) {
                        slot.setState(UploadState.ENABLED_EMPTY);
                    }
                    atLeastOneNOTImageFound = true;
                } else {
                    imageUrls.add(imageResource.image_url);
                }
            }
        }
        
        notifyStateChanged();
    }
    
    @UiThread
    final void updateChildSizes() {
        if(container == null){
            return;
        }
        
        // Change the size of the child image views on the fly
        int horizontalPaddings = 2 * style.getHorizontalPadding();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            lp.width = itemSize + horizontalPaddings;
            lp.height = itemSize + style.getVerticalPadding() + style.getHorizontalPadding();
            child.setLayoutParams(lp);
        }
    }
    
    /**
     * For example, on a 1080 px screen with an 8 px gap the result is (1080 - 80) / 4 = 250. The
     * cast means the context must be an Activity.
     */
    final int computeItemSize(int gap) {
        // screen width less ten gaps, shared by four items
        return (ViewUtils.getScreenWidth((Activity)getContext()) - gap * 2 * 5) / 4;
    }
    
    /**
     * Guards initSlots so the row and its four slots are built at most once.
     */
    private boolean initialized = false;
    
    private void notifyStateChanged() {
        if (onStateChanged != null) {
            onStateChanged.run();
        }
    }
    
    /**
     * Reads the styled-attribute indices 1, 0 and 2, with -1 marking a value that is absent, and
     * recycles the TypedArray even if a read throws.
     */
    private void readAttributes(@Nullable AttributeSet attrs){
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.PICTURES_UPLOADS_VIEW, 0, 0);
        
        int itemSizeTmp = -1;
        int gapSizeTmp = -1;
        int verticalGapSizeTmp = -1;
        
        try {
            itemSizeTmp = attributes.getDimensionPixelSize(1, -1);
            gapSizeTmp = attributes.getDimensionPixelSize(0, -1);
            verticalGapSizeTmp = attributes.getDimensionPixelSize(2, -1);
        } finally {
            attributes.recycle();
        }
        
        // A missing gap falls back to 8 dp.
        if(gapSizeTmp < 0){
            gapSizeTmp = ViewUtils.dpToPx(getContext(), 8f);
        }
        
        // Without a fixed item size, the size follows the screen width.
        if (itemSizeTmp <= 0) {
            itemSize = computeItemSize(gapSizeTmp);
            // The updater registers itself with the view tree observer in its constructor, so no
            // reference to it needs to be kept here.
            new ItemSizeUpdater(this, gapSizeTmp);
        } else {
            itemSize = itemSizeTmp;
        }
        
        // A missing vertical gap also falls back to 8 dp.
        if(verticalGapSizeTmp < 0){
            verticalGapSizeTmp = ViewUtils.dpToPx(getContext(), 8f);
        }
        
        style.setHorizontalPadding(gapSizeTmp);
        style.setVerticalPadding(verticalGapSizeTmp);
    }
    
    /**
     * Must run on the UI thread once setupWithStyle has installed the final style; a second call
     * throws.
     */
    private void initSlots(@NonNull final MainController mainController, final BasePage bpage){
        if(initialized){
            throw new RuntimeException("PicturesUploadsView - init called more than once");
        }
        initialized = true;
        
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        int horizontalPaddings = 2 * style.getHorizontalPadding();
        for (int i=0; i<4; ++i) {
            // Inflated without a parent; its size comes from the params passed to addView.
            View pictureButtonView = ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_pictures_upload_view__picture_button, null);
            
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(itemSize + horizontalPaddings, itemSize + style.getVerticalPadding() + style.getHorizontalPadding());
            
            container.addView(pictureButtonView, params);
            
            PictureUploadController slot = new PictureUploadController(mainController, bpage, pictureButtonView, style);
            // A null result counts as failure and only triggers the state callback; success
            // re-sorts the slots on the activity's UI thread, because that changes the child
            // views.
            slot.setResultCallback(new ResultCallback<Boolean>() {
                @Override
                public void result(@Nullable Boolean success) {
                    if (Boolean.TRUE.equals(success)) {
                        refreshOnUiThread(mainController);
                    } else {
                        notifyStateChanged();
                    }
                }
            });
            slots.add(slot);
        }
        
        // The first slot ends in PENDING_IMAGE_SELECTION, which selectNextImage and canAddImage
        // both treat as available.
        slots.get(0).setState(UploadState.ENABLED_EMPTY);
        slots.get(0).setState(UploadState.PENDING_IMAGE_SELECTION);
    }
    
    private void refreshOnUiThread(@NonNull final MainController mainController) {
        mainController.getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                updateSlotStates();
            }
        });
    }
    
    /**
     * Returns the list itself, which changes each time updateSlotStates runs.
     */
    public List<String> getImagesUrls(){
        return imageUrls;
    }
    
    /**
     * Does nothing except show a toast while any slot is uploading; otherwise it asks only the
     * first available slot to pick an image.
     */
    public void selectNextImage(@NonNull Activity activity) {
        if (isUploading()) {
            ViewUtils.showToast(activity, R.string.waiting_for_image_upload);
            return;
        }
        
        // Request an image selection on the first empty slot
        for (PictureUploadController slot : slots) {
            if (   (slot.getState() == UploadState.ENABLED_EMPTY) || (slot.getState() == UploadState.PENDING_IMAGE_SELECTION)) {
                slot.requestImageSelection();
                break;
            }
        }
    }
    
    /**
     * Needs initSlots to have filled the slots, or get(0) fails; afterwards every slot is empty
     * and disabled except slot 0, which waits for a selection.
     */
    public void resetSlots() {
        for(int i=slots.size()-1; i>=0; --i) {
            PictureUploadController slot = slots.get(i);
            slot.setBitmap(null); // if slot was with image or not, reset to no image now
            slot.setState(UploadState.DISABLED_EMPTY);
        }
        slots.get(0).setState(UploadState.PENDING_IMAGE_SELECTION);
    }
    
    public void setOnStateChangedRunnable(@Nullable Runnable runnable) {
        onStateChanged = runnable;
    }
    
    public boolean isUploading() {
        for (PictureUploadController slot : slots) {
            if (slot.getState() == UploadState.UPLOADING) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The slots are built asynchronously on the UI thread, so the slot-based methods see an empty
     * list until that posted initSlots has run.
     */
    public void setupWithStyle(final MainController controller, final BasePage page, @NonNull ItemStyle itemStyle) {
        // Carry the paddings of the current style over to the new style
        itemStyle.setVerticalPadding(this.style.verticalPadding);
        itemStyle.setHorizontalPadding(this.style.horizontalPadding);
        
        this.style = itemStyle;
        
        Activity activity = controller.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSlots(controller, page);
            }
        });
    }
    
    /**
     * False while any upload is running or when every slot holds an image or is disabled.
     */
    public boolean canAddImage() {
        if (isUploading()) {
            return false;
        }
        for(int i=0; i<slots.size(); ++i) {
            PictureUploadController slot = slots.get(i);
            if ((slot.getState() == UploadState.ENABLED_EMPTY) || (slot.getState() == UploadState.PENDING_IMAGE_SELECTION)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With two URLs, slots 0 and 1 become WITH_IMAGE and slots 2 and 3 are cleared; with four or
     * more URLs only the first four are used and the slots are re-sorted on the UI thread.
     */
    public void setImageUrls(@NonNull MainController controller, @NonNull List<String> imgResources){
        resetSlots();
        int resourcesSize = imgResources.size();
        int moves = Math.min(resourcesSize, slots.size());
        
        for (int i=0; i<moves; ++i) {
            PictureUploadController slot = slots.get(i);
            slot.setImageUrl(imgResources.get(i));
            slot.setState(UploadState.WITH_IMAGE);
        }
        
        int i = moves;
        if (i >= slots.size()) {
            refreshOnUiThread(controller);
            return; // every slot holds an image
        }
        while (i < slots.size()) {
            slots.get(i).setBitmap(null);
            ++i;
        }
    }
    
    // Recomputes the item size from the screen width on every layout pass
    private class ItemSizeUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private final int gap;
        
        ItemSizeUpdater(View view, int gap) {
            this.gap = gap;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        
        @Override
        public void onGlobalLayout() {
            // setLayoutParams in updateChildSizes triggers a new layout pass, and so another call
            // here; the equality check stops that from repeating.
            int newItemSize = computeItemSize(gap);
            if (newItemSize != itemSize) {
                itemSize = newItemSize;
                updateChildSizes();
            }
        }
    }
    
    /**
     * Drawing options and paddings shared by all slots; the paddings can be set only within this
     * package, and readAttributes or setupWithStyle fill them.
     */
    public static final class ItemStyle {
        boolean drawBorder = true;
        boolean drawShadow = false;
        
        private int horizontalPadding = 0;
        private int verticalPadding = 0;
        
        public int getHorizontalPadding(){
            return horizontalPadding;
        }
        
        public int getVerticalPadding(){
            return verticalPadding;
        }
        
        public boolean getDrawBorder() {
            return drawBorder;
        }
        
        public boolean getDrawShadow() {
            return drawShadow;
        }
        
        ItemStyle setHorizontalPadding(int horizontalPadding) {
            this.horizontalPadding = horizontalPadding;
            return this;
        }
        
        public ItemStyle setDrawBorder(boolean drawBorder) {
            this.drawBorder = drawBorder;
            return this;
        }
        
        ItemStyle setVerticalPadding(int verticalPadding) {
            this.verticalPadding = verticalPadding;
            return this;
        }
        
        public ItemStyle setDrawShadow(boolean drawShadow) {
            this.drawShadow = drawShadow;
            return this;
        }
    }
}
