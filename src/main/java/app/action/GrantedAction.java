package app.action;

/**
 * Opens the gallery for the task's picture request once the permission prompt was granted.
 */
class GrantedAction implements Runnable {
	final GalleryPermissionTask task;

	GrantedAction(GalleryPermissionTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.mainController.activity.pickImage(task.requestCode, task.cropping);
	}
}
