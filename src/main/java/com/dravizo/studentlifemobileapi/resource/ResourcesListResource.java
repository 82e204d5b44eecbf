package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.utils.ListableResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of resources, as returned by a list request
 */
public class ResourcesListResource<R extends AbstractResource> extends AbstractResource implements ListableResource<R> {

	@NonNull
	public final List<R> resourcesList;

	public ResourcesListResource(@NonNull List<R> resourcesList) {
		this.resourcesList = resourcesList;
	}

	/**
	 * Blocking: waits for the request's result
	 *
	 * @return the listed resources, an empty list when the request failed
	 */
	@NonNull
	public static <R extends AbstractResource> List<R> getList(@NonNull AbstractRequestCallBack<? extends ResourcesListResource<R>> callback) {
		ResourcesListResource<R> result = callback.waitAndGetResult().resource;
		return result == null ? new ArrayList<R>() : result.resourcesList;
	}

	@NonNull
	@Override
	public List<R> getList() {
		return this.resourcesList;
	}
}
