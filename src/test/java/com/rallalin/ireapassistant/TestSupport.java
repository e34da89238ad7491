package com.rallalin.ireapassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.Action;
import com.rallalin.ireapassistant.model.Configuration;
import com.rallalin.ireapassistant.model.Store;
import com.rallalin.ireapassistant.model.User;
import com.rallalin.ireapassistant.sales.SalesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import master.MasterServer;

/** Shared steps of the screen tests: the master stand-in, a signed-in session, and waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    public static iReapAssistant app() {
        return (iReapAssistant) RuntimeEnvironment.getApplication();
    }

    /** Starts the master stand-in on 127.0.0.1:8888 and points the app at it, as SettingActivity does. */
    public static MasterServer startMaster() {
        MasterServer server = MasterServer.start(8888);
        // The address goes both into preferences and into the app's field, so screens built later
        // and code reading the field directly both see it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("KeyMasterIP", "127.0.0.1").commit();
        app().setKeyMasterIp("127.0.0.1");
        return server;
    }

    /** Puts into the app what a login of this user loads: user, store, the role's actions, configuration, users, pay methods. */
    public static void signIn(MasterServer server, String email) {
        iReapAssistant app = app();
        Gson gson = app.getGson();
        JsonObject db = server.db();
        List<User> users = gson.fromJson(db.get("users"), new TypeToken<List<User>>() { }.getType());
        Store store = gson.fromJson(db.get("store"), Store.class);
        for (User u : users) {
            if (!u.getEmail().equals(email)) continue;
            // The role is resolved through the store, which is why the store is parsed before this
            // loop.
            long roleId = u.getRole(store).getId();
            // Every role entry with this id sets the actions, so with a duplicate id the last one
            // wins.
            for (com.google.gson.JsonElement r : db.getAsJsonArray("roles")) {
                if (r.getAsJsonObject().get("id").getAsLong() == roleId)
                    app.setActions(gson.fromJson(r.getAsJsonObject().get("actions"), new TypeToken<List<Action>>() { }.getType()));
            }
            app.setUser(u);
        }
        app.setStore(store);
        app.setUsers(users);
        app.setPayMethods(gson.fromJson(db.get("payMethods"), new TypeToken<List<com.rallalin.ireapassistant.model.PayMethod>>() { }.getType()));
        app.setConfiguration(gson.fromJson(db.get("configuration"), Configuration.class));
    }

    /** Home, the sales list, then its button that opens the screen (the cart's "add sales", "add return"). */
    public static <T extends Activity> T openFromSalesList(int button, Class<T> screen) {
        // Each screen is built from the intent its predecessor started; getNextStartedActivity
        // also removes that intent from the queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_sales).performClick();
        SalesActivity list = Robolectric.buildActivity(SalesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list.findViewById(button).performClick();
        // The button may start the screen only after an asynchronous step; peek waits without
        // taking the intent the next line consumes.
        assertTrue(waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Waits for the alert dialog with that title to show (an earlier dialog, such as the progress one, may be the latest until then). */
    public static AlertDialog waitForAlert(int title) {
        // The title is resolved to text up front, and the shadow's title is compared as a string
        // via String.valueOf.
        String text = app().getString(title);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep come to 10 seconds of sleeping, plus whatever time idling
        // takes.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so queued main-thread work always runs before
            // the condition is evaluated, even on the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports failure.
                return false;
            }
        }
        return false;
    }
}
