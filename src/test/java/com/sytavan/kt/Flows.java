package com.sytavan.kt;

import android.os.Looper;

import com.sysatix.hremote.database.LibraryCopier;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the first start's library copy, and waiting on the app's background work.
 */
final class Flows {
    private Flows() {
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Puts hremote.db and the code library in place, as StartupTask does on a first start. */
    static void installLibrary() throws Exception {
        new LibraryCopier(RuntimeEnvironment.getApplication()).copy();
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
