package com.rallalin.ireapassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import master.MasterServer;

/**
 * The README's start command: Robolectric is the app's host here. It starts the master stand-in,
 * runs the launcher activity from the manifest, follows the screens it opens, and prints the
 * screen that then shows with its visible text. Not part of the test suite (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MasterServer server = TestSupport.startMaster();
        try {
            Intent intent = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
            Activity screen = null;
            while (intent != null) {
                // The class is loaded from the intent's component name so that any screen in the
                // chain can be built; a name that is not an Activity makes asSubclass throw
                // ClassCastException.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Three seconds of clock time let delayed posts, such as a splash timer, run
                // before the test checks what the screen started.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                intent = shadowOf(screen).getNextStartedActivity();
            }
            StringBuilder text = new StringBuilder();
            visibleText(screen.getWindow().getDecorView(), text);
            System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + text);
        } finally {
            server.stop();
        }
    }

    private static void visibleText(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty field prints its hint instead; a view with neither text nor hint adds no
            // line.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
