/*
 * Holds one library's settings read from a JSON object. The constructor copies the name, code,
 * website and the nested SMS number and text code as strings. Phones, addresses, emails, card
 * settings, custom websites and social media stay as raw JSONObjects for callers to read. A
 * missing key makes getString or getJSONObject throw JSONException, so construction fails instead
 * of leaving fields unset.
 */
package com.pritetor.blounttn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Data object for a library.
 */
public class CTLibrary {
    public String name;             //Name of the library
    public String code;             //Library code
    public String website;          //Website of the library
    public String smsNumber;
    public String smsTextCode;
    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject socialMedia;
    public boolean requiresPassword;

    public JSONObject branches;

    /**
     * Init with JSON object data.
     */
    public CTLibrary(JSONObject library) throws JSONException {
        name = library.getString("name");
        code = library.getString("code");
        website = library.getString("website");

        //SMS settings
        smsNumber = library.getJSONObject("sms").getString("number");
        smsTextCode = library.getJSONObject("sms").getString("textCode");
        // Always true, whatever the JSON holds.
        requiresPassword = true;

        phones = library.getJSONObject("phones");
        addresses = library.getJSONObject("addresses");
        emails = library.getJSONObject("emails");
        libraryCardSettings = library.getJSONObject("libraryCardSettings");

        customWebsites = library.getJSONObject("customWebsites");

        socialMedia = library.getJSONObject("socialMedia");
    }

    /**
     * Whether an SMS number is configured.
     */
    public boolean SMSEnabled() {
        // Any non-empty number counts as enabled; an empty string gives false.
        if(smsNumber.length() > 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
