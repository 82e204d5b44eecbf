package com.dravizo.studentlifemobileapi.resource.request.get;

import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;

/**
 * Notification categories of the user
 */
public class UserNotificationCategoryGetRequestParamSet extends AbstractGetRequestParamSet<UserNotificationCategory> {
}
