// Part of the stand-in server: the routes of each backend the app calls, answered from the data
// files and the request.
package standin;

import static standin.StandInServer.route;

import java.util.LinkedHashMap;
import java.util.Map;
import standin.StandInServer.Response;

final class Backends {

    private Backends() {
    }

    static void register() {
        versionCheck();
        images();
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

    /** Every path of the image hosts answers with an image drawn from that path. */
    private static void images() {
        route("(live-thumbs\\..*|s0\\d\\..*|.*thumbs\\..*|.*images\\..*|.*glbimg\\..*|img\\..*|cdn\\.example)", "GET", "/.*",
                r -> new Response(200, "image/png", Data.png(r.path)));
    }
}
