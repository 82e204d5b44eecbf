package app.action;

/**
 * Applies the callback's environment override for the school id typed in the dev console.
 */
class ResultTask implements Runnable {
	final LoadingResultCallback callback;
	final String schoolId;

	ResultTask(LoadingResultCallback callback, String schoolId) {
		this.callback = callback;
		this.schoolId = schoolId;
	}

	@Override
	public void run() {
		callback.devConsole.resolveClientId(callback.override, schoolId);
	}
}
