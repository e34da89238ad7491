// Part of the stand-in for the shop's back-office server ("master"): one request as a handler sees it.
package master;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/** Method, decoded path groups, decoded query parameters and the parsed JSON body (JsonNull if none). */
public final class Call {
    public final String method;
    public final String url;
    public final List<String> groups;
    public final Map<String, String> query;
    public final JsonElement body;

    Call(String method, String url, List<String> groups, Map<String, String> query, JsonElement body) {
        this.method = method;
        this.url = url;
        this.groups = Collections.unmodifiableList(groups);
        this.query = Collections.unmodifiableMap(query);
        this.body = body;
    }

    static Call of(HttpExchange ex, String url, Matcher m) throws IOException {
        List<String> groups = new ArrayList<>();
        for (int i = 1; i <= m.groupCount(); i++) {
            groups.add(m.group(i) == null ? null : decode(m.group(i).replace("+", "%2B")));
        }
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                query.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        JsonElement body = JsonNull.INSTANCE;
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!text.trim().isEmpty()) {
                try {
                    body = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw HttpError.badRequest("body is not JSON: " + e.getMessage());
                }
            }
        }
        return new Call(ex.getRequestMethod(), url, groups, query, body);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw HttpError.badRequest("bad URL encoding: " + s);
        }
    }

    /** Path group i (0-based). */
    public String group(int i) {
        return groups.get(i);
    }

    /** Query parameter, or null when absent. */
    public String q(String name) {
        return query.get(name);
    }

    /** A query parameter that must be present and non-blank (400 otherwise). */
    public String required(String name) {
        String v = query.get(name);
        if (v == null || v.trim().isEmpty()) throw HttpError.badRequest("missing query parameter " + name);
        return v.trim();
    }

    /** An integer query parameter, def when absent (400 if not a number). */
    public long longQ(String name, long def) {
        String v = query.get(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw HttpError.badRequest(name + " is not a number: " + v);
        }
    }

    /** The body as a JSON object (400 otherwise). */
    public JsonObject bodyObject() {
        if (!body.isJsonObject()) throw HttpError.badRequest("a JSON object body is required");
        return body.getAsJsonObject();
    }
}
