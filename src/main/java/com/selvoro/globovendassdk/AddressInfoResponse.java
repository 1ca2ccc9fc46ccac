/*
 * Parses an address lookup reply into street, neighborhood, city, state and country, and hands
 * each nested object to its own parser.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoResponse {

    private final String address, neighborhood;
    private final BaseCityInfo city;
    private final BaseStateInfo state;
    private final Country country;

    /**
     * Every key is read with a getter that throws JSONException when it is missing or of the wrong
     * type, so a reply lacking any of the five fields fails construction instead of yielding
     * nulls.
     */
    AddressInfoResponse(JSONObject response) throws JSONException {
        this.address = response.getString("logradouro");
        this.neighborhood = response.getString("bairro");
        this.city = new BaseCityInfo(response.getJSONObject("cidade"));
        this.state = new BaseStateInfo(response.getJSONObject("estado"));
        this.country = new Country(response.getJSONObject("pais"));
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getAddress() {
        return address;
    }

    public BaseCityInfo getCity() {
        return city;
    }

    public BaseStateInfo getState() {
        return state;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Holds the id, name and initials of the nested country object; all three keys are required,
     * and id must be readable as an integer.
     */
    public static class Country {
        private final int id;
        private final String name, initials;

        Country(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getInt("id");
            this.name = jsonObject.getString("nome");
            this.initials = jsonObject.getString("sigla");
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
    }
}
