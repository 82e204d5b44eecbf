package app.action;

import app.permission.PermissionPrompt;
import app.core.action.permission.PermissionPromptContent;
import com.oohlalamobiledsu.R;

/**
 * Opens the tab at position with flag; in visitor mode the permission prompt is shown first and
 * GrantedAction takes over when it is granted.
 */
class GalleryPermissionTask implements Runnable {
	final MainController mainController;
	final int position;
	final boolean flag;

	GalleryPermissionTask(MainController mainController, int position, boolean flag) {
		this.mainController = mainController;
		this.position = position;
		this.flag = flag;
	}

	@Override
	public void run() {
		if (mainController.isVisitorMode()) {
			new PermissionPrompt(mainController.activity).showPermissionPrompt(
					new PermissionPromptContent(R.string.ct_privacy_prompt_gallery_title, R.string.ct_privacy_prompt_gallery_message)
							.withPermission("AppManagedPermissions"),
					new GrantedAction(this), null);
		} else {
			mainController.activity.pickImage(position, flag);
		}
	}
}
