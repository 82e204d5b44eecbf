/*
 * Deletes an academic account by its integer path id. It is the only delete here that also sets
 * the integration environment flag, passed as a Boolean that may be null.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;

/**
 * Unlinks an academic account
 */
public class AcademicAccountDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<AcademicAccount> {

	public AcademicAccountDeleteRequestParamSet(Boolean integrationDevEnv, int accountId) {
		super(accountId);
		this.setIntegrationDevEnv(integrationDevEnv);
	}
}
