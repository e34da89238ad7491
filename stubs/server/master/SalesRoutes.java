// Part of the stand-in for the shop's back-office server ("master"): document counters and posted sales / returns.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SalesRoutes {
    private SalesRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v1/counter/([^/]+)/([^/]+)", c -> {
            JsonObject counter = counter(db, c.group(0), Data.queryDay(c.group(1)));
            if (counter == null) throw HttpError.notFound("no " + c.group(0) + " counter on " + c.group(1));
            return counter;
        });
        s.route("GET", "v2/sales", c -> {
            String day = Data.queryDay(c.required("date"));
            List<JsonObject> list = Data.where(sales(db), o -> day.equals(Data.day(o, "docDate")));
            Comparator<JsonObject> byDocNum = Comparator.comparing(o -> String.valueOf(Data.str(o, "docNum")));
            list.sort("false".equalsIgnoreCase(c.q("asc")) ? byDocNum.reversed() : byDocNum);
            return Data.array(list);
        });
        s.route("GET", "v2/sales/([^/]+)", c -> {
            JsonObject sale = sale(db, c.group(0));
            if (sale == null) throw HttpError.notFound("no sale " + c.group(0));
            return sale;
        });
        s.route("POST", "v1/postprocess", c -> {
            String random = c.required("random_value");
            JsonObject done = db.getAsJsonObject("postprocessed");
            if (done.has(random)) { // a repeat of the same document: the stored one, unchanged
                return sale(db, Data.str(done.getAsJsonObject(random), "docNum"));
            }
            JsonObject sale = c.bodyObject().deepCopy();
            String docNum = Data.str(sale, "docNum");
            if (docNum == null || docNum.isEmpty()) throw HttpError.badRequest("docNum is required");
            if (sale(db, docNum) != null) throw new HttpError(409, "document exists", "sale " + docNum + " was already posted");
            if (Data.day(sale, "docDate").isEmpty()) sale.addProperty("docDate", Data.now());
            sale.addProperty("syncTime", Data.now());
            sales(db).add(sale);
            // The back office closes the hold that the sale was recalled from.
            String holdNo = Data.str(sale, "holdNo");
            int hold = holdNo == null ? -1 : OrderRoutes.find(db, Data.day(sale, "docDate"), holdNo);
            if (hold >= 0) OrderRoutes.holds(db).remove(hold);
            JsonObject record = new JsonObject();
            record.addProperty("docNum", docNum);
            record.addProperty("mobileId", c.q("mobile_id"));
            done.add(random, record);
            // SalesActivity numbers sales (S...) and returns (R...) from the one "SALES" counter.
            bumpCounter(db, "SALES", Data.day(sale, "docDate"), docNum);
            return sale;
        });
    }

    static JsonArray sales(JsonObject db) {
        return db.getAsJsonArray("sales");
    }

    static JsonObject sale(JsonObject db, String docNum) {
        return Data.first(sales(db), o -> docNum.equals(Data.str(o, "docNum")));
    }

    static JsonObject counter(JsonObject db, String transType, String day) {
        return Data.first(db.getAsJsonArray("counters"),
                o -> transType.equals(Data.str(o, "transType")) && day.equals(Data.day(o, "docDate")));
    }

    /**
     * Moves the (transType, day) counter past docNum: lastNo becomes the number after prefix + yyyyMMdd
     * in docNum (e.g. S20240131007 gives 7) if that is higher, or lastNo + 1 when docNum has no such number.
     * Other route classes (e.g. sales orders, "SO") use it the same way.
     */
    static JsonObject bumpCounter(JsonObject db, String transType, String day, String docNum) {
        JsonObject counter = counter(db, transType, day);
        if (counter == null) {
            counter = new JsonObject();
            counter.addProperty("transType", transType);
            counter.addProperty("docDate", day + "T00:00:00");
            counter.addProperty("lastNo", 0);
            db.getAsJsonArray("counters").add(counter);
        }
        int last = (int) Data.num(counter, "lastNo");
        Matcher m = Pattern.compile(Pattern.quote(day.replace("-", "")) + "(\\d+)$").matcher(docNum == null ? "" : docNum);
        int no = m.find() && m.group(1).length() <= 9 ? Integer.parseInt(m.group(1)) : last + 1;
        counter.addProperty("lastNo", Math.max(last, no));
        return counter;
    }
}
