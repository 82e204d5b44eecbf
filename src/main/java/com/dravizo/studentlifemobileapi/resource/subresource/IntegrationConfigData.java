/*
 * Parses the configuration of an integration: its url, the request cycle entries it runs
 * (client_int, as RequestCycleI), four feature switches and three field lists. The lists are the
 * scoping fields for search and the DynamicFields shown in lists and in details. Each list is
 * built by ResourceFactory from the array under the key of the same name as the field. Each switch
 * reads false when its key is missing.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration of an integration (enrollment middleware): its url and client, the features it enables,
 * the search scoping fields and the class fields shown in lists (DefaultList) and details (DetailsView)
 */
public class IntegrationConfigData extends AbstractResource.AbstractSubResource {

	public final String url;
	public final List<RequestCycleI> client_int;
	public final boolean enableSwap;
	public final boolean enablePlanner;
	public final boolean shoppingCart;
	public final boolean enablefulltimerangesearch;
	public final List<ScopingFields> scopingFields;
	public final List<DynamicFields> DefaultList;
	public final List<DynamicFields> DetailsView;

	public IntegrationConfigData(JSONObject o) throws JSONException {
		super(o);

		this.url = Utils.getJSONOptionalString(o, "url");
		this.client_int = ResourceFactory.createResourcesListFromJSON(RequestCycleI.class, o, "client_int");
		this.enableSwap = o.optBoolean("enableSwap", false);
		this.enablePlanner = o.optBoolean("enablePlanner", false);
		this.shoppingCart = o.optBoolean("shoppingCart", false);
		this.enablefulltimerangesearch = o.optBoolean("enablefulltimerangesearch", false);
		this.scopingFields = ResourceFactory.createResourcesListFromJSON(ScopingFields.class, o, "scopingFields");
		// DefaultList and DetailsView have the same DynamicFields type, and only the key each one
		// is read from tells them apart. Swapping the keys would swap what lists and details show.
		this.DefaultList = ResourceFactory.createResourcesListFromJSON(DynamicFields.class, o, "DefaultList");
		this.DetailsView = ResourceFactory.createResourcesListFromJSON(DynamicFields.class, o, "DetailsView");
	}
}
