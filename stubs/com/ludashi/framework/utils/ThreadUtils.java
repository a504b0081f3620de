// Stand-in for the utility library's thread helper: one background thread that runs tasks in the
// order they are posted, and the main looper.
package com.ludashi.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "background");
        t.setDaemon(true);
        return t;
    });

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

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
