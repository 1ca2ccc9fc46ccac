package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User and payment sent to the backend when a purchase is registered. A null person or payment
 * leaves its key out of the JSON.
 */
public class RegistrationObjRequest {

    private final Person person;
    private final Payment payment;

    public RegistrationObjRequest(Person person, Payment payment) {
        this.person = person;
        this.payment = payment;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("usuario", person != null ? person.toJson() : null);
        json.put("pagamento", payment != null ? payment.toJson() : null);
        return json;
    }
}
