// Part of the stand-in server: the routes the searches call (the in-app search's matches and
// scores, the global search's videos), answered from the data files and the request.
package standin;

import static standin.StandInServer.route;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.StandInServer.Response;

final class Search {

    private Search() {
    }

    static void register() {
        matchesAndScores();
        videos();
    }

    /** The matches (teams and championship written out) and, apart, the score row of each. */
    private static void matchesAndScores() {
        route("api\\.championship\\.example", "GET", "/matches", r -> {
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> match : Data.list("matches.json")) results.add(Backends.matchView(match));
            return Response.json(Map.of("results", results));
        });
        route("api\\.championship\\.example", "GET", "/scores", r -> {
            List<Map<String, Object>> scores = new ArrayList<>();
            for (Map<String, Object> match : Data.list("matches.json")) {
                Map<String, Object> score = new LinkedHashMap<>();
                score.put("match_id", match.get("id"));
                score.put("home", match.get("home_score"));
                score.put("away", match.get("away_score"));
                scores.add(score);
            }
            return Response.json(Map.of("data", scores));
        });
    }

    /**
     * GET /v1/videos/search?q=: the videos whose title holds every word of q (case and accents
     * aside), in pages of per_page.
     */
    private static void videos() {
        route("api-soccer\\.example", "GET", "/v1/videos/search", r -> {
            String[] words = plain(r.query.getOrDefault("q", "")).split("\\s+");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> video : Data.list("videos.json")) {
                String title = plain(String.valueOf(video.get("title")));
                boolean all = true;
                for (String word : words) all &= title.contains(word);
                if (!all) continue;
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("media_id", video.get("id"));
                result.put("subscriber_only", video.get("subscriber_only"));
                result.put("title", video.get("title"));
                found.add(result);
            }
            int perPage = Math.max(1, r.intQuery("per_page", 10));
            int pages = Math.max(1, (found.size() + perPage - 1) / perPage);
            int page = Math.min(Math.max(1, r.intQuery("page", 1)), pages);
            Map<String, Object> pagination = new LinkedHashMap<>();
            pagination.put("next_page", page < pages ? page + 1 : null);
            pagination.put("previous_page", page > 1 ? page - 1 : null);
            pagination.put("total_pages", pages);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("pagination", pagination);
            answer.put("results", found.subList((page - 1) * perPage, Math.min(page * perPage, found.size())));
            return Response.json(answer);
        });
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
