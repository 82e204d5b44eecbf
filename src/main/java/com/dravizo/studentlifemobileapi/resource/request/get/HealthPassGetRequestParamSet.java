package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.HealthPass;

/**
 * Health pass of the user
 */
public class HealthPassGetRequestParamSet extends AbstractGetRequestParamSet<HealthPass> {
}
