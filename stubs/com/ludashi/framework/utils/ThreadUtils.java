// Stand-in for the utility library's thread helper: a shared pool of background threads and the
// main looper.
package com.ludashi.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "background");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /**
     * Always posts, even when called on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        main().post(runnable);
    }

    /**
     * Runs on the main thread after delayMillis.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        main().postDelayed(runnable, delayMillis);
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
