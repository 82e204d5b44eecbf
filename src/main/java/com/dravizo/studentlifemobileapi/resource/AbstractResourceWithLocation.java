/*
 * Base for resources that carry a location, room and address, which subclasses supply, and formats
 * these into one display string.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONObject;

public abstract class AbstractResourceWithLocation extends AbstractResource {

	/**
	 * Package-private constructors limit subclasses to this package.
	 */
	AbstractResourceWithLocation() {
		super();
	}

	AbstractResourceWithLocation(JSONObject jsonObject) {
		super(jsonObject);
	}

    /**
     * Joins the non-empty parts: location and room are separated by " - ", and the address follows
     * on a new line if either came before. Example: location "Library", room "B12" and an address
     * give "Library - B12", a newline, then the address. A room alone gives just the room. A null
     * resource, or all parts empty, gives "".
     */
    public static String getLocationString(@Nullable AbstractResourceWithLocation resourceWithLocation) {
        String html;
        if (resourceWithLocation == null) {
            html = "";
        } else {
            boolean firstDot = true;

            StringBuilder sb = new StringBuilder();

            if (!Utils.isStringNullOrEmpty(resourceWithLocation.getLocation())) {
                firstDot = false;

                sb.append(resourceWithLocation.getLocation());
            }
            if (!Utils.isStringNullOrEmpty(resourceWithLocation.getRoom())) {
                if (!firstDot) {
                    sb.append(" - ");
                }
                firstDot = false;

                sb.append(resourceWithLocation.getRoom());
            }
            if (!Utils.isStringNullOrEmpty(resourceWithLocation.getAddress())) {
                if (!firstDot) {
                    sb.append("\n");
                }

                sb.append(resourceWithLocation.getAddress());
            }

            html = sb.toString();
        }
        return html;
    }

	/**
	 * @return the location
	 */
	@Nullable
	public abstract String getLocation();

	/**
	 * @return the room
	 */
	@Nullable
	public abstract String getRoom();

	/**
	 * @return the address
	 */
	@Nullable
	public abstract String	getAddress();

}
