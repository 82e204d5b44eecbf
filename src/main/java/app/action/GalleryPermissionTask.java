package app.action;

import app.permission.PermissionPrompt;
import app.core.action.permission.PermissionPromptContent;
import com.oohlalamobiledsu.R;

/**
 * Opens the gallery for the picture request; in visitor mode the permission prompt is shown first
 * and GrantedAction takes over when it is granted.
 */
class GalleryPermissionTask implements Runnable {
	final MainController mainController;
	final int requestCode;
	final boolean cropping;

	GalleryPermissionTask(MainController mainController, int requestCode, boolean cropping) {
		this.mainController = mainController;
		this.requestCode = requestCode;
		this.cropping = cropping;
	}

	@Override
	public void run() {
		if (mainController.isVisitorMode()) {
			new PermissionPrompt(mainController.activity).showPermissionPrompt(
					new PermissionPromptContent(R.string.ct_privacy_prompt_gallery_title, R.string.ct_privacy_prompt_gallery_message)
							.withPermission("AppManagedPermissions"),
					new GrantedAction(this), null);
		} else {
			mainController.activity.pickImage(requestCode, cropping);
		}
	}
}
