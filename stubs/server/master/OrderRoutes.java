// Part of the stand-in for the shop's back-office server ("master"): holds (parked carts) under v1/order.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A hold is keyed by the day of its docDate and its docNum (the hold key the user typed). */
final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v1/order", c -> {
            String day = Data.queryDay(c.required("date"));
            return Data.array(Data.where(holds(db), h -> day.equals(Data.day(h, "docDate"))));
        });
        s.route("GET", "v1/order/([^/]+)/([^/]+)", c -> {
            int i = find(db, Data.queryDay(c.group(0)), c.group(1));
            if (i < 0) throw HttpError.notFound("no hold " + c.group(1) + " on " + c.group(0));
            return holds(db).get(i);
        });
        s.route("POST", "v1/order", c -> {
            JsonObject h = c.bodyObject().deepCopy();
            String no = Data.str(h, "docNum");
            if (no == null || no.isEmpty()) throw HttpError.badRequest("docNum (the hold key) is required");
            if (Data.day(h, "docDate").isEmpty()) h.addProperty("docDate", Data.now());
            if (find(db, Data.day(h, "docDate"), no) >= 0) {
                throw new HttpError(409, "hold key exists", "hold " + no + " already exists on " + Data.day(h, "docDate"));
            }
            return store(db, h, -1);
        });
        s.route("POST", "v1/order/([^/]+)/([^/]+)", c -> {
            String day = Data.queryDay(c.group(0));
            JsonObject h = c.bodyObject().deepCopy();
            h.addProperty("docNum", c.group(1));
            if (Data.day(h, "docDate").isEmpty()) h.addProperty("docDate", day + "T00:00:00");
            return store(db, h, find(db, day, c.group(1)));
        });
        s.route("DELETE", "v1/order/([^/]+)/([^/]+)", c -> {
            int i = find(db, Data.queryDay(c.group(0)), c.group(1));
            if (i < 0) throw HttpError.notFound("no hold " + c.group(1) + " on " + c.group(0));
            return holds(db).remove(i);
        });
    }

    static JsonArray holds(JsonObject db) {
        return db.getAsJsonArray("holds");
    }

    /** Index of the hold with that day and key, or -1. */
    static int find(JsonObject db, String day, String docNum) {
        JsonArray all = holds(db);
        for (int i = 0; i < all.size(); i++) {
            JsonObject h = all.get(i).getAsJsonObject();
            if (day.equals(Data.day(h, "docDate")) && docNum.equals(Data.str(h, "docNum"))) return i;
        }
        return -1;
    }

    /** Adds the hold (index -1) or replaces the one at index, keeping its id; a new hold gets the next id. */
    private static JsonObject store(JsonObject db, JsonObject h, int index) {
        if (Data.str(h, "createTime") == null) h.addProperty("createTime", Data.now());
        if (index >= 0) {
            h.addProperty("id", Data.id(holds(db).get(index).getAsJsonObject()));
            holds(db).set(index, h);
        } else {
            h.addProperty("id", Data.nextId(holds(db)));
            holds(db).add(h);
        }
        return h;
    }
}
