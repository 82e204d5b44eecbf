package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.UserOnboarding;

/**
 * Saves the onboarding state of the user
 */
public class UserOnboardingPutRequestParamSet extends AbstractPutRequestParamSet<UserOnboarding> {
}
