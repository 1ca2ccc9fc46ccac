/*
 * Blocking HTTP client for the vending backend, held by a lazily created singleton with one shared
 * OkHttpClient. url, get and post build each request. The base URL is read from the SDK class at
 * every call, and each request asks for JSON. execute runs a request and reduces the answer to a
 * GloboResponse of status code and body text. Most methods return that and leave the status to the
 * caller; the two product checks read the eligible-products list and decide themselves.
 */
package com.selvoro.globovendassdk;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the vending backend at {@link GloboVendingSdk#getBaseUrl()}. Every call blocks, so the
 * interactors run them on worker threads.
 */
class Api {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static Api sInstance;

    /**
     * One client for all calls, so OkHttp can reuse connections across requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * Store ids of the products the backend lists for this app and user. A non-200 answer is an
     * IOException.
     */
    List<String> requestProductsFromBackendInternal(Handler uiHandler, Context context, String userId, String appId, RequestProductsCallback callback) throws IOException, JSONException {
        GloboResponse response = requestEligibleProducts(appId, userId);
        if (response.getCode() != 200) {
            throw new IOException("Unexpected response " + response.getCode() + " requesting products.");
        }

        // The body must be a JSON array of objects, each with a string "produto". For example,
        // [{"produto":"a"},{"produto":"b"}] gives ["a", "b"] and an empty array an empty list. A
        // missing key throws JSONException.
        JSONArray products = new JSONArray(response.getBody());
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            skus.add(products.getJSONObject(i).getString("produto"));
        }
        return skus;
    }

    /**
     * True when the backend lists the product as purchasable ("compravel") for this user; any other
     * outcome is posted to the listener as onInvalidProduct and gives false.
     */
    boolean validProductInGlobo(Handler uiHandler, final String idProductStore, String userId, String appId, Context context, final RequestValidProductCallback listener) throws IOException, JSONException {
        // Unlike the method above, a non-200 answer goes to the listener instead of being thrown.
        // Each listener call is posted to uiHandler, so it runs on that handler's thread while the
        // boolean returns to the calling thread.
        final GloboResponse response = requestEligibleProducts(appId, userId);
        if (response.getCode() != 200) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInvalidProduct(idProductStore, String.valueOf(VendingError.UNEXPECTED_RESPONSE), "Unexpected response.", response.getCode());
                }
            });
            return false;
        }

        JSONArray products = new JSONArray(response.getBody());
        for (int i = 0; i < products.length(); i++) {
            // Only the first entry whose "produto" equals the store id decides; later entries are
            // never read.
            JSONObject product = products.getJSONObject(i);
            if (!idProductStore.equals(product.getString("produto"))) {
                continue;
            }
            // A missing "compravel" counts as false.
            if (product.optBoolean("compravel")) {
                return true;
            }
            JSONObject error = product.optJSONObject("erro");
            // With an "erro" object, the code is its "codigo_erro" (0 when that key is missing)
            // and the message is its "descricao". Without one, the code is VendingError.UNKNOWN
            // and the message is empty.
            final String errorCode = error != null ? String.valueOf(error.optLong("codigo_erro")) : String.valueOf(VendingError.UNKNOWN);
            final String errorMessage = error != null ? error.optString("descricao") : "";
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInvalidProduct(idProductStore, errorCode, errorMessage, response.getCode());
                }
            });
            return false;
        }

        // Reached only when no entry names the product.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInvalidProduct(idProductStore, String.valueOf(VendingError.INVALID_TYPE));
            }
        });
        return false;
    }

    /**
     * Registers the purchase. 202 provisioned, 401 invalid glbid, 403 invalid token, 409 token
     * already registered, 500 server error.
     */
    GloboResponse provisionPurchase(Context context, RegistrationObjRequest registrationObjRequest) throws IOException, JSONException {
        JSONObject json = registrationObjRequest.toJson();
        // service_id comes from the SDK's configuration and is added on top of the registration's
        // own JSON.
        json.put("service_id", GloboVendingSdk.getServiceId());
        return execute(post(url("in-app-purchase/provision"), json));
    }

    GloboResponse provisionPurchase(Context context, String glbId, String productSKU, String purchaseToken, String orderId) throws IOException, JSONException {
        // Builds the payment from the arguments plus the app's package name and build flavor, then
        // sends it through the overload above.
        Payment payment = new Payment(glbId, productSKU, context.getPackageName(), purchaseToken, orderId, 0, 0, BuildConfig.FLAVOR);
        return provisionPurchase(context, new RegistrationObjRequest(null, payment));
    }

    /**
     * 200 when no user has this e-mail as login, 409 when one has.
     */
    GloboResponse validateUserLogin(Context context, String email) throws IOException, JSONException {
        return execute(post(url("user/login/validate"), new JSONObject().put("email", email)));
    }

    /**
     * JSON object with the contract in "html".
     */
    GloboResponse requestContract(Context context, String productId) throws IOException {
        // addPathSegment escapes the product id, so "a/b" stays one segment, sent as a%2Fb.
        return execute(get(url("in-app-purchase/product").addPathSegment(productId).addPathSegment("agreement")));
    }

    /**
     * JSON object with "campos" and "caracteristicas".
     */
    GloboResponse requestFormFields(Context context, String productId) throws IOException {
        return execute(get(url("in-app-purchase/product").addPathSegment(productId).addPathSegment("form-fields")));
    }

    GloboResponse requestAddressInfo(Context context, String cep) throws IOException {
        return execute(get(url("address/cep").addPathSegment(cep)));
    }

    GloboResponse requestStatesFromBrazil(Context context) throws IOException {
        return execute(get(url("address/states")));
    }

    GloboResponse requestCityByState(Context context, int idState) throws IOException {
        // The state id becomes its own segment before "cities", as in address/states/12/cities.
        return execute(get(url("address/states").addPathSegment(String.valueOf(idState)).addPathSegment("cities")));
    }

    /**
     * The caller reads and closes the body: 200 with the user, 404 when there is none.
     */
    Response requestUserData(Context context, String glbId) throws IOException {
        return client.newCall(get(url("user").addPathSegment(glbId))).execute();
    }

    /**
     * 201 with the id of the abandoned conversion in the body. A known id goes along so the
     * backend updates that record.
     */
    GloboResponse registraAbandonoConversao(Context context, RegistrationObjRequest registrationObjRequest, Long abandonoConversaoId) throws IOException, JSONException {
        JSONObject json = registrationObjRequest.toJson();
        // A Long goes to put(String, Object), which removes the name when the value is null. So
        // with no known id, the request carries no id key at all.
        json.put("id_abandono_conversao", abandonoConversaoId);
        return execute(post(url("in-app-purchase/conversion-abandonment"), json));
    }

    private GloboResponse requestEligibleProducts(String appId, String glbId) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("app_id", appId);
        json.put("glb_id", glbId);
        return execute(post(url("in-app-purchase/products/eligible"), json));
    }

    private HttpUrl.Builder url(String path) {
        // addPathSegments splits on slashes, so "in-app-purchase/provision" adds two segments
        // after the base URL.
        return HttpUrl.get(GloboVendingSdk.getBaseUrl()).newBuilder().addPathSegments(path);
    }

    private Request get(HttpUrl.Builder url) {
        return new Request.Builder().url(url.build()).header("Accept", "application/json").get().build();
    }

    private Request post(HttpUrl.Builder url, JSONObject body) {
        return new Request.Builder().url(url.build()).header("Accept", "application/json").post(RequestBody.create(JSON, body.toString())).build();
    }

    /**
     * Non-2xx answers are returned like any other; only transport errors throw. try-with-resources
     * closes the response after the body is read in full, and a missing body becomes "".
     */
    private GloboResponse execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return new GloboResponse(response.code(), body != null ? body.string() : "");
        }
    }
}
