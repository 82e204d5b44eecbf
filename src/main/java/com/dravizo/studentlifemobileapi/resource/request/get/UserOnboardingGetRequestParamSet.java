package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserOnboarding;

/**
 * Onboarding state of the user
 */
public class UserOnboardingGetRequestParamSet extends AbstractGetRequestParamSet<UserOnboarding> {
}
