/* Stand-in for the venue server (asset host, dynamic-POI REST API, analytics endpoint), which cannot be
 * had here: a local HTTP server on 127.0.0.1 serving the files of one made-up venue from stubs/venue
 * (on the classpath under stubs/venue/), and recording the dynamic-POI and analytics requests it gets. */
package stubs.venueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET {base}/path from the data folder's file at the same path. Colons cannot stand in
 * portable file names, so a colon in the path (the asset version "yyyy-MM-dd'T'HH:mm:ss") is looked
 * up as '-'. In JSON files "{base}" is replaced with {@link #baseUrl()}, so the venue list's files
 * URLs point at this server. Besides the files:
 * <ul>
 * <li>GET {base}/venue/{venueID}/account/{accountID}/get-all-dynamic-pois/ serves
 *     accounts/{accountID}/{venueID}/dynamic-pois.json;</li>
 * <li>GET {base}/v3/azureServicebusCredentials/{accountID}?... answers {url, headers, maxMessageLengthBytes}
 *     with url = {base}/analytics/events/{accountID}, where POST stores a batch.</li>
 * </ul>
 */
public final class VenueServer {

    /** One request to the dynamic-POI or analytics endpoints. */
    public record Received(String method, String uri, Map<String, String> headers, String body) {
    }

    private static final String DATA = "stubs/venue/";
    private static final int MAX_MESSAGE_LENGTH_BYTES = 256 * 1024;
    private static final Pattern DYNAMIC_POIS = Pattern.compile("/venue/([^/]+)/account/([^/]+)/get-all-dynamic-pois/");
    private static final Pattern ANALYTICS_CREDENTIALS = Pattern.compile("/v3/azureServicebusCredentials/([^/]+)");
    private static final Pattern ANALYTICS_EVENTS = Pattern.compile("/analytics/events/([^/]+)");

    private final List<Received> received = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public VenueServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // the SDK fetches the sprite sheet files in parallel
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    /** http://127.0.0.1:{port}, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The dynamic-POI and analytics requests so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher dynamicPOIs = DYNAMIC_POIS.matcher(path);
            Matcher credentials = ANALYTICS_CREDENTIALS.matcher(path);
            Matcher events = ANALYTICS_EVENTS.matcher(path);
            if ("GET".equals(method) && dynamicPOIs.matches()) {
                record(exchange);
                sendFile(exchange, "accounts/" + dynamicPOIs.group(2) + "/" + dynamicPOIs.group(1) + "/dynamic-pois.json");
            } else if ("GET".equals(method) && credentials.matches()) {
                record(exchange);
                String json = "{\"url\":\"" + baseUrl() + "/analytics/events/" + credentials.group(1) + "\","
                        + "\"headers\":{\"X-Account-ID\":\"" + credentials.group(1) + "\"},"
                        + "\"maxMessageLengthBytes\":" + MAX_MESSAGE_LENGTH_BYTES + "}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && events.matches()) {
                record(exchange);
                exchange.sendResponseHeaders(201, -1);
            } else if ("GET".equals(method)) {
                sendFile(exchange, path.substring(1).replace(':', '-'));
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void record(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(), headers, body));
        }
    }

    private void sendFile(HttpExchange exchange, String file) throws IOException {
        byte[] bytes;
        try (InputStream in = file.isEmpty() || file.endsWith("/") ? null
                : VenueServer.class.getClassLoader().getResourceAsStream(DATA + file)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            bytes = in.readAllBytes();
        }
        if (file.endsWith(".json")) {
            String json = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl());
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, file.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Starts the server on the port given as first argument (default: any free port) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        VenueServer venueServer = new VenueServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(venueServer::stop));
        System.out.println("Venue server stand-in at " + venueServer.baseUrl());
    }
}
