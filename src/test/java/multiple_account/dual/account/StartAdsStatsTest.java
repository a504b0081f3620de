/*
 * Robolectric tests that start the app against a local test server and check app start, ad
 * scheduling, recommendations and stat reporting through shared preferences, the app's config
 * accessors and the server's tab-separated stat log. Each test takes the log size before an action
 * and matches only the lines after it. statsSince first settles the app and waits for
 * StatManager's executor, so queued events are on disk before the log is read. The @After hook
 * restores the server URL, drains pending stats, calls AppHost.reset and moves the mark, so one
 * test's late events and server address do not reach the next test.
 */
package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.appnext.core.callbacks.OnAdError;
import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.ad.AdConfig;
import multiple_account.dual.account.ad.AdConfig.AdmobUnitIds;
import multiple_account.dual.account.ad.AdConfig.AppnextPlacementIds;
import multiple_account.dual.account.ad.AdConfig.SceneIds;
import multiple_account.dual.account.ad.AdManager;
import multiple_account.dual.account.ad.AdmobAd;
import multiple_account.dual.account.ad.AppnextAd;
import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.base.InstallInfo;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.report.ReportScheduler;
import multiple_account.dual.account.service.SuperBoostService;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.pref.SpHelper;
import multiple_account.dual.account.util.stat.StatManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 1 and 13 to 15: app start, ads, recommendations and statistics, with the local server, and
 * the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdsStatsTest {
    /**
     * One minute in milliseconds, used to build the cooldown and interval offsets and to check
     * that a stamped time is recent.
     */
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    /** Lines of the stat server's log before this test's app start. */
    private static int mark;

    @BeforeClass
    public static void server() {
        // The host is reached before any test runs, so the mark below is taken from the log as the
        // app start left it.
        AppHost.server();
        // The first test to run reads the install events written after this index.
        mark = statLog().size();
    }

    @After
    public void reset() {
        // failingServerKeepsEventPendingWithBackoff points this property at a closed port, so it
        // is set back before anything else sends.
        System.setProperty("dualaccount.server", AppHost.server().baseUrl());
        AppHost.settle();
        // Events still queued from this test are written now; otherwise they would land after the
        // new mark and show up in the next test's window.
        drainStats();
        AppHost.reset();
        mark = statLog().size();
    }

    @Test
    public void appStartRecordsInstallStartsServiceAndReportsIt() {
        Application app = (Application) AppHost.context();
        // The shadow application records started services, and the first one must be the app's own
        // service, started with the wake extras checked below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SuperBoostService.class.getName(), service.getComponent().getClassName());
        assertEquals("waked_by_app", service.getStringExtra("wake_msg"));
        assertFalse(service.getBooleanExtra("wake_statis", true));
        assertTrue(SpHelper.getBoolean("sp_app_new_install", false, "sp_app_file"));
        // The stored version 5 is the same value that app_open later reports as appver.
        assertEquals(5, SpHelper.getInt("sp_app_update", 0, "sp_app_file"));
        long installed = InstallInfo.getInstallTime();
        assertTrue(System.currentTimeMillis() - installed < MINUTE);
        // find returns null when nothing matches, so a missing install event fails here with a
        // NullPointerException rather than an assertion message.
        Map<String, String> install = find(statsSince(mark), "action", "app_new_install");
        assertEquals("app_env", install.get("type"));
        assertEquals("multspace", install.get("channel"));
        // A delivered daily report is not cached for a resend.
        assertTrue(SpHelper.getBoolean("sp_cache_report_prefix_app_new_install", false));

        // A later start over an older version's value reports the update once, not the install.
        SpHelper.putInt("sp_app_update", 4, "sp_app_file");
        // The window starts after the older version is written, so it holds only what the second
        // onCreate reports.
        int from = statLog().size();
        ((SuperBoostApplication) app).onCreate();
        List<Map<String, String>> events = statsSince(from);
        assertNotNull(find(events, "action", "app_update", "type", "app_env"));
        assertNull(find(events, "action", "app_new_install"));
        // After the update report the stored version is back at 5, so a further start would report
        // nothing.
        assertEquals(5, SpHelper.getInt("sp_app_update", 0, "sp_app_file"));
        assertTrue(SpHelper.getLong("sp_app_last_update_time", 0, "sp_app_file") >= installed);
        // An update changes the last-update time but leaves the install time as first recorded.
        assertEquals(installed, InstallInfo.getInstallTime());
    }

    @Test
    public void serverAdConfigDrivesMainInsertAndBanner() {
        // Settling first lets the server's ad config arrive before the accessors are read.
        AppHost.settle();
        // server.properties as the five listeners store it.
        assertEquals(3, AppConfig.getMainInsertAdSource());
        assertEquals(30, AppConfig.getMainInsertAdInterval(0));
        assertEquals(2, AppConfig.getVappSplashInsertAdSource());
        assertEquals(10, AppConfig.getVappSplashInsertAdInterval(0));
        assertTrue(AppConfig.isBgScreenOnInsertAdEnabled());
        assertEquals(3, AppConfig.getBgScreenOnInsertAdSource());
        assertEquals(120, AppConfig.getBgScreenOnInsertAdInterval(0));
        assertEquals(1, AppConfig.getBgInsertAvoidNewUserTime());
        assertEquals(10, AppConfig.getNewUserAdAvoidTime());
        assertEquals(3, AppConfig.getFiveStarIntervalDay());
        assertTrue(AppConfig.isMainBannerEnabled() && AppConfig.isMainInsertAdEnabled());
        assertEquals(2, AppConfig.getMainBannerSource());

        // Installed a day ago, no insert yet: Appnext first, nothing cached, so it loads directly;
        // the banner (Admob) goes into the AdView.
        oldUser(TimeUnit.DAYS.toMillis(1));
        int from = statLog().size();
        ActivityController<MainActivity> home = open();
        // A stamped main-insert time within the last minute shows that the insert was shown on
        // this open.
        assertTrue(System.currentTimeMillis() - AppConfig.getMainInsertAdTime() < MINUTE);
        List<Map<String, String>> events = statsSince(from);
        // ex1 of the Appnext loading event carries the placement that was requested.
        assertEquals(AppnextPlacementIds.mainInsertPlacement,
                find(events, "action", "appnext_main_insert_loading", "type", "ad_result").get("ex1"));
        assertNotNull(find(events, "action", "admob_banner_show"));
        // Each step destroys its activity so the next open starts a fresh home screen.
        home.pause().stop().destroy();

        // 29 minutes after the last insert it is not due (interval 30).
        long last = System.currentTimeMillis() - 29 * MINUTE;
        // 29 minutes is under the 30-minute interval, so the stamp must stay exactly as set.
        AppConfig.setMainInsertAdTime(last);
        open().pause().stop().destroy();
        assertEquals(last, AppConfig.getMainInsertAdTime());

        // 31 minutes after it is; an Appnext banner source loads the BannerView instead.
        last = System.currentTimeMillis() - 31 * MINUTE;
        // 31 minutes is past the interval, so this open shows the insert and stamps a newer time.
        AppConfig.setMainInsertAdTime(last);
        AppConfig.setMainBannerSource(3);
        from = statLog().size();
        open().pause().stop().destroy();
        assertTrue(AppConfig.getMainInsertAdTime() > last);
        events = statsSince(from);
        assertNotNull(find(events, "action", "appnext_banner_loading"));
        assertNull(find(events, "action", "admob_banner_loading"));

        // Installed 9 minutes ago: inside the 10-minute new-user cooldown, no insert, no banner.
        SpHelper.putLong("sp_app_install_time", System.currentTimeMillis() - 9 * MINUTE, "sp_app_file");
        // Zeroing the stamp makes any shown insert visible as a nonzero value.
        AppConfig.setMainInsertAdTime(0);
        from = statLog().size();
        open();
        assertEquals(0, AppConfig.getMainInsertAdTime());
        assertNull(find(statsSince(from), "action", "appnext_banner_loading"));
    }

    @Test
    public void launchedCloneResumeBringsSplashInsertAndClosesHome() {
        // The app is put on the device and then installed as a clone, so the home grid can list
        // it.
        AppHost.deviceApps("com.example.chat", "Chat");
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk", 0);
        // Clearing the singleton's instance field makes AppListManager rebuild its list with the
        // new clone.
        AppHost.clear(AppListManager.class, "instance");
        oldUser(TimeUnit.DAYS.toMillis(1));
        ActivityController<MainActivity> home = open();
        // A resume of a clone not launched from here brings nothing.
        Intent resumed = new Intent(MainActivity.DUAL_APP_ONRESUME_ACTION).putExtra("pkg_name", "com.example.chat");
        AppHost.context().sendBroadcast(resumed);
        AppHost.settle();
        // The resume broadcast was for a clone not launched from this screen, so home stays open.
        assertFalse(home.get().isFinishing());
        tapClone(home.get(), "Chat");
        // Launching the clone from the grid and its resume bring the splash insert, stamp its time
        // and finish home.
        assertTrue(home.get().isFinishing());
        long shown = AppConfig.getVappSplashInsertAdTime();
        assertTrue(System.currentTimeMillis() - shown < MINUTE);
        home.pause().stop().destroy();

        // Launched again within the 10-minute splash interval: the home screen stays.
        MainActivity again = open().get();
        tapClone(again, "Chat");
        assertFalse(again.isFinishing());
        // No launch is pending on the second home screen, because the splash insert was not due.
        assertNull(again.launchingPackage);
        assertEquals(shown, AppConfig.getVappSplashInsertAdTime());
    }

    @Test
    public void screenOnShowsPrefetchedBgInsertAndClosesHome() {
        // Past the one-day new-user wait of the background insert.
        oldUser(TimeUnit.DAYS.toMillis(2));
        Application app = (Application) AppHost.context();
        // Two days since install is past the one-day wait, and no background insert has been
        // stamped yet.
        MainActivity home = open().get();
        // Nothing prefetched yet: screen on shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle();
        assertFalse(home.isFinishing());

        int from = statLog().size();
        // Screen off starts the prefetch, so the next screen on has an ad to show.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle();
        assertTrue(home.isFinishing());
        assertTrue(System.currentTimeMillis() - AppConfig.getBgScreenOnInsertAdTime() < MINUTE);
        assertEquals(AppnextPlacementIds.bgScreenPlacement,
                find(statsSince(from), "action", "appnext_main_insert_show").get("ex1"));
        List<String> actions = new ArrayList<>();
        // The shadow keeps every broadcast sent through the application, including the one home
        // sends when the insert shows.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains(MainActivity.BG_SCREEN_ON_INSERT_ACTION));
    }

    @Test
    public void sourceSelectionAndNetworkFallback() throws Exception {
        AppHost.settle();
        AdManager ads = AdManager.getInstance();
        Context context = AppHost.context();
        // Banner: 3 is Appnext, 2 and anything else Admob.
        AppConfig.setMainBannerSource(3);
        // Source 3 selects the Appnext banner; 0, like any value other than 3, falls back to Admob
        // as source 2.
        assertEquals(3, ads.getBannerAd().getSource());
        AppConfig.setMainBannerSource(0);
        assertEquals(2, ads.getBannerAd().getSource());

        // The ad stand-ins always load, so a fallback only starts from the error callbacks the
        // app gives the networks. A failed Appnext preload meant to show moves to the Admob unit
        // of its scene; the main insert with Appnext preferred and none cached then shows it.
        int from = statLog().size();
        // The callback is built with the ad, true for "meant to show" and the context, in the
        // order of its only constructor.
        OnAdError appnextError = (OnAdError) make("PreloadErrorCallback", new AppnextAd(AdConfig.AdType.INSERT,
                AppnextPlacementIds.mainInsertPlacement, SceneIds.mainInsertScene), true, context);
        appnextError.adError("no fill");
        AppHost.settle();
        AppConfig.setMainInsertAdSource(3);
        // With Appnext preferred and nothing cached for it, the show uses the Admob unit that the
        // fallback loaded.
        ads.showMainInsert(context);
        List<Map<String, String>> events = statsSince(from);
        assertEquals(AdmobUnitIds.mainInsertUnit, find(events, "action", "admob_main_insert_done").get("ex1"));
        assertEquals(AdmobUnitIds.mainInsertUnit, find(events, "action", "admob_main_insert_show").get("ex1"));
        // No new Appnext load was started for the main insert during the show.
        assertNull(find(events, "action", "appnext_main_insert_loading", "type", "ad_result"));

        // A failed Admob preload moves to Appnext only when it was meant to show (a fallback's own
        // request is not).
        AdmobAd splash = new AdmobAd(AdConfig.AdType.INSERT, AdmobUnitIds.vappSplashUnit, SceneIds.vappSplashInsertScene);
        from = statLog().size();
        // false marks a fallback's own request, so its failure must not start an Appnext load.
        admobFailure(splash, false);
        assertNull(find(statsSince(from), "action", "appnext_main_insert_loading"));
        admobFailure(splash, true);
        // The window still starts before the first failure, but that one added no loading event,
        // so this match comes from the second call.
        assertEquals(AppnextPlacementIds.vappSplashPlacement,
                find(statsSince(from), "action", "appnext_main_insert_loading").get("ex1"));
    }

    @Test
    public void cooldownAndIntervalArithmetic() throws Exception {
        AppHost.settle();
        // A single now keeps every offset below exact, even if the clock moves between steps.
        long now = System.currentTimeMillis();
        // New-user cooldown: 10 minutes.
        SpHelper.putLong("sp_app_install_time", now - 9 * MINUTE, "sp_app_file");
        // 9 minutes since install is inside the 10-minute cooldown; 11 minutes is past it.
        assertTrue(AdManager.isInCooldown());
        SpHelper.putLong("sp_app_install_time", now - 11 * MINUTE, "sp_app_file");
        assertFalse(AdManager.isInCooldown());

        // Background insert: 1 day after install, then every 120 minutes, while enabled.
        SpHelper.putLong("sp_app_install_time", now - 20 * 60 * MINUTE, "sp_app_file");
        AppConfig.setBgScreenOnInsertAdTime(now - 121 * MINUTE);
        assertFalse(AdManager.isInterstitialDue());
        SpHelper.putLong("sp_app_install_time", now - 25 * 60 * MINUTE, "sp_app_file");
        assertTrue(AdManager.isInterstitialDue());
        // With install at 25 hours, 90 minutes since the last insert is under 120, so it is not
        // due.
        AppConfig.setBgScreenOnInsertAdTime(now - 90 * MINUTE);
        assertFalse(AdManager.isInterstitialDue());
        AppConfig.setBgScreenOnInsertAdTime(now - 121 * MINUTE);
        AppConfig.setBgScreenOnInsertAdEnabled(false);
        assertFalse(AdManager.isInterstitialDue());
        // Re-enabling makes the prefetch steps below depend only on times.
        AppConfig.setBgScreenOnInsertAdEnabled(true);

        // The screen-off prefetch starts 60 minutes before the insert is due.
        Map<?, ?> cache = (Map<?, ?>) field(AdManager.getInstance(), "adCache");
        // 50 minutes since the last insert leaves 70 minutes until it is due at 120, more than the
        // 60-minute lead, so nothing is fetched.
        AppConfig.setBgScreenOnInsertAdTime(now - 50 * MINUTE);
        AdManager.getInstance().prefetchInsertBeforeDue(AppHost.context());
        assertFalse(cache.containsKey(AppnextPlacementIds.bgScreenPlacement));
        // 70 minutes since the last insert leaves 50 until due, inside the 60-minute lead, so the
        // background placement is fetched.
        AppConfig.setBgScreenOnInsertAdTime(now - 70 * MINUTE);
        AdManager.getInstance().prefetchInsertBeforeDue(AppHost.context());
        assertTrue(cache.containsKey(AppnextPlacementIds.bgScreenPlacement));
    }

    @Test
    public void recommendationsReachGridMinusDeleted() {
        HashMap<String, String> deleted = new HashMap<>();
        deleted.put("com.facebook.katana", "com.facebook.katana");
        // Each deleted recommendation is saved as a map from package to itself.
        AppConfig.saveDeletedRecommendApps(deleted);
        AppHost.deviceApps("com.whatsapp", "WhatsApp", "com.facebook.katana", "Facebook",
                "com.facebook.orca", "Messenger", "com.example.notes", "Notes");
        AppListManager.getInstance().fetchRecommendations();
        AppHost.settle();
        List<String> labels = new ArrayList<>();
        // Folder entries are skipped; every other entry must be a recommendation that is not yet
        // installed.
        for (Object item : AppListManager.getInstance().getApps()) {
            AppInfo app = (AppInfo) item;
            if (!app.isFolder) {
                assertTrue(app.isRecommended && !app.isInstalled);
                labels.add(app.label);
            }
        }
        // The deleted package is left out and Notes is not among the recommendations, leaving the
        // other two in this order.
        assertEquals(Arrays.asList("WhatsApp", "Messenger"), labels);

        // The first-open guide and today's update prompt are marked as seen, so the home screen
        // opens straight onto the grid.
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        GridView grid = (GridView) open().get().viewPager.getChildAt(0);
        assertEquals("WhatsApp", ((AppInfo) grid.getAdapter().getItem(0)).label);
        // The grid holds the two recommendations and one other entry.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void appOpenReachesStatServerWithFields() {
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        int from = statLog().size();
        open();
        Map<String, String> event = find(statsSince(from), "action", "app_open");
        assertEquals("app_env", event.get("type"));
        // The reported version matches the value stored in sp_app_update at install.
        assertEquals("5", event.get("appver"));
        assertEquals("multspace", event.get("channel"));
        assertEquals("apse", event.get("area"));
        assertEquals("35", event.get("sdk_int"));
        assertEquals(UidProvider.getUid(), event.get("mid"));
        // A field without a value would still be a key, so a missing key means the event has no
        // ex1 field at all.
        assertFalse(event.containsKey("ex1"));
        // As with the install report, a delivered event leaves its cache flag set to true.
        assertTrue(SpHelper.getBoolean("sp_cache_report_prefix_app_open", false));
    }

    @Test
    public void failingServerKeepsEventPendingWithBackoff() throws IOException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        AppHost.settle();
        // One second of main-looper time runs tasks still posted by earlier steps before the stats
        // are drained.
        main.idleFor(Duration.ofSeconds(1));
        drainStats();
        // A heartbeat timer left by an earlier test's service must not send in between.
        SpHelper.putLong("sp_report_daily_notify_succ_timestamp", System.currentTimeMillis());
        String action = "backoff_" + System.nanoTime();
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed when the try block ends, so the URL points at a port with
            // nothing listening and each send fails.
            System.setProperty("dualaccount.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        StatManager.getInstance().sendNormal("test", action, false);
        drainStats();
        // The retry after 5 minutes fails too; the next comes 10 minutes after that.
        main.idleFor(Duration.ofMinutes(5));
        drainStats();
        System.setProperty("dualaccount.server", AppHost.server().baseUrl());
        // The first send fails at t0 and the retry at t0 + 5 min fails too; at t0 + 14:59 the next
        // retry, due at t0 + 15 min, has not run.
        main.idleFor(Duration.ofMinutes(10).minusSeconds(1));
        drainStats();
        assertNull(find(statsSince(0), "action", action));
        // Two more seconds pass t0 + 15 min, and that retry reaches the restored server.
        main.idleFor(Duration.ofSeconds(2));
        drainStats();
        assertNotNull(find(statsSince(0), "action", action));
    }

    @Test
    public void serviceStartResendsCachedReportsAndSendsDailyHeartbeat() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String failedDay = TimeUtils.format(yesterday.getTime());
        // Yesterday's heartbeat and an update report failed earlier.
        SpHelper.putLong("sp_report_daily_notify_failed_timestamp", TimeUtils.parse(failedDay, "yyyy-MM-dd").getTime());
        // A false cache flag marks the update report as not delivered, so the service start
        // resends it.
        SpHelper.putBoolean("sp_cache_report_prefix_app_update", false);
        int from = statLog().size();
        Robolectric.buildService(SuperBoostService.class).create();
        List<Map<String, String>> events = statsSince(from);
        assertNotNull(find(events, "type", "service_alive", "action", "service", "ex1", failedDay));
        assertNotNull(find(events, "type", "app_env", "action", "app_update"));
        assertTrue(SpHelper.getBoolean("sp_cache_report_prefix_app_update", false));
        // The failed timestamp is cleared to 0 once the resend succeeds.
        assertEquals(0, SpHelper.getLong("sp_report_daily_notify_failed_timestamp"));

        // The heartbeat timer (first run after 5 s) reports today once the last success is older.
        String today = TimeUtils.format(new Date());
        // The timer runs on real time, so the loop polls the log every 200 ms, draining stats on
        // each pass, for at most 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (find(statsSince(from), "type", "service_alive", "ex1", today) == null) {
            assertTrue("no heartbeat", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
        // Success is stored as the start of today, not the moment of sending.
        assertEquals(TimeUtils.parse(today, "yyyy-MM-dd").getTime(),
                SpHelper.getLong("sp_report_daily_notify_succ_timestamp"));
    }

    @Test
    public void heartbeatDayChange() throws Exception {
        // isDayChanged is private and static, so it is called by reflection with a null receiver.
        Method changed = ReportScheduler.class.getDeclaredMethod("isDayChanged");
        changed.setAccessible(true);
        assertTrue((Boolean) changed.invoke(null));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 1);
        // 00:00:01 today is the same day, so no change.
        SpHelper.putLong("sp_report_daily_notify_succ_timestamp", day.getTimeInMillis());
        assertFalse((Boolean) changed.invoke(null));
        // Two seconds earlier is 23:59:59 yesterday, so the check compares calendar days, not a
        // 24-hour span.
        day.add(Calendar.SECOND, -2);
        SpHelper.putLong("sp_report_daily_notify_succ_timestamp", day.getTimeInMillis());
        assertTrue((Boolean) changed.invoke(null));
    }

    private static ActivityController<MainActivity> open() {
        // setup takes the activity through create, start and resume, and settling then runs what
        // it posted.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        return home;
    }

    /** A returning user: installed the given time ago, agreement and today's update prompt seen. */
    private static void oldUser(long installedAgo) {
        SpHelper.putLong("sp_app_install_time", System.currentTimeMillis() - installedAgo, "sp_app_file");
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
    }

    private static void tapClone(MainActivity home, String label) {
        GridView grid = (GridView) home.viewPager.getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((AppInfo) grid.getAdapter().getItem(i)).label)) {
                // A view built by the adapter is clicked at position i, with i also as the item
                // id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                AppHost.settle();
                return;
            }
        }
        // A label that is not on the first grid page fails the test here.
        throw new AssertionError(label + " not on the grid");
    }

    private static void admobFailure(AdmobAd ad, boolean fallbackOnError) throws Exception {
        Context context = AppHost.context();
        ((com.google.android.gms.ads.a_2) make("InterstitialPreloadListener", ad,
                new com.google.android.gms.ads.f(context), fallbackOnError, context)).a(3);
        AppHost.settle();
    }

    /** Builds one of the ad package's own callbacks, which are package-private. */
    private static Object make(String name, Object... args) throws Exception {
        // Only the first declared constructor is used, so the arguments must match it in count,
        // type and order.
        for (Constructor<?> constructor : Class.forName("multiple_account.dual.account.ad." + name).getDeclaredConstructors()) {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        }
        // Reached only when the class declares no constructor.
        throw new AssertionError(name);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Waits until StatManager's sender has sent what it holds (its executor runs one task at a
     * time); an event queued while it was busy goes out with the follow-up run 5 ms later.
     */
    private static void drainStats() {
        try {
            StatManager stats = StatManager.getInstance();
            // Each round submits an empty task and waits for it; with one task at a time, this
            // returns only after any send already running.
            for (int i = 0; i < 2; i++) {
                ((ExecutorService) field(stats, "executor")).submit(() -> { }).get(20, TimeUnit.SECONDS);
                // An empty pending list means everything queued has been sent.
                if (((List<?>) field(stats, "pending")).isEmpty()) {
                    return;
                }
                // Ten milliseconds of main-looper time let the follow-up run, posted 5 ms ahead,
                // pick up what was queued during the last send.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            // A timeout, an interrupt or a reflection failure all fail the test.
            throw new AssertionError(e);
        }
    }

    private static List<String> statLog() {
        // The path is relative to the working directory the tests run in.
        File log = new File("target/test-server/stat.log");
        try {
            // Before the server writes anything the log reads as empty, so a mark taken then is 0.
            return log.exists() ? Files.readAllLines(log.toPath()) : Collections.emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stat server's events from line {@code from} on, once the app's queued events are sent. */
    private static List<Map<String, String>> statsSince(int from) {
        AppHost.settle();
        drainStats();
        List<String> lines = statLog();
        List<Map<String, String>> events = new ArrayList<>();
        // Clamping from to the size gives an empty window, not an exception, when the log is
        // shorter than the mark.
        for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
            Map<String, String> event = new HashMap<>();
            for (String pair : line.split("\t")) {
                // Splitting with limit 2 keeps an '=' inside a value, so "ex1=a=b" gives ex1 →
                // "a=b", while a bare "x" gives x → "".
                String[] parts = pair.split("=", 2);
                event.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            events.add(event);
        }
        return events;
    }

    /** The first event with all the given name/value pairs, or null. */
    private static Map<String, String> find(List<Map<String, String>> events, String... pairs) {
        outer:
        for (Map<String, String> event : events) {
            // Pairs go name then value, so an odd count fails with ArrayIndexOutOfBoundsException;
            // find(events, "action", "x", "type", "y") needs both to match.
            for (int i = 0; i < pairs.length; i += 2) {
                // A missing field reads as null, which never equals a given value, so that event
                // is skipped.
                if (!pairs[i + 1].equals(event.get(pairs[i]))) {
                    continue outer;
                }
            }
            return event;
        }
        return null;
    }
}
