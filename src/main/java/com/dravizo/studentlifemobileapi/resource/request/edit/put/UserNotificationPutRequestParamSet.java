/*
 * Wraps one optional path param for a PUT on user notifications, with no edit params supplied.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Marks a notification as read, or all of them when no id is given
 */
public class UserNotificationPutRequestParamSet extends AbstractPutRequestParamSet<UserNotification> {

	private final HTTPRequestPathIntegerParam notification_id = new HTTPRequestPathIntegerParam();

	/**
	 * A null notificationId is handed to the path param as is; taking a boxed Integer rather than
	 * int is what lets the no-id case through.
	 */
	public UserNotificationPutRequestParamSet(@Nullable Integer notificationId) {
		this.notification_id.setValue(notificationId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.notification_id);
	}
}
