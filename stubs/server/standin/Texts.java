// Part of the stand-in server: the legal texts (terms of use of a service, privacy policy) from
// texts.json.
package standin;

import static standin.StandInServer.route;

import java.util.Map;
import standin.StandInServer.Response;

final class Texts {

    private Texts() {
    }

    /** GET /v1/services/{serviceId} (terms of use) and /v1/privacy/: description and contract. */
    static void register() {
        route("api\\.terms\\.example", "GET", "/v1/(services/(\\d+)|privacy/)", r -> {
            String id = r.group(2) != null ? r.group(2) : "privacy";
            for (Map<String, Object> text : Data.list("texts.json")) {
                if (id.equals(text.get("id"))) return Response.json(Map.of("description", text.get("description"), "contract", text.get("contract")));
            }
            return Response.json(404, Map.of("error", "no text " + id));
        });
    }
}
