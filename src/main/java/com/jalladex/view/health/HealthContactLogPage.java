/*
 * Attendance listing narrowed to the school's health service provider, shown as the location log.
 * The filter is built once in the constructor from the session's provider id and handed to the
 * base page as its default filter; when the school has no provider id the page closes itself as
 * soon as it is added. Rows are display-only.
 */
package com.jalladex.view.health;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.attendance.MyActivitiesPage;

public class HealthContactLogPage extends MyActivitiesPage {
	
	/**
	 * Null exactly when the session had no health service provider id at construction time.
	 */
	@Nullable private final ActivityFilter providerFilter;
	
	HealthContactLogPage(@NonNull MainViewManager mainView) {
		super(mainView);
		
		final Integer providerId = controller.getDataSource().getSchoolSession().getHealthServiceProviderId();
		// The provider id is paired with the service-provider log type, so only attendance of that
		// type for that provider passes the filter.
		providerFilter = (providerId == null ? null : new ActivityFilter(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER, providerId));
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HEALTH_CONTACT_LOG;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.location_log;
	}
	
	@Override
	protected @DrawableRes int getEmptyImageRes() {
		return R.drawable.ic_health_history_empty;
	}
	
	@Override
	protected @StringRes int getEmptyMessageRes() {
		return R.string.location_log_empty_title;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// With no provider filter the listing would be unfiltered, so the page is closed
		// automatically right after it appears.
		if (providerFilter == null) closeSubPageAsAutomaticAction();
	}
	
	@Nullable
	@Override
	protected ActivityFilter getDefaultFilter() {
		return providerFilter;
	}
	
	@Override
	protected boolean isRowSelectable() {
		// Returning false keeps log rows from being selected.
		return false;
	}
}
