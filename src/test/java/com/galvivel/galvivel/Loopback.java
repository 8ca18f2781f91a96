package com.galvivel.galvivel;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import server.TeamServer;

import static org.robolectric.Shadows.shadowOf;

/** The server replacement on loopback, shared by the tests, and the waiting they need. */
public final class Loopback {
    private static TeamServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    /** Starts the server once and points the app at it (before NetConstancts is first read). */
    public static synchronized TeamServer server() {
        if (server == null) {
            try {
                server = TeamServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("galvivel.host",
                    "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
        }
        return server;
    }

    /** A phone number that no test has used yet. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /** The last SMS code sent to this phone, as the phone's owner reads it. */
    public static String smsCode(String phone) {
        List<String> inbox = server().inbox(phone);
        if (inbox.isEmpty()) fail("no SMS for " + phone);
        return inbox.get(inbox.size() - 1).replaceAll("\\D", "");
    }

    /** Runs the main looper until the condition holds (Volley answers through it). */
    public static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every event posted on the default bus while it is registered. */
    public static final class Events {
        private final List<Object> posted = new ArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(Object event) {
            synchronized (posted) {
                posted.add(event);
            }
        }

        /** Waits for the next event of this type, and takes it. */
        public <T> T next(Class<T> type) {
            List<T> found = new ArrayList<>();
            await(() -> {
                synchronized (posted) {
                    for (Object event : posted) {
                        if (type.isInstance(event)) {
                            posted.remove(event);
                            found.add(type.cast(event));
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found.get(0);
        }

        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
