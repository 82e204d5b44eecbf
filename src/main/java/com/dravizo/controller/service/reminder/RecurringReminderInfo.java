package com.dravizo.controller.service.reminder;

import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all the useful information of a reminder.
 *
 */
public class RecurringReminderInfo extends AbstractReminderInfo {

	/**
	 * when the reminder is recurring (ex: course time, exam, ...)
	 * Contains a list of quadruplets of the form (day code, startTime, endTime, reminder time (seconds))
	 */
	public final List<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>> recurringTimeInformationQuadrupletList;
	
	
	/**
	 * The list is kept as given, not copied, so later changes by the caller show up in this
	 * reminder.
	 */
	public RecurringReminderInfo(int reminderId, int reminderType, String title, String message, long initialAlertTimeMillis,
			List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfoQuadList) {
		super(reminderId, reminderType, title, message, initialAlertTimeMillis);
		this.recurringTimeInformationQuadrupletList = recurringTimeInfoQuadList;
	}
	
	/**
	 * @param recurringTimeInformationQuadrupletList the list to stringify, can be empty
	 * @return the adequate equivalent string representation of the recurring time information quadruplet list
	 */
	private static String recurringTimeInformationQuadrupletListToString(List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList){
		// Format is "day,start,end,before" per quad, joined by "|", e.g. two quads give
		// "1,3600,7200,3000|3,0,60,0". An empty list gives "".
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for(Tuple4NN<Integer, Long, Long, Long> quad : recurringTimeInformationQuadrupletList){
			if(isFirst){
				isFirst = false;
			}
			else{
				sb.append("|");
			}
			sb.append(quad.get1());
			sb.append(",");
			sb.append(quad.get2());
			sb.append(",");
			sb.append(quad.get3());
			sb.append(",");
			sb.append(quad.get4());
		}
		return sb.toString();
	}
	
	/**
	 * @param stringToParse the string to convert, can be null or empty
	 * @return a list holding the quadruplet list that was contained in the given string
	 */
	public static List<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>> stringToRecurringTimeInformationQuadrupletList(String stringToParse){
		List<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>> quadList = new ArrayList<Tuple4NN<Integer/*day code*/, Long/*start time*/, Long/*end time*/, Long/*reminder time before start*/>>();
		// Null and "" both give an empty list, matching what an empty list is written as.
		if(stringToParse == null || "".equals(stringToParse)){
			return quadList;
		}
		
		String[] quadStrList = stringToParse.split("\\|");
		for(String quadStr : quadStrList){
			// Each quad must have four numeric fields; fewer throws ArrayIndexOutOfBoundsException
			// and non-numbers throw NumberFormatException.
			String[] valuesStr = quadStr.split(",");
			quadList.add(new Tuple4NN<Integer, Long, Long, Long>(
						Integer.parseInt(valuesStr[0]),//day code
						Long.parseLong(valuesStr[1]),//start time
						Long.parseLong(valuesStr[2]),//end time
						Long.parseLong(valuesStr[3])//reminder time before start
					));
		}
		
		return quadList;
	}
	

	@Override
	public boolean isRecurring() {
		return true;
	}

	@Override
	public String getRecurringTimeInfoListString() {
		return recurringTimeInformationQuadrupletListToString(this.recurringTimeInformationQuadrupletList);
	}

	@Override
	public long getStartTimeMillis() {
		// Recurring reminders store 0 as start time; the real time comes from the quad list.
		return 0;
	}
	
}
