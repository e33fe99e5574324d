/*
 * Wraps one JSON object from a server list unchanged and returns that same object on request.
 */
package org.ta.easy.instances;

import org.json.JSONObject;

/**
 * One entry of the server's taxi_list, kept as it came.
 */
public class TaxiService {
    private final JSONObject mJson;

    public TaxiService(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJson() {
        return mJson;
    }
}
