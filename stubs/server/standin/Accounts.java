// Part of the stand-in server: sign-in. Device activation by code (cross-auth) with the codes kept
// in memory, the activation page of the user's other device, e-mail and password authentication,
// the user, authorization and provider APIs; all from users.json.
package standin;

import static standin.StandInServer.route;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandInServer.Response;

final class Accounts {

    private Accounts() {
    }

    /** A code shown on a TV: its service, when it expires and, once activated, the user's glbId. */
    private static final class Code {
        final String userCode;
        final String serviceId;
        final long expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        volatile String glbId;

        Code(String userCode, String serviceId) {
            this.userCode = userCode;
            this.serviceId = serviceId;
        }
    }

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final Map<String, Code> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        crossAuth();
        activationPage();
        authentication();
        authorization();
        provider();
    }

    /**
     * POST /api/device/request-login/for/{serviceId}: a new user code and token; POST
     * /api/device/auth-with-token/for/{serviceId}: 401 while the code waits, 404 once it expired
     * (or is unknown), 200 with the glbid once activated; GET /api/user by the glbId header;
     * DELETE /api/logout.
     */
    private static void crossAuth() {
        route("login\\.example", "POST", "/api/device/request-login/for/(\\d+)", r -> {
            String userCode = "";
            for (int i = 0; i < 6; i++) userCode += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32));
            String token = UUID.randomUUID().toString();
            CODES.put(token, new Code(userCode, r.group(1)));
            return Response.json(Map.of("user_code", userCode, "token", token));
        });
        route("login\\.example", "POST", "/api/device/auth-with-token/for/(\\d+)", r -> {
            Code code = CODES.get(String.valueOf(r.fields().get("token")));
            if (code == null || !code.serviceId.equals(r.group(1)) || code.expires < System.currentTimeMillis()) {
                return Response.json(404, Map.of("error", "expired"));
            }
            if (code.glbId == null) return Response.json(401, Map.of("error", "pending"));
            CODES.values().remove(code);
            return Response.json(Map.of("glbid", code.glbId));
        });
        route("login\\.example", "GET", "/api/user", r -> {
            Map<String, Object> user = user("glbId", r.header("glbId"));
            if (user == null) return Response.json(404, Map.of());
            return Response.json(Map.of("name", user.get("name"), "email", user.get("email"), "glbId", user.get("glbId")));
        });
        route("login\\.example", "DELETE", "/api/logout",
                r -> user("glbId", r.header("glbId")) == null ? Response.json(404, Map.of()) : Response.json(Map.of()));
    }

    /**
     * The page the activation screen names (login.accounts.example/{serviceId}): the user's other
     * device posts e-mail, password and the code shown on the TV.
     */
    private static void activationPage() {
        route("login\\.accounts\\.example", "POST", "/(\\d+)", r -> {
            Map<String, Object> fields = r.fields();
            Map<String, Object> user = user("email", fields.get("email"));
            if (user == null || !user.get("password").equals(fields.get("password"))) {
                return Response.text(401, "E-mail ou senha incorretos.");
            }
            for (Code code : CODES.values()) {
                if (code.userCode.equals(fields.get("code")) && code.serviceId.equals(r.group(1))
                        && code.expires >= System.currentTimeMillis()) {
                    code.glbId = (String) user.get("glbId");
                    return Response.text(200, "TV ativada.");
                }
            }
            return Response.text(404, "Código inválido ou expirado.");
        });
    }

    /** POST /api/authentication with {"payload": {email, password, serviceId}}: 401 on wrong ones. */
    @SuppressWarnings("unchecked")
    private static void authentication() {
        route("login\\.example", "POST", "/api/authentication", r -> {
            Map<String, Object> payload = (Map<String, Object>) r.fields().get("payload");
            Map<String, Object> user = payload == null ? null : user("email", payload.get("email"));
            if (user == null || !user.get("password").equals(payload.get("password"))) {
                return Response.json(401, Map.of("userMessage", "E-mail ou senha incorretos."));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", user.get("globoId"));
            answer.put("userMessage", "Usuário autenticado.");
            answer.put("glbId", user.get("glbId"));
            return Response.json(answer);
        });
    }

    /** GET /v1/service/{serviceId}/ with the glbId header: granted when the user has that product. */
    private static void authorization() {
        route("api\\.authorization\\.example", "GET", "/v1/service/(\\d+)/", r -> {
            Map<String, Object> user = user("glbId", r.header("glbId"));
            if (user == null) return Response.json(401, Map.of());
            for (Object product : (List<?>) user.get("products")) {
                if (Data.integer(product) == Integer.parseInt(r.group(1))) return Response.json(Map.of());
            }
            return Response.json(403, Map.of());
        });
    }

    /** GET /v1/user/{glbId}/: the user's provider accounts, or 404 when there are none. */
    private static void provider() {
        route("api\\.provider\\.example", "GET", "/v1/user/([^/]+)/", r -> {
            Map<String, Object> user = user("glbId", r.group(1));
            if (user == null || ((List<?>) user.get("providers")).isEmpty()) return Response.json(404, Map.of());
            return Response.json(Map.of("provider_accounts", user.get("providers")));
        });
    }

    private static Map<String, Object> user(String field, Object value) {
        for (Map<String, Object> user : Data.list("users.json")) {
            if (user.get(field).equals(value)) return user;
        }
        return null;
    }
}
