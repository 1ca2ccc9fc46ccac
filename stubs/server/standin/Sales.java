// Part of the stand-in server: the sales backends (the app's product list and contract, and the
// sales SDK's API), answered from products.json, users.json and addresses.json and the request.
package standin;

import static standin.StandInServer.route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.StandInServer.Response;

final class Sales {

    private Sales() {
    }

    static void register() {
        // The app's product list (url_listar_produtos_vendas + endpoint_elegiveis_vendas) and
        // contract (url_contrato_produto).
        route("api\\.sales\\.example", "POST", "/v1/produtos/elegiveis", r -> Response.json(eligible(r.fields())));
        route("api\\.sales\\.example", "GET", "/v1/in-app-purchase/product/([^/]+)/agreement", Sales::agreement);
        // The sales SDK's API (vending_base_url_prod), the paths of its Api class.
        route("api\\.vending\\.example", "POST", "/in-app-purchase/products/eligible", r -> Response.json(eligible(r.fields())));
        route("api\\.vending\\.example", "GET", "/in-app-purchase/product/([^/]+)/agreement", Sales::agreement);
        route("api\\.vending\\.example", "GET", "/in-app-purchase/product/([^/]+)/form-fields", r -> {
            Map<String, Object> product = product(r.group(1));
            if (product == null) return Response.json(404, Map.of("erro", "produto desconhecido"));
            return Response.json(Map.of("campos", product.get("form_fields"), "caracteristicas", product.get("characteristics")));
        });
        route("api\\.vending\\.example", "POST", "/user/login/validate", r ->
                Response.json(user("email", r.fields().get("email")) == null ? 200 : 409, Map.of()));
        route("api\\.vending\\.example", "GET", "/user/([^/]+)", r -> {
            Map<String, Object> user = user("glbId", r.group(1));
            if (user == null) return Response.json(404, Map.of());
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("email_login", user.get("email"));
            person.put("nome_completo", user.get("name"));
            return Response.json(person);
        });
        route("api\\.vending\\.example", "POST", "/in-app-purchase/provision", r -> {
            // No purchase token is ever issued by the store stand-in, so a known user's token is
            // refused (403) and an unknown glbid is unauthorized (401).
            Object payment = r.fields().get("pagamento");
            Object glbId = payment instanceof Map ? ((Map<?, ?>) payment).get("glb_id") : null;
            return Response.json(user("glbId", glbId) == null ? 401 : 403, Map.of());
        });
        route("api\\.vending\\.example", "GET", "/address/states", r -> {
            return Response.json(Data.without(states(), "cities"));
        });
        route("api\\.vending\\.example", "GET", "/address/states/(\\d+)/cities", r -> {
            for (Map<String, Object> state : states()) {
                if (Data.integer(state.get("id")) == Integer.parseInt(r.group(1))) {
                    List<Map<String, Object>> cities = new ArrayList<>();
                    for (Map<String, Object> city : cities(state)) cities.add(Map.of("id", city.get("id"), "nome", city.get("nome")));
                    return Response.json(cities);
                }
            }
            return Response.json(404, List.of());
        });
        route("api\\.vending\\.example", "GET", "/address/cep/(\\d{8})", r -> {
            for (Map<String, Object> state : states()) {
                for (Map<String, Object> city : cities(state)) {
                    for (Object street : (List<?>) city.get("streets")) {
                        Map<?, ?> s = (Map<?, ?>) street;
                        if (r.group(1).equals(s.get("cep"))) {
                            Map<String, Object> stateView = new LinkedHashMap<>(state);
                            stateView.remove("cities");
                            Map<String, Object> answer = new LinkedHashMap<>();
                            answer.put("logradouro", s.get("logradouro"));
                            answer.put("bairro", s.get("bairro"));
                            answer.put("cidade", Map.of("id", city.get("id"), "nome", city.get("nome")));
                            answer.put("estado", stateView);
                            answer.put("pais", country(Data.integer(state.get("pais"))));
                            return Response.json(answer);
                        }
                    }
                }
            }
            return Response.json(404, Map.of());
        });
    }

    /**
     * The products of the app asked for, each purchasable unless the user (by glb_id) already
     * holds its service or the glb_id is unknown.
     */
    private static List<Map<String, Object>> eligible(Map<String, Object> request) {
        Object glbId = request.get("glb_id");
        Map<String, Object> user = glbId == null ? null : user("glbId", glbId);
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> product : Data.list("products.json")) {
            if (!product.get("app_id").equals(request.get("app_id"))) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("produto", product.get("produto"));
            String refusal = null;
            if (glbId != null && user == null) {
                refusal = "Usuário desconhecido";
            } else if (user != null && ((List<?>) user.get("products")).contains(product.get("service_id"))) {
                refusal = "Usuário já possui o produto";
            }
            entry.put("compravel", refusal == null);
            if (refusal != null) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("codigo_erro", user == null ? 1 : 2);
                error.put("titulo", refusal);
                error.put("descricao", refusal);
                error.put("mensagem_atendimento", "");
                error.put("url_atendimento", "");
                error.put("button_label", "OK");
                entry.put("erro", error);
            }
            answer.add(entry);
        }
        return answer;
    }

    private static Response agreement(StandInServer.Request r) {
        Map<String, Object> product = product(r.group(1));
        return product == null ? Response.json(404, Map.of()) : Response.json(Map.of("html", product.get("contract")));
    }

    private static Map<String, Object> product(String id) {
        for (Map<String, Object> product : Data.list("products.json")) {
            if (product.get("produto").equals(id)) return product;
        }
        return null;
    }

    private static Map<String, Object> user(String field, Object value) {
        for (Map<String, Object> user : Data.list("users.json")) {
            if (value != null && String.valueOf(value).equalsIgnoreCase(String.valueOf(user.get(field)))) return user;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> states() {
        return (List<Map<String, Object>>) Data.map("addresses.json").get("states");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cities(Map<String, Object> state) {
        return (List<Map<String, Object>>) state.get("cities");
    }

    private static Object country(int id) {
        for (Object country : (List<?>) Data.map("addresses.json").get("countries")) {
            if (Data.integer(((Map<?, ?>) country).get("id")) == id) return country;
        }
        return null;
    }
}
