/*
 * Turns a JSON array into a list of BaseStateInfo, one per element and in array order. Any element
 * that is not an object makes the constructor throw JSONException.
 */
package com.selvoro.globovendassdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatesFromBrazilResponse {
    private final List<BaseStateInfo> stateInfo;

    StatesFromBrazilResponse(JSONArray result) throws JSONException {
        stateInfo = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            stateInfo.add(new BaseStateInfo(result.getJSONObject(i)));
        }
    }

    public List<BaseStateInfo> getStateInfo() {
        return stateInfo;
    }
}
