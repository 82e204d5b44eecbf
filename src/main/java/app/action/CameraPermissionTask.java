package app.action;

import app.permission.PermissionPrompt;
import app.core.action.permission.PermissionPromptContent;
import com.oohlalamobiledsu.R;

/**
 * Launches the camera for the picture request; in visitor mode the permission prompt is shown
 * first and the camera starts when it is granted.
 */
class CameraPermissionTask implements Runnable {
	final MainController mainController;
	final int requestCode;
	final boolean cropping;

	CameraPermissionTask(MainController mainController, int requestCode, boolean cropping) {
		this.mainController = mainController;
		this.requestCode = requestCode;
		this.cropping = cropping;
	}

	@Override
	public void run() {
		final Runnable launch = new Runnable() {
			@Override
			public void run() {
				mainController.activity.launchCamera(requestCode, cropping);
			}
		};
		if (mainController.isVisitorMode()) {
			new PermissionPrompt(mainController.activity).showPermissionPrompt(
					new PermissionPromptContent(R.string.ct_privacy_prompt_camera_title, R.string.ct_privacy_prompt_camera_message)
							.withPermission("AppManagedPermissions"),
					launch, null);
		} else {
			launch.run();
		}
	}
}
