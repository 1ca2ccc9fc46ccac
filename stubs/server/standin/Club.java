// Part of the stand-in server: the fan club's team vote (search-teams-api.example). The user is
// known by the "Authorization: Token <glbId>" header from users.json; votes are kept in memory.
package standin;

import static standin.StandInServer.route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class Club {

    /** glbId -> the team voted for (an empty map for a blank vote). */
    static final Map<String, Map<String, Object>> VOTES = new ConcurrentHashMap<>();

    private static final String HOST = "search-teams-api\\.example";

    private Club() {
    }

    static void register() {
        route(HOST, "GET", "/v2/availability/", r -> Response.json(Map.of("available", Data.map("club.json").get("available"))));
        route(HOST, "GET", "/v2/states/", r -> {
            return Response.json(Data.without(states(), "cities"));
        });
        route(HOST, "GET", "/v2/states/(\\d+)/cities/", r -> {
            for (Map<String, Object> state : states()) {
                if (Data.integer(state.get("id")) == Integer.parseInt(r.group(1))) return Response.json(state.get("cities"));
            }
            return Response.json(404, Map.of("detail", "Not found."));
        });
        route(HOST, "GET", "/v2/teams/", r -> {
            List<Map<String, Object>> teams = new ArrayList<>();
            for (Map<String, Object> team : Data.list("teams.json")) teams.add(clubTeam(team));
            return Response.json(Map.of("results", teams));
        });
        route(HOST, "GET", "/v2/vote/check/", r -> {
            String glbId = user(r);
            if (glbId == null) return Response.json(401, Map.of("detail", "Invalid token."));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("team", VOTES.containsKey(glbId));
            Map<String, Object> team = VOTES.get(glbId);
            answer.put("selected_team", team == null || team.isEmpty() ? null
                    : Map.of("id", team.get("id"), "name", team.get("nome"), "logo", team.get("escudo_medio")));
            answer.put("city", false);
            answer.put("selected_city", null);
            return Response.json(answer);
        });
        route(HOST, null, "/v2/vote/", r -> {
            String glbId = user(r);
            if (glbId == null) return Response.json(401, Map.of("detail", "Invalid token."));
            if (!r.method.equals("POST") && !r.method.equals("PUT")) return Response.json(405, Map.of("detail", "Method not allowed."));
            if (r.method.equals("POST") == VOTES.containsKey(glbId)) {
                return Response.json(400, Map.of("detail", r.method.equals("POST") ? "Already voted." : "No vote to change."));
            }
            Object teamId = r.fields().get("team_id");
            Map<String, Object> team = null;
            if (teamId != null) {
                for (Map<String, Object> t : Data.list("teams.json")) {
                    if (String.valueOf(Data.integer(t.get("id"))).equals(String.valueOf(teamId).replaceAll("\\.0$", ""))) team = clubTeam(t);
                }
                if (team == null) return Response.json(400, Map.of("team_id", "Unknown team."));
            }
            // A missing team is a blank vote, which the check tells apart by "team": true.
            VOTES.put(glbId, team == null ? Map.of() : team);
            return new Response(r.method.equals("POST") ? 201 : 200, "application/json", new byte[0]);
        });
    }

    private static List<Map<String, Object>> states() {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> states = (List<Map<String, Object>>) Data.map("club.json").get("states");
        return states;
    }

    /** The user of users.json whose glbId the "Token <glbId>" header carries. */
    private static String user(Request r) {
        String header = r.header("Authorization");
        if (header == null || !header.startsWith("Token ")) return null;
        String glbId = header.substring("Token ".length());
        for (Map<String, Object> user : Data.list("users.json")) {
            if (glbId.equals(user.get("glbId"))) return glbId;
        }
        return null;
    }

    /** A team of teams.json as the club lists it, with its badges on the image host. */
    private static Map<String, Object> clubTeam(Map<String, Object> team) {
        String badge = "https://img.soccer.example/club/" + team.get("abbreviation");
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Data.integer(team.get("id")));
        view.put("nome", team.get("name"));
        view.put("sigla", team.get("abbreviation"));
        view.put("escudo_grande", badge + "-large.png");
        view.put("escudo_medio", badge + "-medium.png");
        view.put("escudo_pequeno", badge + "-small.png");
        return view;
    }
}
