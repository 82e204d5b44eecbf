/*
 * Drives a single picture attachment widget for a post: an add button, the chosen picture, an
 * upload spinner and a change button, shown according to one UIPostPictureInfoState value. Tapping
 * add calls performAddImageAction, which asks the controller for a picture. The page's
 * imageSelected callback then passes the bitmap to setMessageImage, which shows it, uploads it,
 * and on the web service reply either stores the UploadedImage or clears everything. Every state
 * change goes through updateUI, which posts view updates to the UI thread, and an optional
 * Callback<Boolean> is told of image changes.
 */
package com.dravizo.view.uidatainfo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

public class UIPostPictureInfo {

	/**
	 * PENDING_IMAGE_SELECTION and PENDING_IMAGE_RE_SELECTION mark a picker opened from this
	 * widget, and only in those states does imageSelected act. updateUIRun leaves the views
	 * untouched in both pending states.
	 */
	public enum UIPostPictureInfoState {
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE;
	}
	@NonNull
	private final PicturesUploadsView.PicturesUploadsViewParams viewParams;

	final private OLLController controller;
	@NonNull
	private UIPostPictureInfoState currentState;
	
	final private View rootView;

	final private View addPictureButton;
	/**
	 * Set only after a successful upload or by setSelectedImage. Cleared when the image is removed
	 * or an upload fails.
	 */
	@Nullable
	private UploadedImage currentImage;
	
	final private WebImageView imageView;
	final private View progressBar;
	final private View changePictureButton;
	
	/**
	 * This alpha applies to the whole root view: 0.4 in DISABLED_EMPTY, and 1 in the other states
	 * updateUIRun handles.
	 */
	private static final float VIEW_DISABLED_ALPHA = 0.4f;
	private static final float VIEW_ENABLED_ALPHA = 1f;
	
	/**
	 * Receives true when the image settles (uploaded, removed or failed upload) and false when an
	 * upload starts.
	 */
	@Nullable
	private Callback<Boolean> onStateChangedRunnable;
	
	
	public UIPostPictureInfo(final OLLController _controller, AbstractPage _page, View _rootView, @NonNull final PicturesUploadsView.PicturesUploadsViewParams _viewParams) {
		this.currentImage = null;
		this.onStateChangedRunnable = null;
		
		this.controller = _controller;
		this.rootView   = _rootView;
		this.viewParams = _viewParams;
		
		
		
		//_rootView
		
		View component_pictures_upload_view__sub_container = this.rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
		{
			// The sub-container's layout params are cast to MarginLayoutParams, so its parent must
			// supply margin-capable params. Top uses its own margin; the other three sides use the
			// base margin.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)component_pictures_upload_view__sub_container.getLayoutParams();
			lp.topMargin   = viewParams.getTopMargin();
			lp.leftMargin  = viewParams.getBaseMargin();
			lp.rightMargin = viewParams.getBaseMargin();
			lp.bottomMargin  = viewParams.getBaseMargin();
			component_pictures_upload_view__sub_container.setLayoutParams(lp);
		}
		
		this.addPictureButton         = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		this.imageView                = (WebImageView)this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		this.progressBar              = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		WebImageView close_imageview  = (WebImageView)this.rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);
		this.changePictureButton      = this.rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);
		
		
		//initialize UI:
		
		if (viewParams.isUsesTopRightXButton()) {
			// With the top-right X option, the close icon is shown and the change button acts as
			// delete with confirmation. Without it, the icon is hidden.
			close_imageview.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_scanclose));
		} else {
			close_imageview.setVisibility(View.GONE);
		}
		
		this.addPictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _uiActionCompletedListener) {
				// A true result means an upload is still running, so the click ends without
				// reporting completion to the listener.
				if (performAddImageAction()) {
					//if this returns TRUE, this is a no-go
					return;
				}
				
				_uiActionCompletedListener.onUIActionCompleted();
			}
		});
		
		this.changePictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _uiActionCompletedListener) {
				// In X mode the change button offers only deletion, behind a yes/cancel dialog.
				// Confirming calls setMessageImage(null), which clears the image and returns to
				// DISABLED_EMPTY.
				if (viewParams.isUsesTopRightXButton()) {
					//right-top Xbutton: dialog box with yes/no
					AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity());
					dialogParams.setMessage(R.string.delete_question);
					dialogParams.setYesOptionText(R.string.yes);
					dialogParams.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});
					dialogParams.setCancelOptionText(R.string.cancel);
					AndroidUtils.showOLLDialog(dialogParams);
				} else {
					//Edit/delete button: picture menu:
					AndroidUtils.OLLMultiChoiceDialogParams mp = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 2);
					// In menu mode a delete choice is added, and the menu is handed to
					// selectPictureFromCameraOrGalery along with that extra choice.
					mp.addChoice(OLLAAppAction.NEW_FEED_MESSAGE_DELETE_PHOTO_BUTTON).setName(R.string.delete_photo).setRunnable(new Runnable() {
						@Override
						public void run() {
							setMessageImage(null);
						}
					});
					
					// The state is set before the picker opens so the later imageSelected callback
					// is accepted. A pick that returns a null bitmap then restores WITH_IMAGE.
					currentState = UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION;
					controller.selectPictureFromCameraOrGalery(mp, 0, false);
				}
				_uiActionCompletedListener.onUIActionCompleted();
			}
		});
		
		
		
		// The widget starts disabled. Nothing in this class sets ENABLED_EMPTY, so a caller must
		// enable it through setCurrentState.
		this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
		updateUI();
		
		
		
		// Picture results that arrive while no pick is pending are ignored by the state check
		// below.
		_page.addActivityListener(new OLLActivityAdapter() {
			
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo _imageInfo) {
				
				if ( (! ((currentState == UIPostPictureInfoState.PENDING_IMAGE_SELECTION) || 
						 (currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION))) ) {
					return;
				}
				
				// During re-selection a null bitmap means nothing new was picked, so the existing
				// image stays and the state returns to WITH_IMAGE. Otherwise only pictureType 0 is
				// handled, and any other type leaves the state pending. During a first selection,
				// a null bitmap of type 0 reaches setMessageImage(null) and resets to
				// DISABLED_EMPTY.
				if ((_imageInfo.selectedBitmap == null) && (currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION)) {
					currentState = UIPostPictureInfoState.WITH_IMAGE;
					updateUI();
				} else {
					if (_imageInfo.pictureType == 0) {
						setMessageImage(_imageInfo.selectedBitmap);
					}
				}
			}
		});
		
	}
	
	
	/**
	 * Does nothing until setOnStateChanged registers a callback.
	 */
	private void fireOnStateChanged(boolean _isImagePermanentlyChanged) {
		if (this.onStateChangedRunnable != null) {
			this.onStateChangedRunnable.result(_isImagePermanentlyChanged);
		}
	}
	
	/**
	 * Posting through runOnUiThread lets upload replies and other threads request a refresh.
	 * updateUIRun reads currentState when it runs, so several quick calls all apply the latest
	 * state.
	 */
	private void updateUI() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIRun();
			}
		});
	}
	
	/**
	 * Empty states hide the root only when empty images are configured invisible, and the filled
	 * states show it again. The two pending states reach the final else and change nothing.
	 * DISABLED_EMPTY, ENABLED_EMPTY and UPLOADING fall through to the last line, which disables
	 * the change button, while WITH_IMAGE enables it and returns early.
	 */
	private void updateUIRun() {
		if (this.currentState == UIPostPictureInfoState.DISABLED_EMPTY) {
			if (this.viewParams.isEmptyImagesVisible() == false) {
				this.rootView.setVisibility(View.GONE);
			}
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_DISABLED_ALPHA);
			this.imageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
		} else if (this.currentState == UIPostPictureInfoState.ENABLED_EMPTY) {
			if (this.viewParams.isEmptyImagesVisible() == false) {
				this.rootView.setVisibility(View.GONE);
			}
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(true);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			this.imageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
		} else if (this.currentState == UIPostPictureInfoState.UPLOADING) {
			if (this.viewParams.isEmptyImagesVisible() == false) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.changePictureButton.setVisibility(View.VISIBLE);
		} else if (this.currentState == UIPostPictureInfoState.WITH_IMAGE) {
			if (this.viewParams.isEmptyImagesVisible() == false) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.VISIBLE);
			this.changePictureButton.setEnabled(true);
			return;
		} else {
			return;
		}
		
		this.changePictureButton.setEnabled(false);
	}
	
	
	@NonNull
	public UIPostPictureInfoState getCurrentState() {
		return this.currentState;
	}

	public UploadedImage getSelectedImage() {
		return this.currentImage;
	}

	/**
	 * Req setting the state to {@link UIPostPictureInfoState#PENDING_IMAGE_SELECTION}.
	 * 
	 * @return true if no-go.
	 */
	public boolean performAddImageAction() {
		// An upload already in progress blocks a new pick and leaves the state unchanged; the user
		// gets a toast instead.
		if (this.controller.hasUploadTaskProgress()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
			return true;
		}
		
		this.currentState = UIPostPictureInfoState.PENDING_IMAGE_SELECTION;
		// The pending state is set before the picker opens, otherwise imageSelected would discard
		// the result.
		this.controller.selectPictureFromCameraOrGalery(0);
		
		return false;
	}
	
	/**
	 * Applies any state directly and refreshes the views; currentImage is left as it is.
	 */
	public void setCurrentState(@NonNull UIPostPictureInfoState _currentState) {
		this.currentState = _currentState;
		updateUI();
	}
	
	
	public void setMessageImage(@Nullable Bitmap _imageBitmap) {
		
		// Null clears the image and the stored upload, drops to DISABLED_EMPTY and reports a
		// settled change. This path also serves delete and failed uploads.
		if (_imageBitmap == null) {
			this.currentImage = null;
			this.imageView.setImage(null);
			this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
			updateUI();
			fireOnStateChanged(true);
			return;
		}
		
		// The bitmap is shown locally at once while the upload runs. Listeners get false because
		// no UploadedImage exists yet.
		this.imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(_imageBitmap));
		this.currentState = UIPostPictureInfoState.UPLOADING;
		this.updateUI();
		fireOnStateChanged(false);

		PostRequestCallBack<UploadedImage> callback = new PostRequestCallBack<UploadedImage>() {
			@Override
			public void requestResult(final UploadedImage _resource, int _statusCode, String _errorMessage) {
				// The reply is handled on the UI thread, so state and views change on the same
				// thread as clicks and updateUIRun.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null resource counts as failure whatever the status code or message,
						// and the shown bitmap is then removed.
						if (_resource == null) {
							//image upload failed
							setMessageImage(null);
						} else {
							//image upload successful
							currentImage = _resource;
							currentState = UIPostPictureInfoState.WITH_IMAGE;
							updateUI();
							fireOnStateChanged(true);
						}
					}
				});
			}
		};
		
		this.controller.getWebserviceAPISubController().postImage(1, _imageBitmap, 0, false, callback);
	}

	public void setOnStateChanged(@Nullable Callback<Boolean> onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}

	/**
	 * Shows an already hosted picture by URL and records it as the current image, passing the URL
	 * for both UploadedImage arguments. The state and the other views are not changed, so callers
	 * set the state themselves, for example to WITH_IMAGE.
	 */
	public void setSelectedImage(@NonNull String _url) {
		this.imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(_url));
		this.currentImage = new UploadedImage(_url, _url);
	}

}
