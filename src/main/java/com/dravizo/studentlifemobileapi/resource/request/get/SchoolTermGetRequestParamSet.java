package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolTerm;

/**
 * Terms of the user's school
 */
public class SchoolTermGetRequestParamSet extends AbstractGetRequestParamSet<SchoolTerm> {
}
