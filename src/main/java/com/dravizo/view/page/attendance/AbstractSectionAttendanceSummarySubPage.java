/*
 * Builds a section's attendance summary list from its attendance logs and from each service
 * provider's verified check-ins. Each group starts with a header string followed by its entries.
 * When any entry in a group has a duration, an Integer subtotal is inserted just after that
 * group's header, and a Long grand total is placed at position 0.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendance summary subpage for section
 *
 */
public abstract class AbstractSectionAttendanceSummarySubPage extends AbstractAttendanceSummarySubPage {

	/**
	 * Construct the Section Attendance Summary Subpage
	 * @param mainView
	 */
	AbstractSectionAttendanceSummarySubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * Example: logs a (time 30) and b (no duration), plus provider P with check-in c (time 10).
	 * The result is 40L, event header, 30, a, b, header for P, 10, c.
	 */
	Tuple2NN<String, List<Object>> wsResponseToListContent(@NonNull String sectionTitle, @NonNull List<UnifiedAttendanceLog> logList, @NonNull List<CampusServiceProvider> serviceProviderList) {

		List<Object> objList = new ArrayList<Object>();

		boolean hasAttendance = false;
		long totalAttendance = 0;

		if (!logList.isEmpty()) {

			objList.add(this.controller.getMainActivity().getString(R.string.event_attendance));
			// The index is taken after the header is added, so inserting the subtotal there puts
			// it between the header and the group's first entry.
			final int eventAttendanceIndex = objList.size();
			boolean hasEventAttendance = false;
			int attendedTime = 0;

			for (UnifiedAttendanceLog currentAttendance : logList) {

				if (UIBAttendanceTimeSpent.hasAttendanceDuration(currentAttendance)) {
					hasEventAttendance = true;

					attendedTime += UIBAttendanceTimeSpent.calculateEntryAttendedTime(currentAttendance);
				}
				objList.add(currentAttendance);

			}

			if (hasEventAttendance) {
				objList.add(eventAttendanceIndex, attendedTime);
				hasAttendance = true;
				totalAttendance += attendedTime;
			}
		}

		for (CampusServiceProvider provider : serviceProviderList) {

			// Providers with no check-ins get no header at all.
			if (provider.user_verified_checkins.isEmpty()) {
				continue; // Skip to next provider
			}
			objList.add(this.controller.getMainActivity().getString(R.string.attendance_for_x, provider.provider_name));

			final int providerSectionHeaderIndex = objList.size();
			boolean hasProviderAttendance = false;
			int totalProviderAttendance = 0;

			for (UserVerifiedCheckin vc : provider.user_verified_checkins) {

				objList.add(vc);

				if (UIBAttendanceTimeSpent.hasAttendanceDuration(vc)) {
					hasProviderAttendance = true;

					totalProviderAttendance += UIBAttendanceTimeSpent.calculateEntryAttendedTime(vc);
				}
			}

			if (hasProviderAttendance) {
				objList.add(providerSectionHeaderIndex, totalProviderAttendance);
				hasAttendance = true;
				totalAttendance += totalProviderAttendance;
			}

		}

		if (hasAttendance) {
			// Boxing this total as a long, unlike the int subtotals, is what makes the adapter
			// draw it with the grand-total block.
			objList.add(0, totalAttendance);
		}

		return new Tuple2NN<>(sectionTitle, objList);
	}

}
