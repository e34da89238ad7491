// Part of the stand-in for the shop's back-office server ("master"): the stock a cart needs, checked before paying.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class StockRoutes {
    private StockRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        // The sale's lines as [{article (live, with its stock), quantity needed}], a set's lines as its components.
        s.route("POST", "v1/lineadapterprocess", c -> {
            Map<Long, Double> needed = new LinkedHashMap<>();
            for (JsonElement e : c.bodyObject().getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject article = CatalogRoutes.article(db, Data.id(Data.obj(line, "article")));
                if (article == null) throw HttpError.badRequest("no article " + Data.id(Data.obj(line, "article")));
                double qty = Data.num(line, "quantity");
                if (Data.flag(article, "sets") && article.has("bom") && article.get("bom").isJsonArray()) {
                    for (JsonElement b : article.getAsJsonArray("bom")) {
                        JsonObject part = b.getAsJsonObject();
                        if (!Data.flag(part, "deleted")) needed.merge(Data.id(Data.obj(part, "component")), qty * Data.num(part, "quantity"), Double::sum);
                    }
                } else {
                    needed.merge(Data.id(article), qty, Double::sum);
                }
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, Double> n : needed.entrySet()) {
                JsonObject item = new JsonObject();
                item.add("article", CatalogRoutes.article(db, n.getKey()));
                item.addProperty("quantity", n.getValue());
                out.add(item);
            }
            return out;
        });
    }
}
