package multiple_account.dual.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ludashi.framework.utils.ThreadUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import multiple_account.dual.account.ad.AdManager;
import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.report.ReportScheduler;
import multiple_account.dual.account.service.alive.accountsync.SyncService;
import multiple_account.dual.account.update.UpdateChecker;
import multiple_account.dual.account.util.ProcessFlags;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.pref.SpHelper;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as Robolectric hosts it for the tests. Robolectric keeps static fields from one test to
 * the next, while each test gets a new application: reset() drops the app's singletons after a
 * test, as the end of its process would. Test classes extend it for the server and the reset.
 */
public class AppHost {
    static LocalServer server;

    /** Starts the local server once and points the app at it; call it from @BeforeClass. */
    public static LocalServer server() {
        if (server == null) {
            server = LocalServer.start(0, new File("stubs/localserver/server.properties"),
                    new File("target/test-server"));
            System.setProperty("dualaccount.server", server.baseUrl());
        }
        return server;
    }

    @BeforeClass
    public static void startServer() {
        server();
    }

    @After
    public void endProcess() {
        reset();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, the background thread and the statistics thread until all have nothing
     * left to do.
     */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            ThreadUtils.runInBackground(done::countDown);
            try {
                done.await(20, TimeUnit.SECONDS);
                Field executor = StatManager.class.getDeclaredField("executor");
                executor.setAccessible(true);
                ((ExecutorService) executor.get(StatManager.getInstance())).submit(() -> { }).get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts apps on the device (pairs of package and label) and lets the app list be built again,
     * as at the start of a process that finds them there.
     */
    public static void deviceApps(String... packagesAndLabels) {
        settle();
        for (int i = 0; i < packagesAndLabels.length; i += 2) {
            DeviceApps.install(context(), packagesAndLabels[i], packagesAndLabels[i + 1]);
        }
        clear(AppListManager.class, "instance");
    }

    /**
     * Ends the test's process: background work finishes (statistics still being sent would write to
     * the prefs of a finished application) and the singletons go.
     */
    public static void reset() {
        endTimers();
        settle();
        clear(AppListManager.class, "instance");
        clear(AdManager.class, "instance");
        clear(StatManager.class, "instance");
        clear(ReportScheduler.class, "instance");
        clear(UpdateChecker.class, "instance");
        clear(SyncService.class, "syncAdapter");
        clear(UidProvider.class, "uid");
        AppConfig.setFlag(false);
        // The next application detects its process again; a flag left set would start
        // SuperBoostApplication's BackgroundInitTask before that application is ready.
        ProcessFlags.mainProcess = false;
        // SpHelper keeps each SharedPreferences in a static map, which would hand this test's
        // prefs to the next application.
        try {
            Field cache = SpHelper.class.getDeclaredField("preferencesCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Cancels the process's timers (ReportScheduler's heartbeat) as Timer.cancel does, and waits for
     * a task still running. Left running, a heartbeat would read prefs between two applications,
     * when no process is the main one.
     */
    static void endTimers() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                try {
                    Field queue = thread.getClass().getDeclaredField("queue");
                    Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                    queue.setAccessible(true);
                    open.setAccessible(true);
                    Object tasks = queue.get(thread);
                    Method clear = tasks.getClass().getDeclaredMethod("clear");
                    clear.setAccessible(true);
                    synchronized (tasks) {
                        open.setBoolean(thread, false);
                        clear.invoke(tasks);
                        tasks.notify();
                    }
                    thread.join(20000);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A new process of the same application: what the app does in attachBaseContext runs again. */
    public static void restart() {
        reset();
        VirtualManager.getInstance().startVirtualCore(context());
        ProcessFlags.detectProcess();
    }

    static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
