/*
 * Builds the app configuration from JSON and answers questions about it. The constructor reads the
 * required feature info, chat host and character limits, fills optional fields with defaults, and
 * sorts the campus guide categories by rank. The tile helpers walk those categories to list all
 * tiles, pick featured ones and find the campus security link. getFeaturedTiles leaves security
 * tiles out, and hasFeaturedSecurityTile checks them separately. getTosHTMLText turns the terms
 * string and its link dictionary into HTML.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.FeatureInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.ServiceStatus;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Configuration resource
 * 
 */
public final class AppConfiguration extends AbstractResource {

	public final FeatureInfo feature_info;
	public final String xmpp_host;

	public final int post_char_limit; // max charcter count for a post
	public final int chat_char_limit; // max charcter count for a chat post
	public final int max_num_user_favorites; // maximum number of favorited
												// modules for a user

	public final boolean has_update;
	public final boolean is_update_mandatory;
	public final boolean is_home_default_tab;

	@Nullable
	public final List<CampusGuideCategory> personalized_guide;
	public final ServiceStatus service_status;
	public final String tos_str;

	@Nullable
	public final String tos_data_dict;

	@Nullable
	public final String school_name_logo_url;

	public AppConfiguration(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public AppConfiguration(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		// feature_info, xmpp_host, post_char_limit and chat_char_limit are required; if one is
		// missing, JSONException is thrown and no configuration is built.
		feature_info = new FeatureInfo(jsonObject.getJSONObject("feature_info"));
		xmpp_host = jsonObject.getString("xmpp_host");

		post_char_limit = jsonObject.getInt("post_char_limit");
		chat_char_limit = jsonObject.getInt("chat_char_limit");
		// A missing favorites limit falls back to 12, and a missing home-tab flag falls back to
		// false.
		max_num_user_favorites = Utils.getJSONOptionalInteger(jsonObject, "max_num_user_favorites", 12);

		has_update = Utils.getJSONBoolean(jsonObject, "has_update");
		is_update_mandatory = Utils.getJSONBoolean(jsonObject, "is_update_mandatory");
		
		is_home_default_tab = Utils.getJSONOptionalBoolean(jsonObject, "is_home_default_tab", false);

		// Categories are sorted once here, so every tile helper below visits them in rank order.
		// Without the key, the list is null rather than empty.
		if (jsonObject.has("personalized_guide")) {
			personalized_guide = ResourceFactory.createResourcesListFromJSON(CampusGuideCategory.class, jsonObject.getJSONArray("personalized_guide"));

			Collections.sort(personalized_guide, CampusGuideCategory.BY_RANK_COMPARATOR);
		} else {
			personalized_guide = null;
		}

		if (jsonObject.has("service_status")) {
			// service_status is left null when the key is absent, so callers must check it before
			// use.
			service_status = new ServiceStatus(jsonObject.getJSONObject("service_status"));
		} else {
			service_status = null;
		}
		tos_str = Utils.getJSONOptionalString(jsonObject, "tos_str", "");
		tos_data_dict = Utils.getJSONOptionalString(jsonObject, "tos_data_dict");
		school_name_logo_url = Utils.getJSONOptionalString(jsonObject, "school_name_logo_url", null);
	}

	/**
	 * A tile counts as the security service only when its single extra-info link is an
	 * app-internal link matching the security service URL; any other tile gives null.
	 */
	@Nullable
	public static CampusLink getSecurityServiceLink(CampusGuideTile tile) {
		CampusLink link = tile.getSingleCampusLinkFromExtraInfo();
		if (link != null) {
			if (CampusLink.CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type) && CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(link)) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Returns list of tiles ordered by featured rank. Filter
	 * out Security Service Tiles.
	 * 
	 */
	@NonNull
	public List<CampusGuideTile> getFeaturedTiles() {
		ArrayList<CampusGuideTile> featuredTiles = new ArrayList<>();
		if (this.personalized_guide != null) {
			for (CampusGuideCategory category : this.personalized_guide) {
				for (CampusGuideTile tile : category.tiles) {
					// A featured_rank of -1 marks a tile as not featured. Security tiles are
					// dropped even when featured; hasFeaturedSecurityTile answers for those.
					if (tile.featured_rank != -1 && getSecurityServiceLink(tile) == null) {
						featuredTiles.add(tile);
					}
				}
			}
		}

		// Tiles from all categories are sorted together by featured rank; ties keep category order
		// because Collections.sort is stable.
		Collections.sort(featuredTiles, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);

		return featuredTiles;
	}

	/**
	 * @return the link for the Security Service tile, or null if none was found
	 */
	@Nullable
	public CampusLink getSecurityServiceLink() {
		if (personalized_guide == null) {
			return null;
		}

		CampusLink link;

		// Returns the first match, in category rank order and then tile order within each
		// category.
		for (CampusGuideCategory category : this.personalized_guide) {
			for (CampusGuideTile tile : category.tiles) {
				link = getSecurityServiceLink(tile);
				if (link != null) {
					return link;
				}
			}
		}
		return null;
	}

	/**
	 * Returns list of all tiles
	 */
	@NonNull
	public List<CampusGuideTile> getTilesList() {
		List<CampusGuideTile> tiles = new ArrayList<>();
		if (this.personalized_guide != null) {
			for (CampusGuideCategory categories : this.personalized_guide) {
				// Tiles keep category rank order, then their order within each category.
				tiles.addAll(categories.tiles);
			}
		}
		return tiles;
	}

	/*
	 * Parses tos_data_dict into a Map where values are the tuple ("link name",
	 * "link url"). The returned HTML string replaces all keys through the tos_str found in AppConfiguration, with HTML
	 * links with href attribute set to the urls.
	 */
	public String getTosHTMLText() {
		final String tosHTMLStringStart = "<html>";
		final String tosHTMLStringEnd = "</html>";
		// Without a link dictionary the result is "", and tos_str is not returned even when it is
		// set.
		if (this.tos_data_dict == null) {
			return "";
		} else {
			/* keys mapped to (name, url) */
			Map<String, Tuple2<String, String>> linksData = new HashMap<>();

			try {
				JSONObject tosDataDict = new JSONObject(this.tos_data_dict);

				Iterator<?> keysItr = tosDataDict.keys();
				while (keysItr.hasNext()) {
					// Each value must be a JSON array of [name, url]. A non-array value, or one
					// with fewer than two entries, throws, and the catch turns the whole result
					// into "".
					String key = (String) keysItr.next();
					JSONArray value = tosDataDict.getJSONArray(key); // array of [name, Url]
					String name = value.getString(0);
					String url = value.getString(1);

					linksData.put(key, new Tuple2<>(name, url));
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return "";
			}

			String newTOSHTMLString = this.tos_str;
			// Keys come from a HashMap, so the order of replacement between keys is not fixed;
			// this matters only if one key appears inside another key's replacement text.
			// Pattern.quote matches each key literally, and quoteReplacement keeps $ and
			// backslashes in the link literal.
			for (String key : linksData.keySet()) {

				Tuple2<String, String> linksDatum = linksData.get(key);
				String name;
				String link;
				// With no url, the key becomes the plain name, or "" if the name is empty too.
				// With a url it becomes an anchor: key "{TERMS}" with ["Terms", u] turns into <a
				// href=u>Terms</a>.
				if (Utils.isStringNullOrEmpty(linksDatum.get2())) {
					if (Utils.isStringNullOrEmpty(linksDatum.get1())) {
						name = "";
					}else{
						name = linksDatum.get1();
					}
					link = name;
				} else {
					name = linksDatum.get1();
					link = "<a href=" + linksDatum.get2() + ">" + name + "</a>";
				}

				// Replace all
				newTOSHTMLString = newTOSHTMLString.replaceAll(Pattern.quote(key), java.util.regex.Matcher.quoteReplacement(link));
			}
			return tosHTMLStringStart + newTOSHTMLString + tosHTMLStringEnd;
		}
	}

	/**
	 * Attendees rate events only where the school verifies attendance.
	 */
	public boolean isEventRatingEnabled() {
		// Reads feature_info directly; the constructor sets it, or construction fails.
		return feature_info.attendance_verification_enabled;
	}

	public boolean hasFeaturedSecurityTile() {
		if (personalized_guide == null) {
			return false;
		}
		for (CampusGuideCategory category : this.personalized_guide) {
			for (CampusGuideTile tile : category.tiles) {
				// True when any security service tile has a featured rank other than -1.
				if (getSecurityServiceLink(tile) != null && tile.featured_rank != -1) {
					return true;
				}
			}
		}
		return false;
	}
}
