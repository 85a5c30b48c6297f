package com.talterio.encore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the content stand-in once per class loader and waits on background work. */
public final class TestSupport {
    private static boolean serverStarted;

    private TestSupport() {
    }

    public static synchronized void startServer() throws IOException {
        if (serverStarted) return;
        try {
            ContentServer.start(18080);
        } catch (BindException alreadyServing) {
            // Another sandbox of this run started it.
        }
        serverStarted = true;
    }

    /** Idles the main looper until the condition holds, for up to 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
