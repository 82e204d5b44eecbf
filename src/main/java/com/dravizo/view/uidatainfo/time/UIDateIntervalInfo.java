package com.dravizo.view.uidatainfo.time;

import java.util.GregorianCalendar;

/**
 * Keeps a start value strictly before an end value. When a user edit breaks that, the other side
 * is moved to sit a fixed interval away.
 */
public class UIDateIntervalInfo {
	
	private final UIDateStartTimeInfo startInfo;
	private final UIDateEndTimeInfo endInfo;
	private final long timeIntervalWhenAdjusted;
	private UIDateIntervalInfoListener uiDateIntervalInfoListener;
	
	
	public UIDateIntervalInfo(UIDateStartTimeInfo startInfo, UIDateEndTimeInfo endInfo) {
		
		this(startInfo, endInfo, DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED);
	}

	/**
	 * The default interval is one hour: 3,600,000 ms.
	 */
	private final static long DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED = 3600000;

	public UIDateIntervalInfo(UIDateStartTimeInfo startInfo,
			UIDateEndTimeInfo endInfo, long timeIntervalWhenAdjusted) {
		
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		
		this.timeIntervalWhenAdjusted = timeIntervalWhenAdjusted;
		
		// This replaces any change listener already set on either picker. Each picker supports
		// only one listener.
		this.startInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			
			@Override
			public void selectedDateChanged() {
				
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.startInfo);
				if(UIDateIntervalInfo.this.uiDateIntervalInfoListener != null){
					
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.startDateChanged();
				}
			}
		});
		this.endInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			
			@Override
			public void selectedDateChanged() {
				
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.endInfo);
				if(UIDateIntervalInfo.this.uiDateIntervalInfoListener != null){
					
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.endDateChanged();
				}
			}
		});
	}

	private void ensureConsistency(AbstractUIDateTimeInfo changedInfo) {
		
		// Equal times count as inconsistent, as does an ongoing start. Both of those cases trigger
		// an adjustment. An ongoing end has no end time, so any start is consistent with it.
		if(!this.startInfo.isOnGoing() &&
				(this.endInfo.isOnGoing() ||
				(this.startInfo.getTimeInMillis() < this.endInfo.getTimeInMillis()))){
			
			return; // no problem
		}

		GregorianCalendar cal = new GregorianCalendar();
		// The side the user did not touch is moved. setTime does not fire listeners, so this
		// adjustment cannot loop back here.
		if(changedInfo == this.startInfo){ // changed the start time
			
			cal.setTimeInMillis(this.startInfo.getTimeInMillis() + this.timeIntervalWhenAdjusted);
			this.endInfo.setTime(cal);
		}
		else if(changedInfo == this.endInfo){ // changed the end time
			
			cal.setTimeInMillis(this.endInfo.getTimeInMillis() - this.timeIntervalWhenAdjusted);
			this.startInfo.setTime(cal);
		}
	}
	
	/**
	 * This is called after ensureConsistency, so it sees already adjusted values.
	 */
	public void setUiDateIntervalInfoListener(UIDateIntervalInfoListener uiDateIntervalInfoListener){
		
		this.uiDateIntervalInfoListener = uiDateIntervalInfoListener;
	}
	
	public interface UIDateIntervalInfoListener{
		
		/**
		 * called after the start date has changed
		 */
		public void startDateChanged();
		
		/**
		 * called after the end date has changed
		 */
		public void endDateChanged();
	}

	
}
