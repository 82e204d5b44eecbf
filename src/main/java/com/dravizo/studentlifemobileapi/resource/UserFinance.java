package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource class for a User's finance balance.
 */

public class UserFinance extends AbstractResource {
    
    /**
     * Amounts are stored as strings exactly as received; nothing here parses or validates them as
     * numbers.
     */
    public final String balance;
    public final String balance_currency;
    public final boolean hold;
    public final String secondary_balance;
    public final String secondary_balance_currency;
    public final String secondary_balance_name;
    
    /**
     * Instantiates a new UserFinance from a JSONObject
     * @param json_object the JSON object representing the UserFinance
     * @throws JSONException if the object has issues and cannot be parsed into a UserFinance
     */
    public UserFinance(JSONObject json_object) throws JSONException {
        // Every field is required; any missing key throws JSONException.
        this.balance = json_object.getString("balance");
        this.balance_currency = json_object.getString("balance_currency");
        // hold uses the strict JSONObject getter, unlike the helper other resources use for
        // booleans.
        this.hold = json_object.getBoolean("hold");
        this.secondary_balance = json_object.getString("secondary_balance");
        this.secondary_balance_currency = json_object.getString("secondary_balance_currency");
        this.secondary_balance_name = json_object.getString("secondary_balance_name");
    }
}
