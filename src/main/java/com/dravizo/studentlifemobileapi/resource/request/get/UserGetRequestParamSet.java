package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Users: the current user, one by id (with a range of its friends: start, end) or a range, filtered by friends, name or group
 */
public class UserGetRequestParamSet extends AbstractGetRequestParamSet<User> {

	/** body of the 403 answer to a request of the users of a private group by a non member */
	private static final String NOT_MEMBER_ERROR_BODY = "not_member";

	public final HTTPRequestPathIntegerParam user_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam friends_only = new HTTPRequestQueryStringIntegerParam("friends_only");
	public final HTTPRequestQueryStringIntegerParam with_friends = new HTTPRequestQueryStringIntegerParam("with_friends");
	public final HTTPRequestQueryStringIntegerParam start = new HTTPRequestQueryStringIntegerParam("start");
	public final HTTPRequestQueryStringIntegerParam end = new HTTPRequestQueryStringIntegerParam("end");
	public final HTTPRequestQueryStringStringParam name = new HTTPRequestQueryStringStringParam("name");
	public final HTTPRequestQueryStringIntegerParam group_id = new HTTPRequestQueryStringIntegerParam("group_id");

	public UserGetRequestParamSet(boolean integrationDevEnv) {
		this.setIntegrationDevEnv(integrationDevEnv);
	}

	/**
	 * @return true if the answer means the user is not a member of the (private) group whose users were asked
	 */
	public static boolean isNotMemberErrorResponse(int statusCode, @Nullable String responseBody) {
		return statusCode == 403 && NOT_MEMBER_ERROR_BODY.equals(responseBody);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.user_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.friends_only);
		paramsList.add(this.with_friends);
		paramsList.add(this.start);
		paramsList.add(this.end);
		paramsList.add(this.name);
		paramsList.add(this.group_id);
	}
}
