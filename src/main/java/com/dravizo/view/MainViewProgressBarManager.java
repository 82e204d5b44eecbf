package com.dravizo.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravizo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class handling the main view progress bar
 *
 */
public class MainViewProgressBarManager {

	private final Activity activity;

	/**
	 * Map where the keys represent task identifiers, and values their current task progress
	 * The task progresses range from 0 to 100
	 */
	private final Map<Integer, Integer> tasksProgressMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());

	private View progressBarContainer;
	private ProgressBar progressBar;

	/**
	 * Constructor
	 * @param activity
	 */
	public MainViewProgressBarManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Calculates the current tasks progress and updates the progress bar display accordingly
	 */
	private void updateProgressBarStatus() {
		int progressEntriesCount;
		int totalProgress = 0;

		// We just retrieve the information we need in the surrounding thread
		synchronized (tasksProgressMap) {
			progressEntriesCount = tasksProgressMap.size();
			for (Integer progress : tasksProgressMap.values()) {
				totalProgress += progress;
			}
		}

		final int progressEntriesCountFinal = progressEntriesCount;
		final int totalProgressFinal = totalProgress;

		// We do more of the calculations on the UI thread
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateProgressBarStatusRun(progressEntriesCountFinal, totalProgressFinal);
			}
		});
	}

	/**
	 * Internal method which should only be called on the UI thread and
	 * which does the actual update of the progress bar
	 * @param progressEntriesCount
	 * @param totalProgress
	 */
	private void updateProgressBarStatusRun(int progressEntriesCount, int totalProgress) {

		// Updates that arrive before startDisplay has looked up the views are dropped; the map
		// still holds the progress for the next update.
		if ((this.progressBarContainer == null) || (this.progressBar == null)) {
			// We have nothing to update
			return;
		}

		if (progressEntriesCount == 0) {
			// The progress bar needs to be hidden
			if (this.progressBarContainer.getVisibility() != View.GONE) {
				this.progressBarContainer.setVisibility(View.GONE);
			}
		}
		else {
			// We set the progress bar visible
			if (this.progressBarContainer.getVisibility() != View.VISIBLE) {
				this.progressBarContainer.setVisibility(View.VISIBLE);
			}

			// Integer average of the registered task progresses, truncated; with tasks at 50 and
			// 75 the sum 125 over 2 entries shows 62. Never reached with zero entries because that
			// case hides the bar above.
			int overallProgress = totalProgress / progressEntriesCount;
			this.progressBar.setProgress(overallProgress);
		}
	}

	/**
	 * Should be called when a task progress has ended (e.g. when a media upload has completed)
	 * @param taskId : should correspond to an identifier previously passed to {@link #updateTaskProgress(int, int)}
	 */
	public void endTaskProgress(int taskId) {
		// Removing an unknown id does nothing to the map, but the bar is still refreshed.
		this.tasksProgressMap.remove(taskId);
		updateProgressBarStatus();
	}

	/**
	 * @return true if there is at least one registered task
	 */
	public boolean hasUploadTaskProgress() {
		return !this.tasksProgressMap.isEmpty();
	}

	/**
	 * Retrieves the different Views this object needs to display the progress bar
	 */
	void startDisplay() {
		// Must run after the activity's layout is set, or the lookups return null and no updates
		// are shown.
		this.progressBarContainer = this.activity.findViewById(R.id.main_progressbar_container);
		this.progressBar = (ProgressBar) this.activity.findViewById(R.id.main_progressbar);
	}

	/**
	 * Should be used to inform the progress of a registered task
	 * @param taskId : the task identifier
	 * @param taskProgress : the task progress, must be between 0 and 100
	 */
	public void updateTaskProgress(int taskId, int taskProgress) {
		// A repeated id overwrites its previous progress instead of adding a second entry.
		this.tasksProgressMap.put(taskId, taskProgress);
		updateProgressBarStatus();
	}
}
