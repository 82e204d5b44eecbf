/*
 * Shows a time range as two lines of text beside a clock icon. It turns start and end timestamps,
 * or preformatted strings, into the inherited title and description. refreshParams runs on every
 * apply and overwrites title and description before the base row renders them, so any values set
 * directly on those fields are replaced.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2;

public class UIBTimeTwoLines extends AbstractUIBLeftNeutralColorIconRowItem<UIBTimeTwoLines.Params> {

	UIBTimeTwoLines(@NonNull Context context) {
		super(context);
	}
	
	
	private static Params refreshParams(@NonNull Context context, @NonNull Params params) {
		// timeStrings take precedence over timestamps. Without them, a missing start clears both
		// lines, and a start alone gives a single date-time title. A start plus an end are
		// formatted into two strings, with isAllDay taken into account. For example, timeStrings
		// ("Mon", "9:00 – 10:00") give title "Mon" and description "9:00 – 10:00", whatever the
		// timestamps hold.
		Tuple2<String, String> timeText = null;
		if (params.timeStrings != null) {
			params.setTitle(params.timeStrings.get1());
			timeText  = params.timeStrings;
		}else if (params.startTime == null) {
			params.setTitle((String)null);
			params.setDescription((String)null);
			return params;
		}else if (params.endTime == null){
			params.setTitle(RETimeFormatter.dateTimeToString(context, params.startTime));
			params.setDescription((String)null);
			return params;
		}else {
			timeText  = RETimeFormatter.dateTimeWithDurationToTwoString(context, params.startTime.millis, params.endTime.millis, params.isAllDay);
			params.setTitle(timeText.get1());
		}
		params.setDescription(timeText.get2());
		return params;
	}

	@Override
	protected void applyParams(@NonNull UIBTimeTwoLines.Params params) {
		// The params object is changed in place and passed on, so the caller's instance also
		// carries the derived text afterwards.
		super.applyParams(refreshParams(context, params));
	}

	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBTimeTwoLines> {

		@Nullable RETimeFormatter.Timestamp	startTime;
		@Nullable RETimeFormatter.Timestamp endTime;
		boolean isAllDay;
		@Nullable Tuple2<String, String> timeStrings;

		public Params(@NonNull Context context) {
			super(context);
			// Title and description have no line limit and the description is gray, so long date
			// ranges wrap rather than being cut off at a line count.
			baseRowItemParams.setTitleMaxLines(Integer.MAX_VALUE);
			baseRowItemParams.setDescriptionMaxLines(Integer.MAX_VALUE);
			baseRowItemParams.setDescriptionTextColor(ViewUtils.getColor(context, R.color.gray));
		}

		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_clock_line;
		}

		public UIBTimeTwoLines.Params setAllDay(boolean isAllDay) {
			this.isAllDay = isAllDay;
			return this;
		}

		public UIBTimeTwoLines.Params setEndTime(@Nullable RETimeFormatter.Timestamp endTime) {
			this.endTime = endTime;
			return this;
		}

		public UIBTimeTwoLines.Params setStartTime(@Nullable RETimeFormatter.Timestamp startTime) {
			this.startTime = startTime;
			return this;
		}

		public UIBTimeTwoLines.Params setTimeStrings(@Nullable Tuple2<String, String> timeStrings) {
			this.timeStrings = timeStrings;
			return this;
		}


	}

}
