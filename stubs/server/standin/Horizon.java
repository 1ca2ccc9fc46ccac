// Part of the stand-in server: the Horizon analytics backend of the player, its event client's
// schemas and events (stubs/data/horizon-schemas.json) and the player's activity pings.
package standin;

import static standin.StandInServer.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.StandInServer.Response;

public final class Horizon {

    /** What it accepted: each event as "schemaId version {properties}", each ping as "type {params}". */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private Horizon() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        // The tenant's schema collection: {"id", "version", "schema"} entries.
        route("horizon\\.media\\.example", "GET", "/schemas/([^/]+)", r -> {
            Object schemas = Data.map("horizon-schemas.json").get(r.group(1));
            return schemas != null ? Response.json(schemas) : Response.json(404, Map.of("error", "unknown tenant " + r.group(1)));
        });
        // An envelope of the tenant's events, each checked against the schema of its id and
        // version: all are accepted, or the envelope is refused with what failed.
        route("horizon\\.media\\.example", "POST", "/event/([^/]+)", r -> {
            List<Map<String, Object>> schemas = (List<Map<String, Object>>) Data.map("horizon-schemas.json").get(r.group(1));
            Map<String, Object> envelope = r.fields();
            List<String> errors = new ArrayList<>();
            if (schemas == null || !r.group(1).equals(envelope.get("tenant"))) errors.add("unknown tenant " + r.group(1));
            List<Map<String, Object>> actions = (List<Map<String, Object>>) envelope.getOrDefault("actions", List.of());
            for (Map<String, Object> action : schemas == null ? List.<Map<String, Object>>of() : actions) {
                String name = action.get("schemaId") + " " + action.get("version");
                Map<String, Object> schema = null;
                for (Map<String, Object> entry : schemas) {
                    if (name.equals(entry.get("id") + " " + entry.get("version"))) schema = (Map<String, Object>) entry.get("schema");
                }
                if (schema == null) errors.add(name + ": no such schema");
                else check(name, schema, action.get("properties"), errors);
            }
            if (!errors.isEmpty()) return Response.json(400, Map.of("errors", errors));
            for (Map<String, Object> action : actions) {
                RECEIVED.add(action.get("schemaId") + " " + action.get("version") + " " + Data.GSON.toJson(action.get("properties")));
            }
            return Response.json(202, Map.of("accepted", actions.size()));
        });
        // The player's activity pings: the video watched and its session in the query.
        route("horizon\\.media\\.example", "GET", "/auth-session/activity/webmedia/(watch|watchLive)", r -> {
            if (!r.query.getOrDefault("object", "").startsWith("video:") || !r.query.containsKey("video_session_id")) {
                return Response.json(400, Map.of("error", "object and video_session_id are required"));
            }
            RECEIVED.add(r.group(1) + " " + r.query);
            return new Response(204, "text/plain", new byte[0]);
        });
    }

    /** Checks a value against the JSON Schema keywords the schemas use. */
    @SuppressWarnings("unchecked")
    private static void check(String path, Map<String, Object> schema, Object value, List<String> errors) {
        String type = value == null ? "null" : value instanceof Map ? "object" : value instanceof List ? "array"
                : value instanceof Boolean ? "boolean" : !(value instanceof Number) ? "string"
                : ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue()) ? "integer" : "number";
        Object allowed = schema.get("type");
        List<Object> types = allowed instanceof List ? (List<Object>) allowed : allowed == null ? null : List.of(allowed);
        if (types != null && !types.contains(type) && !(type.equals("integer") && types.contains("number"))) {
            errors.add(path + ": " + type + " is not " + allowed);
            return;
        }
        if (value instanceof Map) {
            Map<String, Object> properties = (Map<String, Object>) schema.getOrDefault("properties", Map.of());
            for (Object required : (List<Object>) schema.getOrDefault("required", List.of())) {
                if (!((Map<String, Object>) value).containsKey(required)) errors.add(path + "/" + required + ": missing");
            }
            ((Map<String, Object>) value).forEach((key, item) -> {
                if (properties.containsKey(key)) check(path + "/" + key, (Map<String, Object>) properties.get(key), item, errors);
                else if (Boolean.FALSE.equals(schema.get("additionalProperties"))) errors.add(path + "/" + key + ": not allowed");
            });
        }
        if (value instanceof List && schema.get("items") != null) {
            for (Object item : (List<Object>) value) check(path + "/items", (Map<String, Object>) schema.get("items"), item, errors);
        }
    }
}
