package com.rallalin.ireapassistant;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Set;

import master.MasterServer;

/**
 * Base of the screen tests: the master stand-in runs on 127.0.0.1:8888 for each test, and stops
 * only once the app's process-wide request queue has delivered every reply, so that no request of
 * one test is answered inside the next test's setup.
 */
public abstract class WithMasterServer {
    protected MasterServer server;

    @Before
    public void startMaster() throws ReflectiveOperationException {
        // The broadcast manager is process-wide: a new one for each test, without the earlier tests' screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server = TestSupport.startMaster();
    }

    @After
    public void stopMaster() {
        try {
            RequestQueue queue = (RequestQueue) field(VolleyManager.getInstance(), "queue");
            Set<?> inFlight = (Set<?>) field(queue, "mCurrentRequests");
            TestSupport.waitFor(() -> {
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
            queue.cancelAll(request -> true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
