package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tile of the campus guide; its extra info holds the campus links it opens (extra_info.campus_links, or the list itself
 * in a configuration the app kept)
 */
public class CampusGuideTile extends AbstractResource.AbstractSubResource {

	public static final Comparator<CampusGuideTile> BY_FEATURED_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
		@Override
		public int compare(CampusGuideTile lhs, CampusGuideTile rhs) {
			return Integer.compare(lhs.featured_rank, rhs.featured_rank);
		}
	};

	public final int id;
	public final String name;
	public final String description;
	public final String img_url;
	public final String color;
	public final int rank;
	/** -1 if the tile is not featured */
	public final int featured_rank;
	public final List<CampusLink> extra_info;

	public CampusGuideTile(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.name = o.getString("name");
		this.description = Utils.getJSONOptionalString(o, "description", "");
		this.img_url = Utils.getJSONOptionalString(o, "img_url", "");
		this.color = Utils.getJSONOptionalString(o, "color", "");
		this.rank = o.optInt("rank", 0);
		this.featured_rank = o.optInt("featured_rank", -1);
		// a configuration the app kept (toJSONObject) holds the links as the list it wrote
		this.extra_info = o.optJSONArray("extra_info") != null ? ResourceFactory.<CampusLink>createResourcesListFromJSON(CampusLink.class, o.getJSONArray("extra_info"))
				: o.has("extra_info") ? ResourceFactory.<CampusLink>createResourcesListFromJSON(CampusLink.class, o.getJSONObject("extra_info"), "campus_links") : new ArrayList<CampusLink>();
	}

	/**
	 * @return the campus link of the tile if it has exactly one, else null
	 */
	@Nullable
	public CampusLink getSingleCampusLinkFromExtraInfo() {
		return this.extra_info.size() == 1 ? this.extra_info.get(0) : null;
	}
}
