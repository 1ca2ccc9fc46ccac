// Part of the stand-in server: the routes of each backend the app calls, answered from the data
// files and the request.
package standin;

import static standin.StandInServer.route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.StandInServer.Response;

final class Backends {

    private Backends() {
    }

    static void register() {
        versionCheck();
        soccer();
        matchDetail();
        simulcast();
        Search.register();
        Player.register();
        images();
        Club.register();
        Sales.register();
        Accounts.register();
        Texts.register();
        Horizon.register();
    }

    /**
     * GET /plataforma/{platform}/aplicacao/{app}/versao/{version}: up to date from the latest
     * version on; older but supported versions get level 0 (an optional update), older ones
     * level 3.
     */
    private static void versionCheck() {
        route("api\\.avc\\.example", "GET", "/plataforma/(\\d+)/aplicacao/(\\d+)/versao/(\\d+)", r -> {
            int platform = Integer.parseInt(r.group(1));
            int app = Integer.parseInt(r.group(2));
            int version = Integer.parseInt(r.group(3));
            for (Map<String, Object> entry : Data.list("versions.json")) {
                if (Data.integer(entry.get("platform")) == platform && Data.integer(entry.get("app")) == app) {
                    Map<String, Object> answer = new LinkedHashMap<>();
                    boolean updated = version >= Data.integer(entry.get("latest"));
                    answer.put("isUpdated", updated);
                    answer.put("levelNumber", version >= Data.integer(entry.get("supported")) ? 0 : 3);
                    answer.put("message", updated ? "" : entry.get("message"));
                    answer.put("isAdsEnabled", entry.get("adsEnabled"));
                    return Response.json(answer);
                }
            }
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errorMessage", "unknown application " + platform + "/" + app);
            return Response.json(404, error);
        });
    }

    /**
     * The match API: championships, and matches filtered by status and championship, sorted by
     * date in the order asked, in pages of PAGE_SIZE.
     */
    private static void soccer() {
        route("api-soccer\\.example", "GET", "/v1/[^/]+/championships/", r -> Response.json(Data.list("championships.json")));
        route("api-soccer\\.example", "GET", "/v1/[^/]+/matches/", r -> {
            String status = r.query.get("status");
            String championship = r.query.get("championship");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> match : Data.list("matches.json")) {
                if ((status == null || status.equals(match.get("status")))
                        && (championship == null || Data.integer(match.get("championship")) == Integer.parseInt(championship))) {
                    found.add(match);
                }
            }
            Comparator<Map<String, Object>> byDate = Comparator.comparing(m -> String.valueOf(m.get("datetime")));
            found.sort("desc".equals(r.query.get("order")) ? byDate.reversed() : byDate);
            int page = Math.max(1, r.intQuery("page", 1));
            int from = Math.min((page - 1) * PAGE_SIZE, found.size());
            int to = Math.min(from + PAGE_SIZE, found.size());
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> match : found.subList(from, to)) results.add(matchView(match));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("results", results);
            answer.put("pagination", Map.of("has_next", to < found.size()));
            return Response.json(answer);
        });
    }

    private static final int PAGE_SIZE = 6;

    /**
     * A match by id, and the videos of a match: ordered by the field of order_by (descending when
     * it ends in ".desc"), in pages of per_page.
     */
    private static void matchDetail() {
        route("api-soccer\\.example", "GET", "/v1/matches/(\\d+)/", r -> {
            for (Map<String, Object> match : Data.list("matches.json")) {
                if (Data.integer(match.get("id")) == Integer.parseInt(r.group(1))) return Response.json(matchView(match));
            }
            return Response.json(404, Map.of("detail", "Not found."));
        });
        route("api-soccer\\.example", "GET", "/v1/matches/(\\d+)/videos/", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> video : Data.list("videos.json")) {
                if (Data.integer(video.get("match")) == Integer.parseInt(r.group(1))) found.add(video);
            }
            String[] order = r.query.getOrDefault("order_by", "published_at").split("\\.");
            Comparator<Map<String, Object>> byField = Comparator.comparing(v -> String.valueOf(v.get(order[0])));
            found.sort(order.length > 1 && order[1].equals("desc") ? byField.reversed() : byField);
            int perPage = Math.max(1, r.intQuery("per_page", 10));
            int from = Math.min((Math.max(1, r.intQuery("page", 1)) - 1) * perPage, found.size());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("videos", found.subList(from, Math.min(from + perPage, found.size())));
            return Response.json(answer);
        });
    }

    /** A match as the API shows it: its teams and championship written out. */
    static Map<String, Object> matchView(Map<String, Object> match) {
        Map<String, Object> view = new LinkedHashMap<>(match);
        view.put("home", team(Data.integer(match.get("home"))));
        view.put("away", team(Data.integer(match.get("away"))));
        for (Map<String, Object> championship : Data.list("championships.json")) {
            if (Data.integer(championship.get("id")) == Data.integer(match.get("championship"))) {
                view.put("championship", championship.get("name"));
            }
        }
        return view;
    }

    private static Map<String, Object> team(int id) {
        for (Map<String, Object> team : Data.list("teams.json")) {
            if (Data.integer(team.get("id")) == id) {
                Map<String, Object> view = new LinkedHashMap<>(team);
                String shield = "https://img.soccer.example/shields/" + team.get("abbreviation");
                view.put("logo", shield + ".png");
                view.put("logo_60x60_url", shield + "-60.png");
                view.put("logo_svg_url", shield + ".svg");
                return view;
            }
        }
        return null;
    }

    /** The simulcast channel list. */
    private static void simulcast() {
        route("api\\.simulcast\\.example", "GET", "/premiereplay/", r -> Response.json(Data.list("simulcast.json")));
    }

    /** Every path of the image hosts answers with an image drawn from that path. */
    private static void images() {
        route("(live-thumbs\\..*|s0\\d\\..*|.*thumbs\\..*|.*images\\..*|.*glbimg\\..*|img\\..*|cdn\\.example)", "GET", "/.*",
                r -> r.path.endsWith(".svg") ? new Response(200, "image/svg+xml", Data.svg(r.path))
                        : new Response(200, "image/png", Data.png(r.path)));
    }
}
