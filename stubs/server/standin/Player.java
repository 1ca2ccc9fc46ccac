// Part of the stand-in server: the player's backends (the playlist, the video session and its
// fallback, the media, the feature toggles, the EPG and the watch history), answered from the data
// files and the request.
package standin;

import static standin.StandInServer.route;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class Player {

    /** What each user watched of each video, in milliseconds (watch history). */
    static final Map<String, Map<Object, Object>> WATCHED = new ConcurrentHashMap<>();

    private static final String MEDIA_HOST = "media.streaming.example";
    private static final int MEDIA_SECONDS = 300;

    private Player() {
    }

    static void register() {
        route("api\\.streaming\\.example", "GET", "/videos/(\\d+)/playlist/without_resources", r -> {
            Map<String, Object> video = playable(r.group(1));
            return video == null ? Response.json(404, Map.of("detail", "Not found.")) : Response.json(Map.of("videos", List.of(video)));
        });
        route("playback2?\\.streaming\\.example", "POST", "/v2/video-session", Player::session);
        route(MEDIA_HOST.replace(".", "\\."), "GET", "/(\\d+)\\.mkv", r -> {
            Map<String, Object> video = playable(r.group(1));
            return video == null ? null : new Response(200, "video/x-matroska", media(String.valueOf(video.get("title"))));
        });
        route("p\\.glbimg\\.com", "GET", "/mobile/android/[^/]+/settings\\.json", r -> Response.json(Data.map("toggles.json")));
        route("epg-api\\.video\\.example", "GET", "/v2/programs/", r -> {
            long start = Long.parseLong(r.query.get("start_time"));
            long end = Long.parseLong(r.query.get("end_time"));
            List<Map<String, Object>> programs = new ArrayList<>();
            for (Map<String, Object> program : Data.list("programmes.json")) {
                if (String.valueOf(Data.integer(program.get("transmission_id"))).equals(r.query.get("transmission_id"))
                        && ((Number) program.get("start_time")).longValue() <= end && ((Number) program.get("end_time")).longValue() >= start) {
                    programs.add(program);
                }
            }
            return Response.json(Map.of("programs", programs));
        });
        route("api\\.user\\.video\\.example", "POST", "/watch_history", r -> {
            String cookie = String.valueOf(r.header("Cookie"));
            Map<String, Object> user = user(cookie.replaceFirst(".*GLBID=([^;]+).*", "$1"));
            if (user == null) return Response.json(401, Map.of("detail", "not signed in"));
            Map<String, Object> entry = r.fields();
            WATCHED.computeIfAbsent(String.valueOf(user.get("email")), k -> new ConcurrentHashMap<>())
                    .put(entry.get("resource_id"), entry.get("milliseconds_watched"));
            return Response.json(201, entry);
        });
    }

    /**
     * The video session: an unknown id is not found; a subscriber item needs a known user's token
     * (login-required) whose products hold the item's service, or any product when it names none
     * (user-not-authorized). A granted session plays the stand-in's own media, with no DRM and no
     * ad insertion.
     */
    private static Response session(Request r) {
        Map<String, Object> video = playable(String.valueOf(r.fields().get("video_id")));
        if (video == null) return refusal(404, "video-not-found");
        String authorization = r.header("Authorization");
        Map<String, Object> user = authorization == null ? null : user(authorization.replaceFirst("^Bearer ", ""));
        if (Boolean.TRUE.equals(video.get("subscriber_only"))) {
            if (user == null) return refusal(403, "login-required");
            List<?> products = (List<?>) user.get("products");
            Object service = video.get("service_id");
            if (service == null ? products.isEmpty() : products.stream().noneMatch(p -> Data.integer(p) == Data.integer(service))) {
                return refusal(403, "user-not-authorized");
            }
        }
        String path = "/" + video.get("id") + ".mkv";
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("cdn", "stand-in");
        source.put("pop", StandInServer.ADDRESS);
        source.put("url_template", "https://" + MEDIA_HOST + path);
        source.put("token", UUID.randomUUID().toString());
        source.put("dai", false);
        source.put("asset_key", "");
        source.put("url_parts", Map.of("scheme", "https", "domain", MEDIA_HOST, "path", path, "template", ""));
        source.put("expiration_time", System.currentTimeMillis() / 1000 + 3600);
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("drm_protection_enabled", false);
        resource.put("transmission_id", "Live".equals(video.get("type")) ? video.get("id") : null);
        resource.put("content_protection", Map.of());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sources", List.of(source));
        answer.put("resource", resource);
        answer.put("thumbs_preview_base_url", "https://s02.video.images.example/x720/");
        return Response.json(answer);
    }

    private static Response refusal(int code, String reason) {
        return Response.json(code, Map.of("code", reason));
    }

    private static Map<String, Object> user(String token) {
        for (Map<String, Object> user : Data.list("users.json")) {
            if (token.equals(user.get("glbId"))) return user;
        }
        return null;
    }

    /**
     * A playable id as the playlist shows it: a match video, a live match's media or a simulcast
     * channel; null when the id is none of them.
     */
    private static Map<String, Object> playable(String id) {
        Map<String, Object> channel = (Map<String, Object>) Data.list("simulcast.json").get(0).get("channel");
        for (Map<String, Object> video : Data.list("videos.json")) {
            if (String.valueOf(Data.integer(video.get("id"))).equals(id)) {
                return playlistEntry(video, "Video", video.get("title"), match(Data.integer(video.get("match"))), channel, null);
            }
        }
        for (Map<String, Object> match : Data.list("matches.json")) {
            for (Map<String, Object> media : (List<Map<String, Object>>) match.getOrDefault("medias", List.of())) {
                if (String.valueOf(Data.integer(media.get("id"))).equals(id)) {
                    Map<String, Object> view = match(Data.integer(match.get("id")));
                    String title = ((Map<?, ?>) view.get("home")).get("name") + " x " + ((Map<?, ?>) view.get("away")).get("name");
                    Map<String, Object> entry = playlistEntry(media, "Live", title, view, channel, media.get("service_id"));
                    entry.put("created_at", match.get("datetime"));
                    entry.put("exhibited_at", match.get("datetime"));
                    return entry;
                }
            }
        }
        for (Map<String, Object> simulcast : Data.list("simulcast.json")) {
            if (id.equals(simulcast.get("media_globovideos_id"))) {
                Map<String, Object> entry = playlistEntry(simulcast, "Live", simulcast.get("name"), null, channel, null);
                entry.put("id", Long.parseLong(id));
                entry.put("description", simulcast.get("description"));
                return entry;
            }
        }
        return null;
    }

    private static Map<String, Object> match(int id) {
        for (Map<String, Object> match : Data.list("matches.json")) {
            if (Data.integer(match.get("id")) == id) return Backends.matchView(match);
        }
        return null;
    }

    private static Map<String, Object> playlistEntry(Map<String, Object> item, String type, Object title, Map<String, Object> match,
            Map<String, Object> channel, Object service) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", item.get("id") instanceof Number ? ((Number) item.get("id")).longValue() : item.get("id"));
        entry.put("title", title);
        entry.put("type", type);
        entry.put("subscriber_only", item.get("subscriber_only"));
        entry.put("service_id", service == null ? null : Data.integer(service));
        entry.put("program_id", Data.integer(item.getOrDefault("program_id", channel.get("globovideos_id"))));
        entry.put("program", match != null ? match.get("championship") : channel.get("title"));
        entry.put("kind", type.equals("Live") ? "live" : "episode");
        entry.put("channel_id", Data.integer(channel.get("globovideos_id")));
        entry.put("channel", channel.get("title"));
        entry.put("category", "Futebol");
        entry.put("created_at", item.getOrDefault("published_at", ""));
        entry.put("exhibited_at", item.getOrDefault("published_at", ""));
        entry.put("duration", item.get("duration") == null ? null : ((Number) item.get("duration")).longValue());
        entry.put("languages", List.of());
        return entry;
    }

    /**
     * The media of every playable id: a Matroska file of MEDIA_SECONDS seconds with two audio
     * tracks of 8 kHz PCM (a tone each, in Portuguese and English) and a Portuguese subtitle track
     * (the title), one cluster per second and the cues that make it seekable.
     */
    static byte[] media(String title) {
        int rate = 8000;
        ByteArrayOutputStream clusters = new ByteArrayOutputStream();
        List<byte[]> cuePoints = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        for (int second = 0; second < MEDIA_SECONDS; second++) {
            offsets.add(clusters.size());
            byte[] subtitle = element(0xA0, element(0xA1, block(3, 0x00, title.getBytes(StandardCharsets.UTF_8))), uint(0x9B, 1000));
            clusters.writeBytes(element(0x1F43B675, uint(0xE7, second * 1000L),
                    element(0xA3, block(1, 0x80, tone(440, rate, second))), element(0xA3, block(2, 0x80, tone(660, rate, second))),
                    subtitle));
        }
        byte[] info = element(0x1549A966, uint(0x2AD7B1, 1_000_000), element(0x4489, long8(Double.doubleToLongBits(MEDIA_SECONDS * 1000.0))));
        byte[] tracks = element(0x1654AE6B, audioTrack(1, "por", rate), audioTrack(2, "eng", rate),
                element(0xAE, uint(0xD7, 3), uint(0x83, 0x11), element(0x86, ascii("S_TEXT/UTF8")), element(0x22B59C, ascii("por"))));
        // The cues' size does not depend on the positions (8-byte numbers), so it is known first.
        int cuesSize = element(0x1C53BB6B, new byte[MEDIA_SECONDS * cuePoint(0, 0).length]).length;
        for (int second = 0; second < MEDIA_SECONDS; second++) {
            cuePoints.add(cuePoint(second * 1000L, info.length + tracks.length + cuesSize + offsets.get(second)));
        }
        byte[] cues = element(0x1C53BB6B, cuePoints.toArray(new byte[0][]));
        byte[] segment = element(0x18538067, info, tracks, cues, clusters.toByteArray());
        byte[] header = element(0x1A45DFA3, element(0x4282, ascii("matroska")));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(header);
        file.writeBytes(segment);
        return file.toByteArray();
    }

    private static byte[] audioTrack(int number, String language, int rate) {
        return element(0xAE, uint(0xD7, number), uint(0x83, 2), element(0x86, ascii("A_PCM/INT/LIT")), element(0x22B59C, ascii(language)),
                element(0xE1, element(0xB5, long8(Double.doubleToLongBits(rate))), uint(0x9F, 1), uint(0x6264, 16)));
    }

    private static byte[] cuePoint(long time, long clusterPosition) {
        return element(0xBB, uint(0xB3, time), element(0xB7, uint(0xF7, 1), uint(0xF1, clusterPosition)));
    }

    /** A block of a track at its cluster's time, unlaced. */
    private static byte[] block(int track, int flags, byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x80 | track);
        out.writeBytes(new byte[] {0, 0, (byte) flags});
        out.writeBytes(frame);
        return out.toByteArray();
    }

    /** One second of a sine tone, 16-bit little-endian samples. */
    private static byte[] tone(int frequency, int rate, int second) {
        byte[] samples = new byte[rate * 2];
        for (int i = 0; i < rate; i++) {
            short value = (short) (3000 * Math.sin(2 * Math.PI * frequency * (second * rate + i) / rate));
            samples[2 * i] = (byte) value;
            samples[2 * i + 1] = (byte) (value >> 8);
        }
        return samples;
    }

    /** An EBML element: its id, its size as an 8-byte number, its content. */
    private static byte[] element(int id, byte[]... content) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : content) body.writeBytes(part);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if (id >>> shift != 0) out.write(id >>> shift);
        }
        out.write(0x01);
        out.write(long8(body.size()), 1, 7);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static byte[] uint(int id, long value) {
        return element(id, long8(value));
    }

    private static byte[] long8(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) bytes[i] = (byte) (value >>> (56 - 8 * i));
        return bytes;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
