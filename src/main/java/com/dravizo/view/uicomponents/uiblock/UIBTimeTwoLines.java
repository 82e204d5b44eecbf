/*
 * Shows a time or a time range on up to two lines: a primary content line and a secondary
 * TextView. Callers pass either ready-made strings or start and end dates. setParams lets the
 * parent bind first and then picks one source. It writes the primary line with setText and the
 * secondary line through setTextViewTextWithVisibily, and it hides the secondary line outright
 * when only one line applies.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2NN;

public class UIBTimeTwoLines extends AbstractUIBText<UIBTimeTwoLines.Params>{

	private TextView secondaryTextView;
	
	UIBTimeTwoLines(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_time_two_lines;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_time_two_lines_textview_one;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		this.secondaryTextView = (TextView) view.findViewById(R.id.component_ui_block_time_two_lines_textview_two);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		// Ready strings win over dates: if timeStrings is set, startTime, endTime and isAllDay are
		// all ignored. Otherwise a missing start clears the primary line, a start without an end
		// gives one formatted line, and a start with an end gives a two-line range. These branches
		// run after super.setParams, so their writes to the primary line come last.
		if(params.timeStrings == null) {
			
			if(params.startTime == null) {
				this.setText(null);
				this.secondaryTextView.setVisibility(View.GONE);
			}
			else if(params.endTime == null) {
				this.setText(RETimeFormatter.dateTimeToString(this.context, params.startTime));
				this.secondaryTextView.setVisibility(View.GONE);
			}
			else {
				// The range formatter receives epoch milliseconds and the all-day flag, and
				// isAllDay affects the output only on this path. For example, with timeStrings
				// null and both start and end set, range.get1() goes on the primary line and
				// range.get2() below it.
				Tuple2NN<String, String> range = RETimeFormatter.dateTimeWithDurationToTwoString(this.context, params.startTime.epochTimeMillis, params.endTime.epochTimeMillis, params.isAllDay);

				this.setText(range.get1());
				this.setTextViewTextWithVisibily(this.secondaryTextView, range.get2());
			}
		}
		else {
			this.setText(params.timeStrings.get1());
			this.setTextViewTextWithVisibily(this.secondaryTextView, params.timeStrings.get2());
		}
	}
	
	
	public static final class Params extends AbstractUIBText.Params<UIBTimeTwoLines> {
		
		@Nullable
		RETimeFormatter.REDate startTime;
		@Nullable
		RETimeFormatter.REDate endTime;
		/**
		 * When set, this pair replaces all date formatting in setParams. Its first string goes on
		 * the primary line and its second on the secondary one.
		 */
		@Nullable
		Tuple2NN<String, String> timeStrings;
		/**
		 * Defaults to false and is read only when both start and end are set and timeStrings is
		 * null.
		 */
		boolean isAllDay;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setStartTime(@Nullable RETimeFormatter.REDate startTime) {
			this.startTime = startTime;
			return this;
		}
		
		public Params setEndTime(@Nullable RETimeFormatter.REDate endTime) {
			this.endTime = endTime;
			return this;
		}
		
		public Params setAllDay(boolean isAllDay) {
			this.isAllDay = isAllDay;
			return this;
		}
		
		public Params setTimeStrings(@Nullable Tuple2NN<String, String> timeStrings) {
			this.timeStrings = timeStrings;
			return this;
		}
	}

}
