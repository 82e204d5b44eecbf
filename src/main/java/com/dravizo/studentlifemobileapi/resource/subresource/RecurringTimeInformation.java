package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekly occurrence of a recurring user event: a day code and start and end times of day (seconds)
 */
public class RecurringTimeInformation extends AbstractResource.AbstractSubResource {

	public final int recurring_day_of_week;
	public final long recurring_start_time;
	public final long recurring_end_time;

	public RecurringTimeInformation(JSONObject o) throws JSONException {
		super(o);

		this.recurring_day_of_week = o.getInt("recurring_day_of_week");
		this.recurring_start_time = o.getLong("recurring_start_time");
		this.recurring_end_time = o.getLong("recurring_end_time");
	}

	/**
	 * @param userEvent the recurring event, whose start and end (epoch seconds) bound its occurrences
	 * @param list its occurrences
	 * @param alertTimeSeconds how long before an occurrence starts its reminder goes off
	 * @return the quadruplets (day code, from epoch seconds, until epoch seconds, reminder time of day seconds) of the reminders
	 */
	@NonNull
	public static List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationListToQuadrupletList(
			@NonNull UserEvent userEvent, @NonNull List<RecurringTimeInformation> list, long alertTimeSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> quadList = new ArrayList<>();
		for (RecurringTimeInformation rti : list) {
			quadList.add(new Tuple4NN<>(rti.recurring_day_of_week, userEvent.start, userEvent.end, rti.recurring_start_time - alertTimeSeconds));
		}
		return quadList;
	}
}
