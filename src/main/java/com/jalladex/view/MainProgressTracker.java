/*
 * Tracks progress of concurrent tasks keyed by an int task hash and shows their average on one
 * shared progress bar. addProgress and removeProgress update a synchronized map from any thread.
 * Each then calls notifyProgress, which takes the task count and progress sum and posts the bar
 * update to the UI thread. findViews must run after the layout is set; until then, updates are
 * dropped.
 */
package com.jalladex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.oohlalamobiledsu.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainProgressTracker
{
  /**
   * Maps each task hash to its latest progress value, so re-adding a hash overwrites its value
   * instead of counting it twice.
   */
  private final Map<Integer, Integer> pendingProgress = Collections.synchronizedMap(new HashMap());
  
  private final Activity activity;
  private View progressBarContainer;
  private ProgressBar progressBar;
  
  public MainProgressTracker(Activity activity)
  {
    this.activity = activity;
  }
  
  private void notifyProgress()
  {
    int sum;
    int size;
    // Iterating a view of a synchronized map needs the map's own lock, so the count and the sum
    // come from one consistent snapshot.
    synchronized (pendingProgress)
    {
      size = pendingProgress.size();
      
      sum = 0;
      for (Iterator<Integer> iterator = pendingProgress.values().iterator(); iterator.hasNext();)
      {
        int progress = iterator.next();
        sum += progress;
      }
    }
    final int totalProgress = sum;
    activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          updateProgressBar(size, totalProgress);
        }
      });
  }
  
  private void updateProgressBar(int itemsCount, int totalProgress)
  {
    // Any update before findViews has found both views is ignored.
    if ((progressBarContainer == null) || (progressBar == null)) {
      return;
    }
    // With no pending tasks the container is hidden, and it is only changed when it is not already
    // GONE.
    if (itemsCount == 0)
    {
      if (progressBarContainer.getVisibility() == View.GONE) {
        return;
      }
      progressBarContainer.setVisibility(View.GONE);
    }
    else
    {
      if (progressBarContainer.getVisibility() != View.VISIBLE) {
        progressBarContainer.setVisibility(View.VISIBLE);
      }
      // The bar shows an integer average: tasks at 40 and 81 give 121 / 2 = 60.
      int progress = totalProgress / itemsCount;
      
      progressBar.setProgress(progress);
    }
  }
  
  public void removeProgress(int taskHash)
  {
    pendingProgress.remove(Integer.valueOf(taskHash));
    notifyProgress();
  }
  
  public boolean hasProgress()
  {
    return !pendingProgress.isEmpty();
  }
  
  void findViews()
  {
    progressBarContainer = activity.findViewById(R.id.main_progressbar_container);
    progressBar = ((ProgressBar)activity.findViewById(R.id.main_progressbar));
  }
  
  public void addProgress(int taskHash, int progress)
  {
    pendingProgress.put(Integer.valueOf(taskHash), Integer.valueOf(progress));
    notifyProgress();
  }
}
