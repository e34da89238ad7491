// Part of the stand-in for the shop's back-office server ("master"): small helpers over the JSON data.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** JSON dates are yyyy-MM-dd'T'HH:mm:ss local time; dates in paths and queries are yyyy-MM-dd. */
public final class Data {
    public static final int PAGE_SIZE = 20;

    private Data() {
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The yyyy-MM-dd day of a JSON date, or "" when absent. */
    public static String day(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.length() < 10 ? "" : s.substring(0, 10);
    }

    /** A query date, checked to be yyyy-MM-dd (400 otherwise); today when absent. */
    public static String queryDay(String s) {
        if (s == null || s.trim().isEmpty()) return today();
        if (!s.trim().matches("\\d{4}-\\d{2}-\\d{2}")) throw HttpError.badRequest("date must be yyyy-MM-dd: " + s);
        return s.trim();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static boolean flag(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    public static long id(JsonObject o) {
        return (long) num(o, "id");
    }

    /** The object member, or null when absent or JSON null. */
    public static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    public static boolean containsIgnoreCase(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    public static List<JsonObject> all(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    public static List<JsonObject> where(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(a)) if (p.test(o)) out.add(o);
        return out;
    }

    public static JsonObject first(JsonArray a, Predicate<JsonObject> p) {
        List<JsonObject> l = where(a, p);
        return l.isEmpty() ? null : l.get(0);
    }

    public static JsonObject byId(JsonArray a, long id) {
        return first(a, o -> id(o) == id);
    }

    /** One more than the highest id in the array. */
    public static long nextId(JsonArray a) {
        long max = 0;
        for (JsonObject o : all(a)) max = Math.max(max, id(o));
        return max + 1;
    }

    /** Page n (0-based, PAGE_SIZE items) of the list; a page past the end is empty. A negative page gives all. */
    public static JsonArray page(List<? extends JsonElement> items, long page) {
        JsonArray out = new JsonArray();
        long from = page < 0 ? 0 : page * PAGE_SIZE;
        long to = page < 0 ? items.size() : Math.min(items.size(), from + PAGE_SIZE);
        for (long i = from; i < to; i++) out.add(items.get((int) i));
        return out;
    }

    public static JsonArray array(List<? extends JsonElement> items) {
        return page(items, -1);
    }
}
