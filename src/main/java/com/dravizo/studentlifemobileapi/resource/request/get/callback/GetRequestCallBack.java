package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a GET request
 */
public class GetRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

}
