/*
 * City read from a JSON object. getInt and getString throw JSONException on a missing or mistyped
 * field, and toString gives just the name.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * City parsed from JSON. id and nome are required.
 */
public class BaseCityInfo {

    private final int id;
    private final String name;

    public BaseCityInfo(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("nome");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
