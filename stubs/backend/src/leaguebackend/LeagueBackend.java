/*
 * Stand-in for the league backend that the app talks to (the real one is not part of the project
 * and can't be had). It serves, over HTTPS on a localhost port, what ../shared/PROTOCOL.md lists,
 * computing every answer from the data in stubs/backend/data through LeagueStore. The app is
 * pointed at it with the system property dramevio.server=https://localhost:<port>.
 *
 * Start it in the foreground: mvn -q test-compile exec:java (see the README).
 */
package leaguebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LeagueBackend {

    /** One request as it arrived: method, path, raw query parameters, body and Access-Token. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        public final String contentType;
        public final String accessToken;

        Request(String method, String path, Map<String, String> query, byte[] body, String contentType, String accessToken) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.accessToken = accessToken;
        }

        public String param(String name) {
            return query.get(name);
        }

        public String bodyText(String charset) {
            return new String(body, java.nio.charset.Charset.forName(charset));
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query;
        }
    }

    /** An answer: status, content type and bytes. */
    static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", ascii(json.toString()).getBytes(StandardCharsets.US_ASCII));
        }
    }

    private final File dataDir;
    private final LeagueStore store;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Integer> simulated = new ConcurrentHashMap<>();
    private final Map<String, Long> delayed = new ConcurrentHashMap<>();
    private HttpsServer server;

    public LeagueBackend(File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.store = new LeagueStore(new String(Files.readAllBytes(new File(dataDir, "league.json").toPath()), StandardCharsets.UTF_8),
                new File(dataDir, "images"));
    }

    public LeagueStore store() {
        return store;
    }

    /** Starts on the given port (0 = a free one) and returns the origin to give the app. */
    public String start(int port, File keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "league-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The requests received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received so far whose path ends with the given endpoint name. */
    public List<Request> received(String endpoint) {
        List<Request> out = new ArrayList<>();
        for (Request r : received()) {
            if (r.path.endsWith(endpoint)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Answers every later request to the endpoint with this HTTP status (a suspended or failing backend). */
    public void simulateStatus(String endpoint, int status) {
        simulated.put(endpoint, status);
    }

    /** Answers every later request to the endpoint only after this many milliseconds (a stalled backend). */
    public void simulateDelay(String endpoint, long millis) {
        delayed.put(endpoint, millis);
    }

    public void clearSimulations() {
        simulated.clear();
        delayed.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            received.add(request);
            response = answer(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.json(500, "{\"message\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            // values arrive un-encoded (tokens may hold ':'): split on '&' and the first '=' only
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, body.toByteArray(),
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("Access-Token"));
    }

    private Response answer(Request r) throws Exception {
        String path = r.path;
        for (Map.Entry<String, Long> d : delayed.entrySet()) {
            if (path.endsWith(d.getKey())) {
                Thread.sleep(d.getValue());
            }
        }
        for (Map.Entry<String, Integer> s : simulated.entrySet()) {
            if (path.endsWith(s.getKey())) {
                return Response.json(s.getValue(), "{}");
            }
        }
        if (path.startsWith("/images/")) {
            byte[] image = store.image(path.substring("/images/".length()));
            return image == null ? new Response(404, "text/plain", new byte[0]) : new Response(200, "image/png", image);
        }
        if (path.equals("/api/v0/log.activity.asp") || path.equals("/api/v1/app/log.activity.asp")) {
            store.log(r.param("tkn"), r.param("ta"));
            return Response.json(200, "{}");
        }
        switch (path) {
            case "/api/v1/app/get.json.asp":
                return store.get(r);
            case "/api/v1/app/stats.json.asp":
                return store.stats(r);
            case "/api/v1/app/getads.json.asp":
                return Response.json(200, store.ad(r.param("tkn")));
            case "/api/v1/app/contacto.asp":
            case "/api/v1/app/feedback.asp":
                return Response.json(200, store.message(path.contains("contacto") ? "contacto" : "feedback", r));
            case "/api/v1/app/push_notifications_new.asp":
                return Response.json(201, store.subscribe(r));
            case "/api/v1/app/push_notifications_update.asp":
                return Response.json(200, store.updateToken(r));
            case "/api/v1/app/push_notifications_delete.asp":
                return Response.json(200, store.unsubscribe(r));
            case "/api/v1/auth/auth.asp":
                return Response.json(200, store.login(LeagueStore.form(r.bodyText("ISO-8859-1"), "ISO-8859-1")));
            case "/api/v1/auth/valida.asp":
                return Response.json(200, store.valida(r.accessToken));
            case "/api/v1/roster/roster_list.asp":
                return store.roster(r);
            case "/api/v1/roster/profile-utf8.asp":
                return store.profile(r);
            case "/api/v1/roster/task.asp":
                return Response.json(200, store.task(r));
            case "/api/v1/roster/upload.asp":
                return Response.json(200, store.upload(r));
            case "/api/v1/cxc/saldo.asp":
                return store.saldo(r);
            default:
                return Response.json(404, "{}");
        }
    }

    /** JSON text with every non-ASCII character written as a \\u escape, which every charset reads alike. */
    static String ascii(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 128) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        LeagueBackend backend = new LeagueBackend(new File("stubs/backend/data"));
        String origin = backend.start(port, new File("stubs/backend/localhost.p12"), "dramevio".toCharArray());
        System.out.println("League backend stand-in listening on " + origin + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
