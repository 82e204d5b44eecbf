package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a PUT request
 */
public class PutRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

}
