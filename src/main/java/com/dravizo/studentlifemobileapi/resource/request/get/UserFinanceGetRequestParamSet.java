package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserFinance;

/**
 * Finance summary of the user
 */
public class UserFinanceGetRequestParamSet extends AbstractGetRequestParamSet<UserFinance> {
}
