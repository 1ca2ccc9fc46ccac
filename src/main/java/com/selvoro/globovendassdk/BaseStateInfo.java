/*
 * Holds one state read from a JSON object: id, name, initials and the numeric country and capital
 * references, all required.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStateInfo {

    private final int id, country, capital;
    private final String name, initials;

    public BaseStateInfo(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("nome");
        this.initials = jsonObject.getString("sigla");
        this.country = jsonObject.getInt("pais");
        this.capital = jsonObject.getInt("capital");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }

    public int getCountry() {
        return country;
    }

    public int getCapital() {
        return capital;
    }

    /**
     * Returns just the initials, so any view that renders states through toString shows the
     * abbreviation, not the full name.
     */
    @Override
    public String toString() {
        return initials;
    }
}
