// Stand-in for the backends the app calls (see README): one JDK HTTP server on port 80 and one
// HTTPS server on port 443 of 127.0.0.1 (or standin.address), for every host name in
// stubs/server/hosts (a run maps them to this machine with a JDK hosts file and trusts the
// stand-in's CA). Each answer is computed from the request and the data files in stubs/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** What was asked, as "METHOD https://host/path?query -> code". */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;

    /** A request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        public final Matcher match;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers,
                String body, Matcher match) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public String group(int i) {
            return match.group(i);
        }

        public int intQuery(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The fields of a JSON or form body. */
        public Map<String, Object> fields() {
            return Data.bodyFields(this);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int code;
        final String type;
        final byte[] body;

        public Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Response json(int code, Object value) {
            return new Response(code, "application/json; charset=utf-8",
                    Data.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final Pattern host;
        final String method;
        final Pattern path;
        final Function<Request, Response> handler;

        Route(String host, String method, String path, Function<Request, Response> handler) {
            this.host = Pattern.compile(host);
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** Adds a route: host and path are regular expressions, method null for any. */
    static void route(String host, String method, String path, Function<Request, Response> handler) {
        ROUTES.add(new Route(host, method, path, handler));
    }

    static {
        Backends.register();
    }

    /** Starts the servers unless this process or another already listens on 80 and 443. */
    public static synchronized void ensureStarted() throws Exception {
        if (http != null || listening(80) && listening(443)) return;
        start(System.getProperty("standin.keystore", "target/standin/server.p12"), 80, 443);
    }

    /** The loopback address the hosts file maps the names to (so that runs side by side keep apart). */
    static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");

    static boolean listening(int port) {
        try (Socket s = new Socket(ADDRESS, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void start(String keystore, int httpPort, int httpsPort) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        // Inside a Robolectric JVM the JDK's own TLS server fails once Conscrypt is the first
        // provider, so TLS is served by a Conscrypt provider of its own when Conscrypt is there.
        Provider conscrypt = null;
        try {
            conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            // not on the class path: the JDK's TLS serves
        }
        SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(ADDRESS, httpPort), 50);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        http.start();
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
        https.start();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = ex.getRequestMethod();
        Response response = null;
        try {
            for (Route r : ROUTES) {
                Matcher m = r.path.matcher(path);
                if (r.host.matcher(host).matches() && (r.method == null || r.method.equals(method)) && m.matches()) {
                    response = r.handler.apply(new Request(method, host, path, query, headers, body, m));
                    if (response != null) break;
                }
            }
            if (response == null) response = Response.text(404, "no stand-in for " + method + " " + host + path);
        } catch (RuntimeException e) {
            response = Response.text(500, String.valueOf(e));
        }
        String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        LOG.add(method + " " + scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + response.code);
        ex.getResponseHeaders().set("Content-Type", response.type);
        if (response.body.length == 0 || "HEAD".equals(method)) {
            ex.sendResponseHeaders(response.code, -1);
        } else {
            ex.sendResponseHeaders(response.code, response.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(response.body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "target/standin/server.p12", 80, 443);
        System.out.println("stand-in listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
