/*
 * Robolectric tests of the app's background work. They cover crash reports written by CrashHandler
 * and uploaded to the local test server, the keep-alive entry points that start SuperBoostService,
 * the daemon account and jobs that the service registers, the receiver's handling of device
 * package broadcasts, and SpHelper going through SharedPrefProvider when ProcessFlags marks the
 * code as outside the main process. Effects on the server side are read back from files under
 * target/test-server. The helpers at the bottom fake Wi-Fi, package broadcasts, JobParameters and
 * System.exit so that each test can drive these paths directly.
 */
package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.service.SuperBoostService;
import multiple_account.dual.account.service.alive.ReliveService;
import multiple_account.dual.account.service.alive.accountsync.WakeSyncAdapter;
import multiple_account.dual.account.ui.AppUninstallReceiver;
import multiple_account.dual.account.util.ProcessFlags;
import multiple_account.dual.account.util.crash.CrashHandler;
import multiple_account.dual.account.util.pref.SharedPrefProvider;
import multiple_account.dual.account.util.pref.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Crash reports, keep-alive, device package changes and cross-process prefs (jobs 16 to 19). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppHost {
    /**
     * Sync authority under which the daemon account is checked, also handed to WakeSyncAdapter as
     * if the system called it.
     */
    static final String AUTHORITY = "multiple_account.dual.account.daemon.provider";
    /**
     * Each crash upload the test server receives shows up as a file here, so uploads are counted
     * by diffing listings of this directory.
     */
    static final File SERVER_CRASHES = new File("target/test-server/crash");

    @Test
    public void crashWritesMaskedReportThatNextWifiStartUploadsOnce() throws Exception {
        IllegalStateException crash = new IllegalStateException("code 789 in BgJobsBoom");
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.Foo", "bar", "Foo.java", 42)});
        RuntimeException cause = new RuntimeException("ludashi pid=77, uid=88 user 12 uid 34");
        cause.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.ludashi.Bar", "run", "Bar.java", 17)});
        crash.initCause(cause);
        // The handler ends the process with status 1; exitStatusOf traps that exit so the test can
        // go on to read the report.
        assertEquals(1, exitStatusOf(() -> CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash)));
        // Digits masked, except in lines of the library's own code, where only ids are replaced.
        String log = "java.lang.IllegalStateException: code L00 in BgJobsBoom\n"
                + "com.example.Foo.bar(Foo.java:L0)\n"
                + "java.lang.RuntimeException: ludashi pid=1, uid=2 user 3 uid 4\n"
                + "com.ludashi.Bar.run(Bar.java:17)\n";
        File report = new File(crashDir(), "crash_report");
        // The report starts with the version code 5 and the tag multspace, each followed by ===,
        // then the masked log.
        assertEquals("5===multspace===" + log, FileUtil.readText(report));

        // A last report time of 0 puts the quota window in the past, and Wi-Fi on meets the
        // network condition, so nothing holds the upload back.
        SpHelper.putLong("last_report_crash_time", 0);
        wifi(true);
        List<File> before = serverCrashes();
        // Creating the service sets off the upload; after settle, the diff against before must
        // find exactly one new server file.
        Robolectric.buildService(SuperBoostService.class).create();
        AppHost.settle();
        List<File> uploads = newSince(before);
        assertEquals(1, uploads.size());
        String sent = new String(Files.readAllBytes(uploads.get(0).toPath()), "UTF-8");
        assertTrue(sent, sent.contains("APP_VERSION_CODE=5\n") && sent.contains("my_app_info=multspace\n"));
        assertTrue(sent, sent.endsWith("LOGCAT:\n" + log));
        // The uploaded text moves from crash_report to crash_reported, which is what the repeat
        // below is compared against.
        assertFalse(report.exists());
        assertEquals("5===multspace===" + log, FileUtil.readText(new File(crashDir(), "crash_reported")));
        assertEquals(1, SpHelper.getInt("report_crash_count", 0));

        // The same crash again: its report repeats the last upload and is dropped unsent.
        exitStatusOf(() -> CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash));
        assertTrue(report.exists());
        Robolectric.buildService(SuperBoostService.class).create();
        AppHost.settle();
        // Still one upload since before: the repeat was recognised, not sent, and its report file
        // removed.
        assertEquals(1, newSince(before).size());
        assertFalse(report.exists());
    }

    @Test
    public void crashUploadNeedsWifiAndKeepsTheDailyQuota() throws Exception {
        File report = new File(crashDir(), "crash_report");
        List<File> before = serverCrashes();
        long now = System.currentTimeMillis();
        // The window opened now and already counts 9 uploads, one below the 10 the day allows.
        SpHelper.putLong("last_report_crash_time", now);
        SpHelper.putInt("report_crash_count", 9);
        // A report without the version prefix is still sent, with its text as the log part.
        write(report, "plain log without prefix");
        wifi(false);
        // On mobile data the report stays unsent.
        CrashHandler.reportCrashIfNeeded();
        wifi(true);
        String shared = System.getProperty("dualaccount.server");
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("dualaccount.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            CrashHandler.reportCrashIfNeeded();  // the server is down
        } finally {
            // The shared server address is restored even if the call throws, since later tests
            // depend on it.
            System.setProperty("dualaccount.server", shared);
        }
        // Neither failed attempt used up the report or a quota slot.
        assertTrue(report.exists());
        assertEquals(9, SpHelper.getInt("report_crash_count", 0));
        assertEquals(0, newSince(before).size());

        CrashHandler.reportCrashIfNeeded();  // the tenth of the day
        List<File> uploads = newSince(before);
        assertEquals(1, uploads.size());
        String sent = new String(Files.readAllBytes(uploads.get(0).toPath()), "UTF-8");
        assertTrue(sent, sent.contains("APP_VERSION_CODE=5\n") && sent.endsWith("LOGCAT:\nplain log without prefix\n"));
        assertEquals(10, SpHelper.getInt("report_crash_count", 0));

        // An eleventh report stays on disk because the day's 10 are used up.
        write(report, "an eleventh crash");
        CrashHandler.reportCrashIfNeeded();
        assertTrue(report.exists());
        assertEquals(1, newSince(before).size());

        // The next day a new window starts with this report.
        SpHelper.putLong("last_report_crash_time", now - 24L * 3600 * 1000);
        CrashHandler.reportCrashIfNeeded();
        assertEquals(2, newSince(before).size());
        assertFalse(report.exists());
        assertEquals(1, SpHelper.getInt("report_crash_count", 0));
        // The new window is stamped with the current time and the count restarts at 1 for this
        // upload.
        assertTrue(SpHelper.getLong("last_report_crash_time") >= now);
    }

    @Test
    public void eachKeepAliveEntryStartsTheServiceWhichReportsItsWake() throws Exception {
        Application app = (Application) AppHost.context();
        ShadowApplication started = shadowOf(app);
        Intent own = started.getNextStartedService();  // the app's own start, not counted as a wake
        assertEquals("waked_by_app", own.getStringExtra("wake_msg"));
        // Clearing leaves only the starts caused below in the queue read by getNextStartedService.
        started.clearStartedServices();

        List<Intent> wakes = new ArrayList<>();
        ReliveService relive = Robolectric.buildService(ReliveService.class).create().get();
        // Job ids 1 to 4 give the periodic, charging, idle and network messages; id 5 has no name
        // and yields the bare waked_by_jobSchedule_for_. Returning false means the job needs no
        // further time.
        for (int id = 1; id <= 5; id++) {
            assertFalse(relive.onStartJob(jobParameters(id)));
            wakes.add(started.getNextStartedService());
        }
        assertTrue(shadowOf(relive).getIsJobFinished());
        new WakeSyncAdapter(app).onPerformSync(new Account("multspace", "multspace.daemon"), new Bundle(),
                AUTHORITY, null, new SyncResult());
        wakes.add(started.getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));  // to DaemonReceiver, from the manifest
        AppHost.settle();
        wakes.add(started.getNextStartedService());

        List<String> messages = new ArrayList<>();
        for (Intent wake : wakes) {
            assertEquals(SuperBoostService.class.getName(), wake.getComponent().getClassName());
            assertTrue(wake.getBooleanExtra("wake_statis", false));
            messages.add(wake.getStringExtra("wake_msg"));
        }
        assertEquals(Arrays.asList("waked_by_jobSchedule_for_periodic", "waked_by_jobSchedule_for_charging",
                "waked_by_jobSchedule_for_idle", "waked_by_jobSchedule_for_network", "waked_by_jobSchedule_for_",
                "waked_by_syncAdapter", "waked_by_receiver_for_android.intent.action.USER_PRESENT"), messages);

        // The stat log may already hold lines from earlier tests, so only lines after seen are
        // counted.
        File log = new File("target/test-server/stat.log");
        int seen = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        SuperBoostService service = Robolectric.buildService(SuperBoostService.class).create().get();
        // The app's own start is fed through first, with start id 1, and must not appear among the
        // wake reports; the wakes follow with ids 2 and up.
        service.onStartCommand(own, 0, 1);
        for (int i = 0; i < wakes.size(); i++) {
            service.onStartCommand(wakes.get(i), 0, i + 2);
        }
        List<String> reported = new ArrayList<>();
        // Reports arrive in the background, so the log is read every 50 ms for up to 20 seconds
        // until there are as many wake lines as messages; the list is rebuilt on each pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (reported.size() < messages.size() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            reported.clear();
            List<String> lines = Files.readAllLines(log.toPath());
            for (String line : lines.subList(seen, lines.size())) {
                List<String> fields = Arrays.asList(line.split("\t"));
                // Only tab-separated lines with type=service_wake count; their first field is
                // action=<message>, compared in the order the wakes were sent.
                if (fields.contains("type=service_wake")) {
                    reported.add(fields.get(0));
                }
            }
        }
        List<String> expected = new ArrayList<>();
        for (String message : messages) {
            expected.add("action=" + message);
        }
        assertEquals(expected, reported);
    }

    @Test
    public void serviceStartRegistersTheDaemonAccountAndTheFourJobs() {
        Context context = AppHost.context();
        Robolectric.buildService(SuperBoostService.class).create();
        // A second start must not add a second daemon account, which the count of 1 below checks.
        Robolectric.buildService(SuperBoostService.class).create();
        Account[] accounts = AccountManager.get(context).getAccountsByType("multspace.daemon");
        assertEquals(1, accounts.length);
        assertEquals("multspace", accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AUTHORITY));
        // 28800 seconds is 8 hours, the same span the jobs below hold in milliseconds.
        assertEquals(28800, ContentResolver.getPeriodicSyncs(accounts[0], AUTHORITY).get(0).period);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, ReliveService.class)));
        List<JobInfo> jobs = new ArrayList<>(context.getSystemService(JobScheduler.class).getAllPendingJobs());
        // Sorting by id puts the jobs in the order periodic, charging, idle, network that the
        // checks below rely on.
        jobs.sort((a, b) -> a.getId() - b.getId());
        assertEquals(4, jobs.size());
        for (JobInfo job : jobs) {
            assertEquals(ReliveService.class.getName(), job.getService().getClassName());
            assertTrue(job.isPersisted());
            // Only job 1 may run at once; the other three wait at least 8 hours.
            assertEquals(job.getId() == 1 ? 0 : 28800000L, job.getMinLatencyMillis());
        }
        assertEquals(28800000L, jobs.get(0).getIntervalMillis());
        assertTrue(jobs.get(1).isRequireCharging());
        assertTrue(jobs.get(2).isRequireDeviceIdle());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.get(3).getNetworkType());
    }

    @Test
    public void deviceAppRemovedLosesItsCloneAndAnAddedOneBecomesACandidate() {
        AppHost.deviceApps("com.example.chat", "Chat", "com.example.mail", "Mail");
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        AppListManager apps = AppListManager.getInstance();
        // Chat is cloned straight through the manager, from its candidate entry in getSortedApps.
        apps.installApps(Collections.singletonList(find(apps.getSortedApps(), "com.example.chat")));
        AppHost.settle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        GridView grid = (GridView) activity.viewPager.getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());  // the clone and "+"
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));

        Context context = AppHost.context();
        // The package leaves the device first, then the receiver hears a non-replacing removal, as
        // it would after a real uninstall.
        shadowOf(context.getPackageManager()).removePackage("com.example.chat");
        AppUninstallReceiver receiver = new AppUninstallReceiver();
        receiver.onReceive(context, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat", false));
        AppHost.settle();
        assertFalse(VirtualCore.get().isAppInstalled("com.example.chat"));
        assertNull(find(apps.getApps(), "com.example.chat"));
        // The first page's adapter now holds only +, so the open grid was refreshed.
        assertEquals(1, ((GridView) activity.viewPager.getChildAt(0)).getAdapter().getCount());
        assertNull(find(apps.getSortedApps(), "com.example.chat"));

        // An update removes and adds with REPLACING: the app stays a candidate.
        receiver.onReceive(context, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail", true));
        DeviceApps.install(context, "com.example.maps", "Maps");
        // Mail stays a candidate despite the replacing removal, and Maps becomes one through the
        // ADDED broadcast that DeviceApps sends.
        assertTrue(find(apps.getSortedApps(), "com.example.mail") != null);
        assertTrue(find(apps.getSortedApps(), "com.example.maps") != null);
    }

    @Test
    public void prefsOutsideTheMainProcessGoThroughTheProvider() {
        ContentResolver resolver = AppHost.context().getContentResolver();
        // At first the authority resolves to the real SharedPrefProvider in this process.
        assertTrue(resolver.acquireContentProviderClient(SharedPrefProvider.CONTENT_URI)
                .getLocalContentProvider() instanceof SharedPrefProvider);
        // MainProcessSide is registered for the same authority so that each crossing is recorded.
        Robolectric.setupContentProvider(MainProcessSide.class, SharedPrefProvider.CONTENT_URI.getAuthority());
        AppHost.settle();
        SpHelper.putString("bg_from_main", "main value", "bg_prefs");
        // With the flag false, SpHelper calls must reach the provider, as the crossings checked
        // below confirm.
        ProcessFlags.mainProcess = false;
        try {
            assertEquals("main value", SpHelper.getString("bg_from_main", "none", "bg_prefs"));
            SpHelper.putLong("bg_long", 1L << 40, "bg_prefs");
            SpHelper.putInt("bg_int", -7, "bg_prefs");
            SpHelper.putBoolean("bg_bool", true, "bg_prefs");
            SpHelper.putFloat("bg_float", 2.5f, "bg_prefs");
            SpHelper.putString("bg_text", "a b/c?d#e", "bg_prefs");
            assertEquals(1L << 40, SpHelper.getLong("bg_long", 0, "bg_prefs"));
            assertEquals(-7, SpHelper.getInt("bg_int", 0, "bg_prefs"));
            assertTrue(SpHelper.getBoolean("bg_bool", false, "bg_prefs"));
            assertEquals(2.5f, SpHelper.getFloat("bg_float", 0, "bg_prefs"), 0);
            assertEquals("a b/c?d#e", SpHelper.getString("bg_text", "", "bg_prefs"));
            assertEquals(5, SpHelper.getInt("bg_missing", 5, "bg_prefs"));
            assertNull(SpHelper.getString("bg_missing", null, "bg_prefs"));
        } finally {
            // The flag is restored in finally so later code runs as the main process again.
            ProcessFlags.mainProcess = true;
        }
        // Reads are recorded as get and writes as put for each key; containsAll allows extra
        // crossings beyond these.
        List<String> crossings = new ArrayList<>(Arrays.asList("get bg_from_main", "get bg_missing"));
        for (String type : new String[]{"long", "int", "bool", "float", "text"}) {
            crossings.addAll(Arrays.asList("put bg_" + type, "get bg_" + type));
        }
        assertTrue(MainProcessSide.crossings.toString(), MainProcessSide.crossings.containsAll(crossings));
        // Values written through the provider read back unchanged in the main process, including
        // the 2^40 long and the text with URL-special characters.
        assertEquals(1L << 40, SpHelper.getLong("bg_long", 0, "bg_prefs"));
        assertEquals("a b/c?d#e", SpHelper.getString("bg_text", "", "bg_prefs"));
    }

    /** The provider as the main process runs it, while the test plays the service process. */
    public static class MainProcessSide extends SharedPrefProvider {
        /**
         * Static, so the test can read the records after Robolectric has made the instance;
         * synchronized against calls made on other threads.
         */
        static final Set<String> crossings = Collections.synchronizedSet(new HashSet<>());

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert is the read path, so its key is recorded as a get.
            crossings.add("get " + values.getAsString("key"));
            // The flag is main only while the superclass runs, so that it behaves as in the main
            // process; finally restores the service side for the test.
            ProcessFlags.mainProcess = true;
            try {
                return super.insert(uri, values);
            } finally {
                ProcessFlags.mainProcess = false;
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] strings) {
            // update is the write path, so its key is recorded as a put.
            crossings.add("put " + values.getAsString("key"));
            ProcessFlags.mainProcess = true;
            try {
                return super.update(uri, values, s, strings);
            } finally {
                ProcessFlags.mainProcess = false;
            }
        }
    }

    static File crashDir() {
        return new File(Environment.getExternalStorageDirectory(), LocaleConfig.StoragePaths.crashDir);
    }

    static void write(File file, String text) throws Exception {
        // The crash directory may not exist yet on the fake external storage.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static List<File> serverCrashes() {
        File[] files = SERVER_CRASHES.listFiles();
        // listFiles gives null while the server has made no crash directory, which counts as no
        // uploads.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    static List<File> newSince(List<File> before) {
        List<File> files = serverCrashes();
        // File equality is by path, so removing the earlier listing leaves just the new uploads.
        files.removeAll(before);
        return files;
    }

    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected in both cases; only the network type tells Wi-Fi from mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    static Intent packageIntent(String action, String pkg, boolean replacing) {
        // The package travels in the data as package:<name>, as in system package broadcasts;
        // EXTRA_REPLACING true marks an update.
        return new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    static AppInfo find(List list, String pkg) {
        for (Object item : list) {
            AppInfo app = (AppInfo) item;
            // Entries without packageInfo are skipped, and null comes back when nothing matches.
            if (app.packageInfo != null && pkg.equals(app.packageInfo.packageName)) {
                return app;
            }
        }
        return null;
    }

    /** JobParameters has no public constructor: the system's, with the job id and empty rest. */
    static JobParameters jobParameters(int id) throws Exception {
        // The constructor with the most parameters is used: the first int argument gets the id,
        // any later int gets 0, booleans get false, and every other argument stays null.
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) {
                longest = c;
            }
        }
        Object[] args = new Object[longest.getParameterCount()];
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = longest.getParameterTypes()[i];
            if (type == int.class) {
                args[i] = idSet ? 0 : id;
                idSet = true;
            } else if (type == boolean.class) {
                args[i] = false;
            }
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }

    /**
     * Runs code that ends the process and gives the status it exits with (-1 if it returns):
     * System.exit is stopped by a security manager that allows everything else.
     */
    @SuppressWarnings("removal")
    static int exitStatusOf(Runnable code) {
        // Exit extends SecurityException so that checkExit can throw it out of System.exit, and it
        // is caught below by type with the status it carries.
        final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // All other permission checks pass, so only exiting is stopped.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            code.run();
            // -1 marks code that returned without trying to exit.
            return -1;
        } catch (Exit exit) {
            return exit.status;
        } finally {
            // The earlier security manager is put back on every path, exit or not.
            System.setSecurityManager(previous);
        }
    }
}
