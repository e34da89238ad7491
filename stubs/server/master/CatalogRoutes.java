// Part of the stand-in for the shop's back-office server ("master"): categories, articles, prices, discounts, pay methods.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v1/category", c -> db.getAsJsonArray("categories"));
        s.route("GET", "v1/paymethod", c -> db.getAsJsonArray("payMethods"));
        s.route("GET", "v1/price-list", c -> db.getAsJsonArray("priceLists"));
        s.route("GET", "v1/article", c -> {
            if (c.q("itemcode") != null) return articleByCode(db, c.required("itemcode"));
            return Data.page(articles(db, c), c.longQ("page", -1));
        });
        s.route("GET", "v1/article-partner", c -> {
            JsonObject partner = PartnerRoutes.partner(db, c.longQ("partner_id", -1));
            String day = Data.queryDay(c.q("date"));
            if (c.q("itemcode") != null) return articlePartner(db, articleByCode(db, c.required("itemcode")), partner, day);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : articles(db, c)) rows.add(articlePartner(db, a, partner, day));
            return Data.page(rows, c.longQ("page", -1));
        });
        s.route("GET", "v1/article-partner/([^/]+)/([^/]+)", c -> {
            JsonObject article = article(db, parseId(c.group(0)));
            if (article == null) throw HttpError.notFound("no article " + c.group(0));
            JsonObject partner = PartnerRoutes.partner(db, parseId(c.group(1)));
            return articlePartner(db, article, partner, Data.queryDay(c.q("date")));
        });
        s.route("GET", "v1/discount-quantity", c -> {
            String day = Data.queryDay(c.q("date"));
            if (c.q("article_id") == null) {
                JsonObject flag = new JsonObject();
                flag.addProperty("is_active", !Data.where(db.getAsJsonArray("discounts"), d -> active(d, day)).isEmpty());
                return flag;
            }
            JsonObject d = discount(db, c.longQ("article_id", -1), day);
            return d == null ? new JsonObject() : d; // no discount: an empty object, not an error
        });
        s.route("GET", "v1/tablet-discount", c -> {
            long articleId = c.longQ("article_id", -1);
            if (article(db, articleId) == null) throw HttpError.notFound("no article " + c.q("article_id"));
            JsonObject d = discount(db, articleId, Data.queryDay(c.q("date")));
            JsonObject detail = c.q("price_list_id") == null ? null : priceListDetail(db, c.longQ("price_list_id", -1), articleId);
            JsonObject o = new JsonObject();
            o.add("discountByQty", d == null ? JsonNull.INSTANCE : d);
            o.add("discountByQtyLines", d == null ? new JsonArray() : d.getAsJsonArray("lines"));
            o.add("priceListDetail", detail == null ? JsonNull.INSTANCE : detail);
            return o;
        });
        // A set article's components [ComponentLine], each with its live component article; none for other articles.
        s.route("GET", "v1/article/([^/]+)/bom", c -> {
            JsonObject article = article(db, parseId(c.group(0)));
            if (article == null) throw HttpError.notFound("no article " + c.group(0));
            JsonArray out = new JsonArray();
            for (JsonObject line : Data.all(article.has("bom") ? article.getAsJsonArray("bom") : new JsonArray())) {
                JsonObject copy = line.deepCopy();
                copy.add("component", article(db, Data.id(Data.obj(line, "component"))));
                out.add(copy);
            }
            return out;
        });
    }

    static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("not an id: " + s);
        }
    }

    /** The live article with that id (deleted ones included), or null. */
    static JsonObject article(JsonObject db, long id) {
        return Data.byId(db.getAsJsonArray("articles"), id);
    }

    /** 404 when unknown; a deleted article is returned with deleted=true. */
    static JsonObject articleByCode(JsonObject db, String code) {
        JsonObject a = Data.first(db.getAsJsonArray("articles"), o -> code.equals(Data.str(o, "itemCode")));
        if (a == null) throw HttpError.notFound("no article with item code " + code);
        return a;
    }

    /** Articles not deleted, narrowed by the category (name) and filter (item code or description) parameters. */
    static List<JsonObject> articles(JsonObject db, Call c) {
        String category = c.q("category");
        String filter = c.q("filter") == null ? "" : c.q("filter").trim();
        return Data.where(db.getAsJsonArray("articles"), a -> !Data.flag(a, "deleted")
                && (category == null || category.equalsIgnoreCase(Data.str(Data.obj(a, "category"), "name")))
                && (filter.isEmpty() || Data.containsIgnoreCase(Data.str(a, "itemCode"), filter)
                        || Data.containsIgnoreCase(Data.str(a, "description"), filter)));
    }

    /** {article, priceListDetail, discountByQty} for the partner's price list and the day. */
    static JsonObject articlePartner(JsonObject db, JsonObject article, JsonObject partner, String day) {
        JsonObject priceList = Data.obj(partner, "priceList");
        JsonObject detail = priceList == null ? null : priceListDetail(db, Data.id(priceList), Data.id(article));
        JsonObject d = discount(db, Data.id(article), day);
        JsonObject o = new JsonObject();
        o.add("article", article);
        o.add("priceListDetail", detail == null ? JsonNull.INSTANCE : detail);
        o.add("discountByQty", d == null ? JsonNull.INSTANCE : d);
        return o;
    }

    /** The price list's row for the article, with the full article, or null. */
    static JsonObject priceListDetail(JsonObject db, long priceListId, long articleId) {
        JsonObject row = Data.first(db.getAsJsonArray("priceListDetails"), p -> !Data.flag(p, "deleted")
                && Data.id(Data.obj(p, "header")) == priceListId && Data.id(Data.obj(p, "article")) == articleId);
        return row == null ? null : withArticle(db, row);
    }

    /** The article's quantity discount active on the day (highest version wins), with the full article, or null. */
    static JsonObject discount(JsonObject db, long articleId, String day) {
        JsonObject best = null;
        for (JsonObject d : Data.where(db.getAsJsonArray("discounts"), d -> active(d, day))) {
            if (Data.id(Data.obj(d, "article")) == articleId && (best == null || Data.num(d, "version") > Data.num(best, "version"))) {
                best = d;
            }
        }
        return best == null ? null : withArticle(db, best);
    }

    static boolean active(JsonObject d, String day) {
        String stop = Data.day(d, "stopDate"); // no stop date: open-ended
        return !Data.flag(d, "deleted") && Data.day(d, "startDate").compareTo(day) <= 0
                && (stop.isEmpty() || stop.compareTo(day) >= 0);
    }

    private static JsonObject withArticle(JsonObject db, JsonObject row) {
        JsonObject copy = row.deepCopy();
        JsonObject a = article(db, Data.id(Data.obj(row, "article")));
        if (a != null) copy.add("article", a);
        return copy;
    }
}
