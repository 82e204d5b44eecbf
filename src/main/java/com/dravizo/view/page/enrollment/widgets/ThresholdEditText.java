package com.dravizo.view.page.enrollment.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;

/**
 * An edit text telling its listener about the text once the user stopped typing for the
 * threshold time (e.g. to search as the user types without a request per key)
 */
public class ThresholdEditText extends EditText {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private long thresholdMillis = 0;

	@Nullable
	private TextChanged onThresholdTextChanged;

	private final Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			if (ThresholdEditText.this.onThresholdTextChanged != null) {
				ThresholdEditText.this.onThresholdTextChanged.onThersholdTextChanged(ThresholdEditText.this.getText());
			}
		}
	};

	public ThresholdEditText(Context context) {
		super(context);
		this.init();
	}

	public ThresholdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public ThresholdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	private void init() {
		this.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				//each change restarts the wait
				ThresholdEditText.this.handler.removeCallbacks(ThresholdEditText.this.notifyRunnable);
				ThresholdEditText.this.handler.postDelayed(ThresholdEditText.this.notifyRunnable, ThresholdEditText.this.thresholdMillis);
			}
		});
	}

	/**
	 * @param thresholdMillis how long the text must stay unchanged before the listener is told
	 */
	public void setThresholdMillis(long thresholdMillis) {
		this.thresholdMillis = thresholdMillis;
	}

	public void setOnThresholdTextChanged(@Nullable TextChanged onThresholdTextChanged) {
		this.onThresholdTextChanged = onThresholdTextChanged;
	}

	/**
	 * Listener of the text, told once the user stopped typing
	 */
	public interface TextChanged {
		void onThersholdTextChanged(Editable editable);
	}
}
