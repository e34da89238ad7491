// Part of the stand-in for the shop's back-office server ("master"): customers (partners).
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class PartnerRoutes {
    private PartnerRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v3/partner", c -> {
            String type = c.q("type");
            String filter = c.q("filter") == null ? "" : c.q("filter").trim();
            List<JsonObject> list = Data.where(partners(db), p -> !Data.flag(p, "deleted")
                    && (type == null || type.isEmpty() || type.equalsIgnoreCase(Data.str(p, "type")))
                    && (filter.isEmpty() || Data.containsIgnoreCase(Data.str(p, "name"), filter)
                            || Data.containsIgnoreCase(Data.str(p, "email"), filter)
                            || Data.containsIgnoreCase(Data.str(p, "phone"), filter)));
            list.sort(Comparator.comparing(p -> String.valueOf(Data.str(p, "name")).toLowerCase()));
            return Data.page(list, c.longQ("page", -1));
        });
        s.route("POST", "v4/partner", c -> {
            JsonObject p = checked(db, c.bodyObject().deepCopy(), -1);
            p.addProperty("id", Data.nextId(partners(db)));
            if (Data.str(p, "type") == null) p.addProperty("type", "CUSTOMER");
            partners(db).add(p);
            return p;
        });
        s.route("POST", "v4/partner/update", c -> {
            JsonObject p = c.bodyObject().deepCopy();
            long id = Data.id(p);
            JsonArray all = partners(db);
            for (int i = 0; i < all.size(); i++) {
                if (Data.id(all.get(i).getAsJsonObject()) == id) {
                    all.set(i, checked(db, p, id));
                    return p;
                }
            }
            throw HttpError.notFound("no partner " + id);
        });
    }

    static JsonArray partners(JsonObject db) {
        return db.getAsJsonArray("partners");
    }

    /** The live partner with that id (404 if none). */
    static JsonObject partner(JsonObject db, long id) {
        JsonObject p = Data.byId(partners(db), id);
        if (p == null) throw HttpError.notFound("no partner " + id);
        return p;
    }

    /** A name is required; a phone that another partner already has gives 422 "1000". */
    private static JsonObject checked(JsonObject db, JsonObject p, long ownId) {
        String name = Data.str(p, "name");
        if (name == null || name.trim().isEmpty()) throw HttpError.badRequest("partner name is required");
        String phone = Data.str(p, "phone") == null ? "" : Data.str(p, "phone").trim();
        if (!phone.isEmpty() && Data.first(partners(db), o -> Data.id(o) != ownId && phone.equals(String.valueOf(Data.str(o, "phone")).trim())) != null) {
            throw new HttpError(422, "1000", "phone " + phone + " belongs to another partner");
        }
        return p;
    }
}
