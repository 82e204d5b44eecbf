/*
 * Post request params for ExternalSession; it adds no params or overrides.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.ExternalSession;

public class ExternalSessionPostRequestParamSet extends AbstractPostRequestParamSet<ExternalSession> {

}
