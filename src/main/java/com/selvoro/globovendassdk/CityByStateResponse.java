/*
 * Turns a JSON array of city objects into a list of BaseCityInfo, in array order.
 */
package com.selvoro.globovendassdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CityByStateResponse {
    private final List<BaseCityInfo> cityInfo = new ArrayList<>();

    /**
     * An empty array gives an empty list; one bad element throws and discards the whole result.
     */
    CityByStateResponse(JSONArray response) throws JSONException {
        for (int cityIteration = 0; cityIteration < response.length(); cityIteration++) {
            cityInfo.add(new BaseCityInfo(response.getJSONObject(cityIteration)));
        }
    }

    public List<BaseCityInfo> getCityInfo() {
        return cityInfo;
    }
}
