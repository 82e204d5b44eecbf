package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.ListableResource;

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

	@NonNull
	@Override
	public List<R> getList() {
		return this.resourcesList;
	}
}
