// Part of the stand-in for the shop's back-office server ("master"): sales orders under v1/sales-order.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/** A sales order is keyed by its docNum: "O" + yyyyMMdd + user id + a 3-digit number from the day's "SO" counter. */
final class SalesOrderRoutes {
    private SalesOrderRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v1/sales-order", c -> {
            String day = c.q("date") == null ? null : Data.queryDay(c.q("date")); // no date: every day
            String docnum = c.q("docnum") == null ? "" : c.q("docnum").trim();
            String customer = c.q("customer") == null ? "" : c.q("customer").trim();
            String salesman = c.q("salesman") == null ? "" : c.q("salesman").trim();
            List<JsonObject> list = Data.where(orders(db), o -> (day == null || day.equals(Data.day(o, "docDate")))
                    && (docnum.isEmpty() || Data.containsIgnoreCase(Data.str(o, "docNum"), docnum))
                    && (customer.isEmpty() || Data.containsIgnoreCase(Data.str(Data.obj(o, "partner"), "name"), customer))
                    && (salesman.isEmpty() || Data.containsIgnoreCase(Data.str(Data.obj(o, "salesman"), "email"), salesman)
                            || Data.containsIgnoreCase(Data.str(Data.obj(o, "salesman"), "firstName"), salesman)
                            || Data.containsIgnoreCase(Data.str(Data.obj(o, "salesman"), "lastName"), salesman)));
            Comparator<JsonObject> byDocNum = Comparator.comparing(o -> String.valueOf(Data.str(o, "docNum")));
            list.sort("false".equalsIgnoreCase(c.q("asc")) ? byDocNum.reversed() : byDocNum);
            long size = c.longQ("size", Data.PAGE_SIZE);
            long from = Math.max(0, c.longQ("page", 0)) * size;
            return Data.array(list.subList((int) Math.min(from, list.size()), (int) Math.min(from + size, list.size())));
        });
        s.route("GET", "v1/sales-order/([^/]+)", c -> {
            JsonObject o = order(db, c.group(0));
            if (o == null) throw HttpError.notFound("no sales order " + c.group(0));
            return o;
        });
        s.route("POST", "v1/sales-order", c -> {
            JsonObject o = c.bodyObject().deepCopy();
            String docNum = Data.str(o, "docNum");
            if (docNum == null || docNum.length() < 3) throw HttpError.badRequest("docNum is required");
            if (order(db, docNum) != null) throw new HttpError(409, "document exists", "sales order " + docNum + " exists");
            if (Data.day(o, "docDate").isEmpty()) o.addProperty("docDate", Data.now());
            if (Data.str(o, "createTime") == null) o.addProperty("createTime", Data.now());
            o.addProperty("id", Data.nextId(orders(db)));
            orders(db).add(o);
            // the day's "SO" counter moves to the order's last three digits (the user id stands before them)
            String day = Data.day(o, "docDate");
            SalesRoutes.bumpCounter(db, "SO", day, day.replace("-", "") + docNum.substring(docNum.length() - 3));
            return o;
        });
    }

    static JsonArray orders(JsonObject db) {
        return db.getAsJsonArray("salesOrders");
    }

    static JsonObject order(JsonObject db, String docNum) {
        return Data.first(orders(db), o -> docNum.equals(Data.str(o, "docNum")));
    }
}
