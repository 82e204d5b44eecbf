/*
 * Shows a horizontal strip of picture slots that each hold one uploaded image, keeps the images
 * packed at the front, and exposes their URLs in slot order. Sizes and margins come from XML
 * attributes in the constructor, but the slots are only built when init posts initRun to the main
 * thread, so the other public methods need that to have run first. Each slot's UIPostPictureInfo
 * reports back through a callback. A successful result runs updateUIRun on the UI thread, which
 * reorders slots, sets which empty slot is enabled, rebuilds imagesUrls and then calls the
 * optional onStateChanged runnable.
 */
package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uidatainfo.UIPostPictureInfo;
import com.dravizo.view.uidatainfo.UIPostPictureInfo.UIPostPictureInfoState;

import java.util.ArrayList;
import java.util.List;

public class PicturesUploadsView extends HorizontalScrollView{
	
	/**
	 * Settings shared by the view and every slot. Defaults are 4 slots, empty slots visible and no
	 * top-right X button. The margin setters are package-private, so only the view fills them in,
	 * from its XML attributes.
	 */
	public static final class PicturesUploadsViewParams{
		int picturesNumber = 4;
		boolean emptyImagesVisible = true;
		boolean usesTopRightXButton = false;
		private int topMargin = 0;
		private int baseMargin = 0;
		
		public int getBaseMargin() {
			return this.baseMargin;
		}
		
		public int getTopMargin() {
			return this.topMargin;
		}
		
		public boolean isEmptyImagesVisible() {
			return this.emptyImagesVisible;
		}
		
		public boolean isUsesTopRightXButton() {
			return this.usesTopRightXButton;
		}
		
		PicturesUploadsViewParams setBaseMargin(int baseMargin) {
			this.baseMargin = baseMargin;
			return this;
		}
		
		public PicturesUploadsViewParams setEmptyImagesVisible(boolean emptyImagesVisible) {
			this.emptyImagesVisible = emptyImagesVisible;
			return this;
		}
		
		public PicturesUploadsViewParams setPicturesNumber(int picturesNumber) {
			this.picturesNumber = picturesNumber;
			return this;
		}
		
		PicturesUploadsViewParams setTopMargin(int topMargin) {
			this.topMargin = topMargin;
			return this;
		}
		
		public PicturesUploadsViewParams setUsesTopRightXButton(boolean usesTopRightXButton) {
			this.usesTopRightXButton = usesTopRightXButton;
			return this;
		}
		
	}
	
	public PicturesUploadsView(Context context) {
		super(context);
		this.initCustomAttrs(null);
	}
	
	public PicturesUploadsView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.initCustomAttrs(attrs);
	}
	
	private void fireStateChanged(){
		if(this.onStateChanged != null){
			this.onStateChanged.run();
		}
	}
	
	/**
	 * Reads the styleable at indices 0, 1 and 2 (base margin, button size, top margin), with -1 as
	 * the sign of an unset value. Unset margins fall back to 8dp.
	 */
	private void initCustomAttrs(AttributeSet attrs){
		
		//Default value
		int defaultMarginDIP = 8;
		
		//Get attrs
		TypedArray attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PicturesUploadsView, 0, 0);
		
		//Attributes with the default value as an input
		int baseMargin;
		int topMargin;
		
		try {
			
			// The context must be an Activity further down, or the screen-width cast throws.
			this.picButtonSize = attributes.getDimensionPixelSize(1, -1);
			
			baseMargin = attributes.getDimensionPixelSize(0, -1);
			topMargin = attributes.getDimensionPixelSize(2, -1);
			
		} finally {
			attributes.recycle();
		}
		
		//Check if those attributes are correctly set
		if(baseMargin < 0){
			baseMargin = (int) AndroidUtils.dipToPixels(this.getContext(), defaultMarginDIP);
		}
		
		if(topMargin < 0){
			topMargin = (int) AndroidUtils.dipToPixels(this.getContext(), defaultMarginDIP);
		}
		
		//A negative picButtonSize gives the number of pictures to fit on screen instead of an exact pixel amount
		if(this.picButtonSize < 0){
			//Get the number of pictures to fit on screen
			int fitOffPictures = Math.max(1, Math.round(this.picButtonSize / AndroidUtils.dipToPixels(this.getContext(), 1) * -1F));
			//Get the size width of a picture
			this.picButtonSize = (AndroidUtils.getScreenWidth((Activity)this.getContext()) - baseMargin * (fitOffPictures + 1) * 2) / fitOffPictures;
		}
		
		this.viewParams.setBaseMargin(baseMargin);
		this.viewParams.setTopMargin(topMargin);
		
	}
	
	/**
	 * Guards against building the slots twice.
	 */
	private boolean initCalled = false;
	@NonNull
	private PicturesUploadsViewParams viewParams = new PicturesUploadsViewParams();
	/**
	 * Kept in the same order as picturesContainer's children, so that index i names both a slot
	 * and its view.
	 */
	private final List<UIPostPictureInfo> postPictureInfoList = new ArrayList<>();
	/**
	 * Rebuilt by updateUIRun and handed out as the same list object by getImagesUrls.
	 */
	private final List<String> imagesUrls = new ArrayList<>();
	private int picButtonSize;
	@Nullable
	private LinearLayout picturesContainer = null;
	
	/**
	 * Requires picturesNumber to be at least 1, since get(0) on an empty list throws.
	 */
	private void initRun(@NonNull OLLController controller, AbstractPage parentPage){
		
		if(this.initCalled){
			throw new RuntimeException("PicturesUploadsView - init called more than once");
		}
		this.initCalled = true;
		
		//Setup UI
		this.picturesContainer = new LinearLayout(this.getContext());
		this.picturesContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		this.addView(this.picturesContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		for(int i = 0; i < this.viewParams.picturesNumber; ++i) {
			
			View picButtonView = AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_pictures_upload_view__picture_button, null);
			
			//Set the correct layout params
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.picButtonSize + 	this.viewParams.getBaseMargin() * 2,
					   																									this.picButtonSize + 		viewParams.getTopMargin() + viewParams.getBaseMargin());
			this.picturesContainer.addView(picButtonView, layoutParams);
			
			//Create the UIPostPictureInfo
			UIPostPictureInfo info = new UIPostPictureInfo(controller, parentPage, picButtonView, this.viewParams);
			
			//Register onStateChanged
			info.setOnStateChanged(new Callback<Boolean>() {
				
				@Override
				public void result(@Nullable Boolean success){
					
					// Only a TRUE result reorders and recomputes. Any other result, null included,
					// just notifies the listener.
					if(Boolean.TRUE.equals(success)){
						
						PicturesUploadsView.this.updateUI(controller);
						
					}else{
						
						PicturesUploadsView.this.fireStateChanged();
						
					}
				}
			});
			
			this.postPictureInfoList.add(info);
			
		}
		
		//Enable the first image for selection
		this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.ENABLED_EMPTY);
		this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.PENDING_IMAGE_SELECTION);
		
	}
	
	/**
	 * The slot callbacks may arrive off the UI thread, so the view work is posted to the main
	 * activity.
	 */
	private void updateUI(@NonNull final OLLController controller){
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PicturesUploadsView.this.updateUIRun();
			}
			
		});
	}
	
	@Nullable
	private Runnable onStateChanged;
	
	private void updateUIRun(){
		
		//Defensive coding, verify that the picturesContainer is not null
		if(this.picturesContainer == null){
			return;
		}
		
		//Clear the images urls
		this.imagesUrls.clear();
		
		//Make sure that all the missing pictures are at the end
		boolean missingImage = false;
		
		// Scans from the end, with missingImage meaning "an image was seen at a higher index".
		// Example: [A, empty, B, empty] becomes [A, B, empty, empty] when the slot at index 1 is
		// moved. Moving the item at i to the end leaves indices below i unchanged, so the backward
		// loop stays valid.
		for(int i = this.postPictureInfoList.size() - 1; i >= 0; --i){
			
			UIPostPictureInfo info = this.postPictureInfoList.get(i);
			if(info.getSelectedImage() == null){
				
				//An image was found after this empty picture, move the empty picture to the end
				if(missingImage){
					
					info = this.postPictureInfoList.remove(i);
					// The view is taken from the same index before the list entry is re-added,
					// which keeps the list and the children aligned.
					View view = this.picturesContainer.getChildAt(i);
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					this.picturesContainer.removeView(view);
					//Add to end of the list
					this.postPictureInfoList.add(info);
					this.picturesContainer.addView(view, layoutParams);
					
				}	
				
			}else{
				missingImage = true;
			}
		}
		
		missingImage = false;
		
		// After packing, the first empty slot is enabled if it was disabled, and every later
		// ENABLED_EMPTY slot is disabled. URLs are collected only up to that first empty slot.
		for(int i = 0; i < this.postPictureInfoList.size(); ++i){
			
			UIPostPictureInfo info = this.postPictureInfoList.get(i);
			
			if(missingImage){
				
				//Disable following pictures if needed
				if(info.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY){
					info.setCurrentState(UIPostPictureInfoState.DISABLED_EMPTY);
				}
				
			}else{
				
				//Verify if the current picture needs to be disabled or enabled
				UploadedImage image = info.getSelectedImage();
				
				if(image == null){
					
					//The next pictures will have to be disabled
					missingImage = true;
					
					//Enabled if needed
					if(info.getCurrentState() == UIPostPictureInfoState.DISABLED_EMPTY){
						info.setCurrentState(UIPostPictureInfoState.ENABLED_EMPTY);
					}
					
				}else{
					this.imagesUrls.add(image.image_url);
				}
				
			}
		}
		
		this.fireStateChanged();
	}
	
	/**
	 * Ignored while any slot is uploading. Otherwise only the first enabled or pending slot starts
	 * its add action.
	 */
	public void addImageClicked(@NonNull Activity currentActivity){
		
		if(this.hasUploadTaskProgress()){
			AndroidUtils.showShortToastMessage(currentActivity, R.string.waiting_for_image_upload);
			return;
		}
		
		for(UIPostPictureInfo info : this.postPictureInfoList){
			if(info.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY  || info.getCurrentState() == UIPostPictureInfoState.PENDING_IMAGE_SELECTION){
				info.performAddImageAction();
				break;
			}
		}
	}
	
	/**
	 * Every slot loses its image and is disabled, then slot 0 becomes the one awaiting a
	 * selection.
	 */
	public void clearAllPicturesRun(){
		//Clear out ALL of the pictures
		for(int i = this.postPictureInfoList.size() - 1; i >= 0; --i){
			UIPostPictureInfo info = this.postPictureInfoList.get(i);
			info.setMessageImage(null);
			info.setCurrentState(UIPostPictureInfoState.DISABLED_EMPTY);
		}
		
		//Make the first picture in the list pending
		this.postPictureInfoList.get(0).setCurrentState(UIPostPictureInfoState.PENDING_IMAGE_SELECTION);
	}
	
	public List<String> getImagesUrls(){
		return this.imagesUrls;
	}
	
	public boolean hasUploadTaskProgress(){
		for(UIPostPictureInfo info : this.postPictureInfoList){
			if(info.getCurrentState() == UIPostPictureInfoState.UPLOADING){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The margins read from XML are copied into the caller's params before they replace the view's
	 * own, so the caller cannot override them.
	 */
	public void init(OLLController controller, AbstractPage parentPage, @NonNull PicturesUploadsViewParams viewParams){
		//Keep the margins read from the XML attributes
		viewParams.setTopMargin(this.viewParams.topMargin);
		viewParams.setBaseMargin(this.viewParams.baseMargin);
		this.viewParams = viewParams;
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PicturesUploadsView.this.initRun(controller, parentPage);
			}
			
		});
	}
	
	/**
	 * Mirrors the checks in addImageClicked, so it is true exactly when a click would start an add
	 * action.
	 */
	public boolean isAddImageEnabled() {
		
		if(this.hasUploadTaskProgress()){
			return false;
		}
		
		for(UIPostPictureInfo info : this.postPictureInfoList){
			if(info.getCurrentState() == UIPostPictureInfoState.ENABLED_EMPTY  || info.getCurrentState() == UIPostPictureInfoState.PENDING_IMAGE_SELECTION){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Example: 2 URLs and 4 slots put images in slots 0 and 1 and clear slots 2 and 3. Only when
	 * every slot is filled is updateUI posted to rebuild imagesUrls and notify the listener.
	 */
	public void setMessageImagesURLs(@NonNull OLLController controller, @NonNull List<String> imagesUrls){		
		//Reset all pictures
		this.clearAllPicturesRun();
		
		int i = 0;
		int end = Math.min(imagesUrls.size(), this.postPictureInfoList.size());
		
		for(; i < end; ++i){
			UIPostPictureInfo info = this.postPictureInfoList.get(i);
			info.setSelectedImage(imagesUrls.get(i));
			info.setCurrentState(UIPostPictureInfoState.WITH_IMAGE);
		}
		
		if(i >= this.postPictureInfoList.size()){
			
			//Update state info
			this.updateUI(controller);
			
		}else{
			
			//Hide pictures that are unused
			for(; i < this.postPictureInfoList.size(); ++i){
				UIPostPictureInfo info = this.postPictureInfoList.get(i);
				info.setMessageImage(null);
			}
			
		}
	}
	
	public void setOnStateChangedRunnable(@Nullable Runnable onStateChanged){
		this.onStateChanged = onStateChanged;
	}
	
}
