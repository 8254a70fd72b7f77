/*
 * Stand-in for the app's REST backend (the maker's server that io.swagger.client's APIs call under
 * basePath .../v1): a small working server on the JDK's com.sun.net.httpserver, bound to
 * 127.0.0.1, with its own data file /backend/data.json (stubs/resources/backend/data.json) and the
 * state it keeps (tokens, refresh, cards activated and deleted, passwords reset). It answers every
 * operation the client in io.swagger.client calls from the request and that state,
 * serves the pictures and audio the data points at under /files/, and answers directions queries
 * (/maps/api/directions/json) for the map screens. Start: BackendServer.start(port), then point
 * the four API objects at basePath(); or run main [port] (default 8090).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests pass through serve, which sends /files/ paths to the in-memory file map of Backend, the
 * directions path to Directions, and /v1/ paths to serveApi; anything else gets 404. serveApi
 * looks up the route by lower-cased operation path, answers 405 for a wrong method and 403 when
 * the x-api-key header is blank, then merges query and form parameters and hands them, the
 * language code and the Authorization header to Backend. A BadRequest becomes 400 and any other
 * exception 500, each as a JSON body with success false and an errors array.
 */
public final class BackendServer {

    private static final int DEFAULT_PORT = 8090;
    private static final String API_PREFIX = "/v1/";
    private static final String FILES_PREFIX = "/files/";
    private static final String DIRECTIONS_PATH = "/maps/api/directions/json";

    /** Parameters of one request: the query string merged with a form body (the body wins). */
    private static final class Params {
        final Map<String, String> values = new HashMap<>();

        String get(String name) {
            return values.get(name);
        }

        /** null when absent or empty; BadRequest when not a whole number. */
        Integer getInt(String name) throws BadRequest {
            String value = values.get(name);
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new BadRequest(name + " must be a whole number, got '" + value + "'");
            }
        }
    }

    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** One operation of the contract. */
    private interface Operation {
        Backend.Reply answer(Params params, String lang, String authorization) throws BadRequest;
    }

    private static final class Route {
        final String method;
        final Operation operation;

        Route(String method, Operation operation) {
            this.method = method;
            this.operation = operation;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private volatile boolean logRequests;

    private BackendServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        backend = new Backend("http://127.0.0.1:" + server.getAddress().getPort());
        addRoutes();
        final AtomicInteger threads = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in-" + threads.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1 at the port (0: any free port) with a fresh copy of the data. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backendServer = new BackendServer(port);
        backendServer.server.start();
        return backendServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/v1", the value for the API objects' setBasePath. */
    public String basePath() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes every issued access token outdated, so card calls answer 401 until a refresh. */
    public void expireAccessTokens() {
        backend.expireAccessTokens();
    }

    /** Runs the server on the port given as the first argument (default 8090) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        final BackendServer backendServer = start(port);
        backendServer.logRequests = true;
        System.out.println("Backend stand-in listening, base path " + backendServer.basePath());
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                backendServer.stop();
                stopped.countDown();
            }
        });
        stopped.await();
    }

    // ================================================================ routing

    private void addRoutes() {
        routes.put("location/regions", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.regions(lang);
            }
        }));
        routes.put("location/categories", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.categories(lang);
            }
        }));
        routes.put("location/locationsall", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.locationsAll(lang);
            }
        }));
        routes.put("location/download", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) throws BadRequest {
                return backend.download(lang, p.getInt("regionId"), p.getInt("cityId"), p.getInt("categoryId"));
            }
        }));
        routes.put("location/details", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) throws BadRequest {
                return backend.locationDetails(lang, required(p.getInt("locationId"), "locationId"));
            }
        }));
        routes.put("account/login", new Route("POST", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.login(lang, p.get("email"), p.get("password"));
            }
        }));
        routes.put("account/resetpassword", new Route("POST", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.resetPassword(lang, p.get("userId"), p.get("code"), p.get("password"));
            }
        }));
        routes.put("account/refreshtoken", new Route("POST", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.refreshToken(lang, p.get("refreshToken"));
            }
        }));
        routes.put("card/cards", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.cards(lang, auth);
            }
        }));
        routes.put("card/activate", new Route("POST", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) {
                return backend.activate(lang, auth, p.get("cardNumber"));
            }
        }));
        routes.put("card/delete", new Route("POST", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) throws BadRequest {
                return backend.deleteCard(lang, auth, p.getInt("cardId"));
            }
        }));
        routes.put("tour/tours", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) throws BadRequest {
                return backend.tours(lang, p.getInt("regionId"), p.getInt("cityId"));
            }
        }));
        routes.put("tour/details", new Route("GET", new Operation() {
            @Override
            public Backend.Reply answer(Params p, String lang, String auth) throws BadRequest {
                return backend.tourDetails(lang, required(p.getInt("tourId"), "tourId"));
            }
        }));
    }

    private static Integer required(Integer value, String name) throws BadRequest {
        if (value == null) {
            throw new BadRequest(name + " is required");
        }
        return value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        int status = 500;
        try {
            if (path.startsWith(FILES_PREFIX)) {
                status = serveFile(exchange, method, path.substring(FILES_PREFIX.length()));
            } else if (stripSlash(path).equalsIgnoreCase(DIRECTIONS_PATH)) {
                status = serveDirections(exchange, method);
            } else if (path.regionMatches(true, 0, API_PREFIX, 0, API_PREFIX.length())) {
                status = serveApi(exchange, method, stripSlash(path.substring(API_PREFIX.length())));
            } else {
                status = sendJson(exchange, 404, error("No such path: " + path));
            }
        } catch (Exception e) {
            status = sendJson(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
            if (logRequests) {
                System.out.println(method + " " + exchange.getRequestURI() + " -> " + status);
            }
        }
    }

    private int serveApi(HttpExchange exchange, String method, String operationPath) throws IOException {
        Route route = routes.get(operationPath.toLowerCase(Locale.ROOT));
        if (route == null) {
            return sendJson(exchange, 404, error("No such operation: " + operationPath));
        }
        if (!route.method.equals(method)) {
            exchange.getResponseHeaders().set("Allow", route.method);
            return sendJson(exchange, 405, error(method + " is not allowed here, use " + route.method));
        }
        Headers headers = exchange.getRequestHeaders();
        String apiKey = headers.getFirst("x-api-key");
        if (apiKey == null || apiKey.trim().isEmpty()) {
            return sendJson(exchange, 403, error("The x-api-key header is missing"));
        }
        Params params = params(exchange);
        String lang = backend.languageCode(params.get("lang"));
        try {
            Backend.Reply reply = route.operation.answer(params, lang, headers.getFirst("Authorization"));
            return sendJson(exchange, reply.status, reply.body);
        } catch (BadRequest e) {
            return sendJson(exchange, 400, error(e.getMessage()));
        }
    }

    private int serveDirections(HttpExchange exchange, String method) throws IOException {
        if (!method.equals("GET")) {
            exchange.getResponseHeaders().set("Allow", "GET");
            return sendJson(exchange, 405, error(method + " is not allowed here, use GET"));
        }
        Params params = params(exchange);
        return sendJson(exchange, 200, Directions.route(params.get("origin"), params.get("destination"), params.get("mode")));
    }

    private int serveFile(HttpExchange exchange, String method, String filePath) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Allow", "GET, HEAD");
            return sendJson(exchange, 405, error(method + " is not allowed here, use GET"));
        }
        byte[] bytes = backend.files().get(filePath);
        if (bytes == null) {
            return sendJson(exchange, 404, error("No such file: " + filePath));
        }
        exchange.getResponseHeaders().set("Content-Type", MediaFiles.contentType(filePath));
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.flush();
        }
        return 200;
    }

    // ================================================================ request and response

    private static Params params(HttpExchange exchange) throws IOException {
        Params params = new Params();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params.values);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0 && (contentType == null
                || contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params.values);
        }
        return params;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private int sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
        return status;
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        return body;
    }

    private static String stripSlash(String path) {
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }
}
