/*
 * Receives an error string from a dev console operation and posts a loading progress task on the
 * console's controller, whose ResultTask gets this callback and that string.
 */
package app.action;

import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig.WhiteLabelOverride;
import com.oohlalamobiledsu.R;
import com.jalladex.utils.ResultCallback;

class LoadingResultCallback extends ResultCallback<String> {
	final DevConsole devConsole;
	final WhiteLabelOverride override;

	LoadingResultCallback(DevConsole devConsole, WhiteLabelOverride override) {
		this.devConsole = devConsole;
		this.override = override;
	}

	@Override
	public void result(@Nullable final String error) {
		devConsole.controller.postTask(new MainController.ProgressTask().setMessageResId(R.string.loading).setRunnable(new ResultTask(this, error)));
	}
}
