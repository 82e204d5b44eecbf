package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * One page of a list of resources, with the pagination links the server gave (Link header)
 */
public class PaginatedResourcesListResource<R extends AbstractResource> extends ResourcesListResource<R> {

	/** the Link header value (e.g. the next page url), null if none */
	@Nullable
	public final String paginationLinks;

	public PaginatedResourcesListResource(@NonNull List<R> resourcesList, @Nullable String paginationLinks) {
		super(resourcesList);
		this.paginationLinks = paginationLinks;
	}
}
