// Part of the stand-in for the shop's back-office server ("master"): version, users, roles, store, configuration.
package master;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(MasterServer s) {
        JsonObject db = s.db();
        s.route("GET", "v1/ver", c -> required(db, "version"));
        s.route("GET", "v1/user", c -> {
            String email = c.required("email");
            JsonObject u = Data.first(db.getAsJsonArray("users"),
                    o -> !Data.flag(o, "deleted") && email.equalsIgnoreCase(Data.str(o, "email")));
            if (u == null) throw HttpError.notFound("no user with e-mail " + email);
            return u;
        });
        s.route("GET", "v1/user/allUser",
                c -> Data.array(Data.where(db.getAsJsonArray("users"), o -> !Data.flag(o, "deleted"))));
        s.route("GET", "v1/action", c -> {
            long roleId = c.longQ("roleid", -1);
            JsonObject role = Data.byId(db.getAsJsonArray("roles"), roleId);
            if (role == null) throw HttpError.notFound("no role " + c.q("roleid"));
            JsonArray actions = role.getAsJsonArray("actions");
            return actions == null ? new JsonArray() : actions;
        });
        s.route("GET", "v1/store/local", c -> required(db, "store"));
        s.route("GET", "v1/configuration", c -> required(db, "configuration"));
    }

    private static JsonObject required(JsonObject db, String key) {
        JsonObject o = Data.obj(db, key);
        if (o == null) throw HttpError.notFound("no " + key);
        return o;
    }
}
