/*
 * Builds one campus guide category from a JSON object, reading its id, name, rank and list of
 * tiles, and offers a comparator that sorts categories by rank.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category (section) of the campus guide and its tiles
 */
public class CampusGuideCategory extends AbstractResource.AbstractSubResource {

	public static final Comparator<CampusGuideCategory> BY_RANK_COMPARATOR = new Comparator<CampusGuideCategory>() {
		@Override
		public int compare(CampusGuideCategory lhs, CampusGuideCategory rhs) {
			// Integer.compare sorts by ascending rank without the overflow a subtraction could
			// give.
			return Integer.compare(lhs.rank, rhs.rank);
		}
	};

	public final int id;
	public final String name;
	public final int rank;
	public final List<CampusGuideTile> tiles;

	public CampusGuideCategory(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.name = o.getString("name");
		// A missing rank becomes 0, so such categories sort before any with a positive rank; a
		// missing id or name throws JSONException.
		this.rank = o.optInt("rank", 0);
		this.tiles = ResourceFactory.createResourcesListFromJSON(CampusGuideTile.class, o, "tiles");
	}
}
