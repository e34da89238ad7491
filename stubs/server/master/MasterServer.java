// Part of the stand-in for the shop's back-office server ("master"): the HTTP server and its router.
package master;

/*
 * Seed users (the seed stores md5(password + "st3M") as lower-case hex, i.e. AppUtils2.saltedHash):
 *   admin@shop.test   / admin123    role 1 "Admin"   (actions 61, 611, 612, 62, 331, 332, 333, 801)
 *   cashier@shop.test / cashier123  role 2 "Cashier" (actions 61, 62)
 * Start alone: java -cp <test class path> master.MasterServer [port]   (default 8888)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MasterServer {

    /** Answers one matched request with a JSON object or array, or throws an HttpError. */
    public interface Handler {
        JsonElement handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final List<Route> routes = new ArrayList<>();
    private final JsonObject db;
    private HttpServer http;

    private MasterServer(JsonObject db) {
        this.db = db;
    }

    /** Binds 127.0.0.1:port with a fresh copy of the seed data and starts serving. */
    public static MasterServer start(int port) {
        MasterServer s = new MasterServer(loadSeed());
        LoginRoutes.register(s);
        CatalogRoutes.register(s);
        PartnerRoutes.register(s);
        OrderRoutes.register(s);
        SalesRoutes.register(s);
        SalesOrderRoutes.register(s);
        StockRoutes.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        start(port);
        System.out.println("Back-office stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live data: the seed's root object as changed by requests. Lock on this server to change it. */
    public JsonObject db() {
        return db;
    }

    /** Adds a route; the regex must match the whole path (no leading slash), its groups become Call.groups. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private static JsonObject loadSeed() {
        InputStream in = MasterServer.class.getResourceAsStream("/master/seed.json");
        if (in == null) {
            throw new IllegalStateException("/master/seed.json is not on the class path");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath();
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        int status = 200;
        JsonElement reply;
        try {
            reply = dispatch(ex, path, url);
        } catch (HttpError e) {
            status = e.status;
            reply = error(url, e.status, e.getMessage(), e.internal);
        } catch (RuntimeException e) {
            status = 500;
            reply = error(url, 500, "server error", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No keep-alive: a client must not reuse a connection to a server that a test has stopped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange ex, String path, String url) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (r.method.equalsIgnoreCase(ex.getRequestMethod())) {
                Call call = Call.of(ex, url, m);
                synchronized (this) {
                    return r.handler.handle(call);
                }
            }
        }
        if (pathKnown) {
            throw new HttpError(405, "method not allowed", ex.getRequestMethod() + " /" + path);
        }
        throw new HttpError(404, "not found", "no such path: /" + path);
    }

    static JsonObject error(String url, int code, String message, String internal) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("exceptionMessage", message);
        o.addProperty("code", code);
        o.addProperty("internalMessage", internal == null ? message : internal);
        return o;
    }
}
