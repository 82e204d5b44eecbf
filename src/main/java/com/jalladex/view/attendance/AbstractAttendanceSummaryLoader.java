/*
 * Builds the flat row list for an attendance summary: the unified attendance logs come first as
 * one group, then one group for each service provider that has verified checkins. Each group is a
 * header string, an optional Integer subtotal and then its entries. A Long grand total is put at
 * the very front when at least one group had a duration. The page's adapter picks a cell kind from
 * each row's runtime type, so the String, Long, Integer and entry types used here are what decide
 * how a row is drawn.
 */
package com.jalladex.view.attendance;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractAttendanceSummaryLoader extends AbstractAttendanceSummaryPage {
	
	
	AbstractAttendanceSummaryLoader(final @NonNull MainViewManager mainView) {
		super(mainView);
	}

	
	/**
	 * Returns the title unchanged, paired with the rows. Example: logs A (30) and B (no duration)
	 * plus a provider with checkin C (20) give [50L, header, 30, A, B, provider header, 20, C].
	 */
	Tuple2<String, List<Object>> buildSummaryData(final @NonNull String title, final @NonNull List<UnifiedAttendanceLog> unifAttendanceLogs, final @NonNull List<CampusServiceProvider> myServices) {
		
		boolean hasLoadedSummaryData = false;
		
		final List<Object> objects = new ArrayList<Object>();
		
		long totalAttendedTimeSum = 0;
		
		if (!unifAttendanceLogs.isEmpty()) {
			objects.add(controller.getMainActivity().getString(R.string.event_attendance));
			
			// The subtotal's position is taken before any entry is added, so inserting it later
			// puts it right after the header and shifts the entries down by one.
			final int attendanceTimeSpentIndex = objects.size();
			int attendedTimeSum = 0;
			boolean hasAttendanceDuration = false;
			
			for (final UnifiedAttendanceLog unifAttendance : unifAttendanceLogs) {
				
				if (UIBAttendanceTimeSpent.hasAttendanceDuration(unifAttendance)) {
					hasAttendanceDuration = true;
					attendedTimeSum += UIBAttendanceTimeSpent.calculateEntryAttendedTime(unifAttendance);
				}
				
				objects.add(unifAttendance);
			}
			
			// A group in which no entry has a duration gets no subtotal row and adds nothing to
			// the grand total.
			if (hasAttendanceDuration) {
				hasLoadedSummaryData = true;
				totalAttendedTimeSum += attendedTimeSum;
				objects.add(attendanceTimeSpentIndex, Integer.valueOf(attendedTimeSum));
			}
		}
		
		for (final CampusServiceProvider service : myServices) {
			// A provider with no verified checkins gets no header row at all.
			if (service.user_verified_checkins.isEmpty())
				continue;
			
			objects.add(controller.getMainActivity().getString(R.string.attendance_for_x, service.provider_name));
			
			final int providerAttendanceTimeSpentIndex = objects.size();
			int providerAttendedTimeSum = 0;
			boolean providerHasAttendanceDuration = false;
			
			for (final UserVerifiedCheckin userVerifiedCheckin : service.user_verified_checkins) {
				objects.add(userVerifiedCheckin);
				
				if (UIBAttendanceTimeSpent.hasAttendanceDuration(userVerifiedCheckin)) {
					providerHasAttendanceDuration = true;
					providerAttendedTimeSum += UIBAttendanceTimeSpent.calculateEntryAttendedTime(userVerifiedCheckin);
				}
			}
			
			if (providerHasAttendanceDuration) {
				hasLoadedSummaryData = true;
				totalAttendedTimeSum += providerAttendedTimeSum;
				objects.add(providerAttendanceTimeSpentIndex, Integer.valueOf(providerAttendedTimeSum));
			}
		}
		
		// The grand total is inserted only after every group is summed, and only when some group
		// had a duration. Otherwise the list starts with a header, or is empty when there is
		// nothing to show.
		if (hasLoadedSummaryData) {
			objects.add(0, Long.valueOf(totalAttendedTimeSum));
		}
		
		return new Tuple2<String, List<Object>>(title, objects);
	}
}
