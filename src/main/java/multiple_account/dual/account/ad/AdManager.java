/*
 * Chooses, shows and preloads insert and banner ads from two networks, Admob (source 2) and
 * Appnext (source 3), across four scenes. A singleton keeps one BaseAd per id in a cache, so every
 * show or preload for an id reaches the same object and its preloaded state. The show methods try
 * the configured network from cache first, then the other network, and the main and splash inserts
 * end with a call that passes cacheOnly false. Server listeners write enable flags, sources,
 * intervals and new-user times into AppConfig, and the gating and routing methods read those
 * values on each call.
 */
package multiple_account.dual.account.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.appnext.base.Appnext;
import com.google.android.gms.internal.aiu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.MainActivity;
import multiple_account.dual.account.ad.AdConfig.AppnextPlacementIds;
import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.base.InstallInfo;
import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.net.HttpClient;
import multiple_account.dual.account.net.ModuleRequest;
import multiple_account.dual.account.util.ProcessFlags;

import org.json.JSONObject;

/**
 * AD info store here:
 * 1) Insert Ads
 * 2) Banner Ads
 * <p>
 * Support:
 * 1) Config:
 * 1> Enable or Disable ads
 * 2> Interval times of insert ads
 * 3) Admob
 * 1> main insert ads
 * 2> main banner ads
 * 3> vapp splash preload insert ads
 * 4) Appnext insert ads
 * 5) Admob and Appnext exchange
 * <p>
 * Main entrance of ads.
 */
public class AdManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static AdManager instance = null;

    private AdManager() {
        adCache = new ConcurrentHashMap<>();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps an ad id to its BaseAd and is keyed by id alone, so the type, source and scene given
     * when an id is first created stick for every later call with that id.
     */
    private Map adCache;

    /**
     * 初始化
     */
    public static void init(Context ctx) {

        // Other processes skip all of this setup, including the receiver and the preloads.
        if (ProcessFlags.getMainProcess()) {

            // init bg insert ad receiver
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered on the application object for both screen-on and screen-off; the SDK
            // setup and preloadAll that follow run in that order, so preloads start only after
            // both networks are set up.
            SuperBoostApplication.getInstance().registerReceiver(new BgInsertAdReceiver(), filter);

            // init appnext
            Appnext.init(ctx);

            //default init
            aiu.a().a(ctx, AdConfig.AdmobUnitIds.initId);

            // preload ads
            AdManager.getInstance().preloadAll(ctx);
        }
    }

    /**
     * Synchronized so two threads asking for the same id share one BaseAd. Source 3 builds an
     * AppnextAd, while 2 and any other value build an AdmobAd. A cached entry is returned as it
     * is, even if its type or source differs from the arguments.
     */
    private synchronized BaseAd getOrCreateAd(String id, AdConfig.AdType adType, int source,
                                              String sceneId) {
        BaseAd ad = null;
        Object cached = adCache.get(id);
        if (cached != null) {
            ad = (BaseAd) cached;
        }else{
            switch (source) {
                case 2:
                    ad = new AdmobAd(adType, id, sceneId);
                    adCache.put(id, ad);
                    break;
                case 3:
                    ad = new AppnextAd(adType, id, sceneId);
                    adCache.put(id, ad);
                    break;
                default:
                    ad = new AdmobAd(adType, id, sceneId);
                    adCache.put(id, ad);
                    break;
            }
        }
        return ad;
    }

    /**
     * Adds one to AppConfig's main ad show tag; it is called after each main insert attempt,
     * whether or not an ad was shown.
     */
    private static void incrementCounter() {
        AppConfig.setMainAdShowTag(AppConfig.getMainAdShowTag() + 1, Boolean.FALSE);
    }

    /**
     * @return whether the background screen-on insert ad may be shown now
     */
    public static boolean isInterstitialDue() {
        // True only when all three hold: the install is at least BgInsertAvoidNewUserTime days
        // old, the background insert is enabled, and the time since the last background insert
        // reaches its interval in minutes, 120 by default. Example: with an interval of 120, a
        // last show 90 minutes ago gives false and one 130 minutes ago gives true.
        return !(System.currentTimeMillis() - InstallInfo.getInstallTime() < TimeUnit.DAYS.toMillis(AppConfig.getBgInsertAvoidNewUserTime())
                || !AppConfig.isBgScreenOnInsertAdEnabled()
                || System.currentTimeMillis() - AppConfig.getBgScreenOnInsertAdTime() <
                TimeUnit.MINUTES.toMillis(AppConfig.getBgScreenOnInsertAdInterval(AdConfig.defaultBgInsertInterval)));
    }

    /**
     * @return whether the app is still within the new user ad-free time
     */
    public static boolean isInCooldown() {
        // Unlike the background check, this new-user window counts NewUserAdAvoidTime in minutes;
        // with 60, an install 30 minutes old is still in cooldown and one 61 minutes old is not.
        return System.currentTimeMillis() - InstallInfo.getInstallTime() < TimeUnit
                .MINUTES.toMillis(AppConfig.getNewUserAdAvoidTime());
    }

    public final BaseAd getBannerAd() {
        BaseAd ad = null;
        // Source 3 picks the Appnext banner placement, while 2 and any other value pick the Admob
        // banner unit; either way the cached BaseAd for that id comes back rather than a new one.
        int source = AppConfig.getMainBannerSource();
        switch (source) {
            case 2:
                ad = getOrCreateAd(AdConfig.AdmobUnitIds.mainBannerUnit, AdConfig.AdType.BANNER, 2,
                        AdConfig.SceneIds.mainBannerScene);
                break;
            case 3:
                ad = getOrCreateAd(AdConfig.AppnextPlacementIds.bannerPlacement, AdConfig.AdType.BANNER, 3,
                        AdConfig.SceneIds.mainBannerScene);
                break;
            default:
                ad = getOrCreateAd(AdConfig.AdmobUnitIds.mainBannerUnit, AdConfig.AdType.BANNER, 2,
                        AdConfig.SceneIds.mainBannerScene);
                break;
        }

        return ad;
    }

    public final void showMainInsert(Context ctx) {

        // Checks no enabled flag or interval here. Any source other than 3 tries Admob first. The
        // first two attempts pass cacheOnly true and succeed only from a fresh preload, and the
        // third retries the first network with cacheOnly false, which for Admob starts a direct
        // load.
        int source = AppConfig.getMainInsertAdSource();
        switch (source) {
            default:
                // Use Admob
                if (!getOrCreateAd(AdConfig.AdmobUnitIds.mainInsertUnit, AdConfig.AdType.INSERT, 2,
                        AdConfig.SceneIds.mainInsertScene).showInsert(ctx, true)) {
                    if (!getOrCreateAd(AdConfig.AppnextPlacementIds.mainInsertPlacement, AdConfig.AdType.INSERT, 3,
                            AdConfig.SceneIds.mainInsertScene).showInsert(ctx, true)) {
                        getOrCreateAd(AdConfig.AdmobUnitIds.mainInsertUnit, AdConfig.AdType.INSERT, 2,
                                AdConfig.SceneIds.mainInsertScene).showInsert(ctx, false);
                    }
                }
                // Counted even when every attempt returned false.
                incrementCounter();
                break;

            // Mirror of the default branch, with Appnext first and last and Admob in the middle.
            case 3:
                // Use Appnext
                if (!getOrCreateAd(AdConfig.AppnextPlacementIds.mainInsertPlacement, AdConfig.AdType.INSERT, 3,
                        AdConfig.SceneIds.mainInsertScene).showInsert(ctx, true)) {
                    if (!getOrCreateAd(AdConfig.AdmobUnitIds.mainInsertUnit, AdConfig.AdType.INSERT, 2,
                            AdConfig.SceneIds.mainInsertScene).showInsert(ctx, true)) {
                        getOrCreateAd(AppnextPlacementIds.mainInsertPlacement, AdConfig.AdType.INSERT, 3,
                                AdConfig.SceneIds.mainInsertScene).showInsert(ctx, false);
                    }
                }
                incrementCounter();
                break;
        }
    }

    /**
     * Insert ad of the vapp splash page
     */
    public final void showVappSplashInsert(Context ctx) {

        // Runs the same three-step cascade as showMainInsert on the splash unit and placement, but
        // does not bump the show counter.
        int source = AppConfig.getVappSplashInsertAdSource();

        switch (source) {
            default:
                // Use Admob
                if (!getOrCreateAd(AdConfig.AdmobUnitIds.vappSplashUnit, AdConfig.AdType.INSERT, 2,
                        AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, true)) {
                    if (!getOrCreateAd(AppnextPlacementIds.vappSplashPlacement, AdConfig.AdType.INSERT, 3,
                            AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, true)) {
                        getOrCreateAd(AdConfig.AdmobUnitIds.vappSplashUnit, AdConfig.AdType.INSERT, 2,
                                AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, false);
                    }
                }
                break;

            case 3:
                // Use Appnext
                if (!getOrCreateAd(AdConfig.AppnextPlacementIds.vappSplashPlacement, AdConfig.AdType.INSERT, 3,
                        AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, true)) {
                    if (!getOrCreateAd(AdConfig.AdmobUnitIds.vappSplashUnit, AdConfig.AdType.INSERT, 2,
                            AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, true)) {
                        getOrCreateAd(AppnextPlacementIds.vappSplashPlacement, AdConfig.AdType.INSERT, 3,
                                AdConfig.SceneIds.vappSplashInsertScene).showInsert(ctx, false);
                    }
                }
                break;
        }
    }

    public final void showInsertAndBroadcast(Context ctx) {
        boolean supplySuccess = false;

        // The background screen-on variant tries the configured network from cache, then the other
        // network from cache, with no direct-load step. Source 3 starts with Appnext and any other
        // value starts with Admob.
        int source = AppConfig.getBgScreenOnInsertAdSource();
        switch (source) {
            default:
                // Use Admob
                if (!getOrCreateAd(AdConfig.AdmobUnitIds.bgScreenUnit, AdConfig.AdType.INSERT, 2,
                        AdConfig.SceneIds.bgScreenInsertScene).showInsert(ctx, true)) {
                    supplySuccess = getOrCreateAd(AppnextPlacementIds.bgScreenPlacement, AdConfig.AdType.INSERT, 3,
                            AdConfig.SceneIds.bgScreenInsertScene).showInsert(ctx, true);
                } else {
                    supplySuccess = true;
                }
                break;

            case 3:
                // Use Appnext
                if (!getOrCreateAd(AppnextPlacementIds.bgScreenPlacement, AdConfig.AdType.INSERT, 3,
                        AdConfig.SceneIds.bgScreenInsertScene).showInsert(ctx, true)) {
                    supplySuccess = getOrCreateAd(AdConfig.AdmobUnitIds.bgScreenUnit, AdConfig.AdType.INSERT, 2,
                            AdConfig.SceneIds.bgScreenInsertScene).showInsert(ctx, true);
                } else {
                    supplySuccess = true;
                }
                break;
        }
        // The broadcast goes out only when one network reported success; for Admob that means a
        // show was scheduled from a fresh preload, not that the ad was seen.
        if (supplySuccess) {
            Intent intent = new Intent(MainActivity.BG_SCREEN_ON_INSERT_ACTION);
            SuperBoostApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Stores the current time as the last main insert time; AdmobAd calls this when it serves the
     * main unit.
     */
    public static void recordMainInsertTime() {
        AppConfig.setMainInsertAdTime(System.currentTimeMillis());
    }

    public static void recordVappInsertTime() {
        AppConfig.setVappSplashInsertAdTime(System.currentTimeMillis());
    }

    /**
     * Read back by isInterstitialDue and prefetchInsertBeforeDue to space background inserts.
     */
    public static void recordBgInsertTime() {
        AppConfig.setBgScreenOnInsertAdTime(System.currentTimeMillis());
    }

    public final void preloadAll(Context ctx) {
        // Nothing preloads during the new-user cooldown. Main and splash inserts preload on their
        // configured network, 3 for Appnext and any other value for Admob, each with
        // fallbackOnError so that a failed Admob preload moves on to Appnext; the background
        // insert is left to prefetchInsertBeforeDue.
        if (!isInCooldown()) {
            if (AppConfig.isMainInsertAdEnabled()) {
                int source = AppConfig.getMainInsertAdSource();
                switch (source) {
                    case 2:
                        preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.mainInsertUnit,
                                AdConfig.SceneIds.mainInsertScene, true);
                        break;
                    case 3:
                        preloadAppnextInsert(ctx, AppnextPlacementIds.mainInsertPlacement,
                                AdConfig.SceneIds.mainInsertScene, true);
                        break;
                    default:
                        preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.mainInsertUnit,
                                AdConfig.SceneIds.mainInsertScene, true);
                        break;
                }
            }

            if (AppConfig.isVappSplashInsertAdEnabled()) {
                int source = AppConfig.getVappSplashInsertAdSource();
                switch (source) {
                    case 2:
                        preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.vappSplashUnit,
                                AdConfig.SceneIds.vappSplashInsertScene, true);
                        break;
                    case 3:
                        preloadAppnextInsert(ctx, AppnextPlacementIds.vappSplashPlacement,
                                AdConfig.SceneIds.vappSplashInsertScene, true);
                        break;
                    default:
                        preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.vappSplashUnit,
                                AdConfig.SceneIds.vappSplashInsertScene, true);
                        break;
                }
            }
        }
    }

    public final void preloadAppnextInsert(Context ctx, String placementId, String sceneId, boolean fallbackOnError) {
        // Reuses the cached BaseAd for the id; source 3 applies only when no entry exists yet.
        getOrCreateAd(placementId, AdConfig.AdType.INSERT, 3, sceneId).preloadInsert(ctx, fallbackOnError);
    }

    public final void preloadAdmobInsert(Context ctx, String unitId, String sceneId, boolean fallbackOnError) {
        // Works like preloadAppnextInsert but with source 2, so a new entry is an AdmobAd.
        getOrCreateAd(unitId, AdConfig.AdType.INSERT, 2, sceneId).preloadInsert(ctx, fallbackOnError);
    }

    /**
     * Applies the same three gates as isInterstitialDue, except that the interval is shortened by
     * 60 minutes so a preload can begin up to an hour before the ad is due. Example: with an
     * interval of 120 and a last show 70 minutes ago, the check passes because 70 is at least 60;
     * an interval of 60 or less leaves no time gate for any non-negative elapsed time.
     */
    public final void prefetchInsertBeforeDue(Context ctx) {
        //  insert ad will in interval
        if (!(System.currentTimeMillis() - InstallInfo.getInstallTime() < TimeUnit.DAYS.toMillis(AppConfig.getBgInsertAvoidNewUserTime())
                || !AppConfig.isBgScreenOnInsertAdEnabled()
                || System.currentTimeMillis() - AppConfig.getBgScreenOnInsertAdTime() <
                TimeUnit.MINUTES.toMillis(AppConfig.getBgScreenOnInsertAdInterval(AdConfig.defaultBgInsertInterval)) -
                        TimeUnit.MINUTES.toMillis(60))) {
            // prefetch right now
            int source = AppConfig.getBgScreenOnInsertAdSource();
            // Preloads with fallbackOnError; 3 goes to Appnext and any other source to Admob.
            // Admob preloadInsert skips when a fresh ad is cached or a load is running, so
            // repeated calls do not stack requests.
            switch (source) {
                case 2:
                    preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.bgScreenUnit,
                            AdConfig.SceneIds.bgScreenInsertScene, true);
                    break;
                case 3:
                    preloadAppnextInsert(ctx, AppnextPlacementIds.bgScreenPlacement,
                            AdConfig.SceneIds.bgScreenInsertScene, true);
                    break;
                default:
                    preloadAdmobInsert(ctx, AdConfig.AdmobUnitIds.bgScreenUnit,
                            AdConfig.SceneIds.bgScreenInsertScene, true);
                    break;
            }
        }
    }

    /**
     * Convert the sceneId to the Appnext placementId.
     */
    public static String toAppnextPlacement(String sceneId) {
        // Returns null for a null scene or for one that matches none of the four scene ids;
        // InterstitialPreloadListener skips its fallback in that case.
        String result = null;
        if (sceneId != null) {
            if (sceneId.equals(AdConfig.SceneIds.mainInsertScene)) {
                result = AppnextPlacementIds.mainInsertPlacement;
            } else if (sceneId.equals(AdConfig.SceneIds.vappSplashInsertScene)) {
                result = AppnextPlacementIds.vappSplashPlacement;
            } else if (sceneId.equals(AdConfig.SceneIds.mainBannerScene)) {
                result = AppnextPlacementIds.bannerPlacement;
            } else if (sceneId.equals(AdConfig.SceneIds.bgScreenInsertScene)) {
                result = AppnextPlacementIds.bgScreenPlacement;
            }
        }
        return result;
    }

    public static String toAdmobUnit(String sceneId) {
        // Admob counterpart of toAppnextPlacement, with the same null rules.
        String result = null;
        if (sceneId != null) {
            if (sceneId.equals(AdConfig.SceneIds.mainInsertScene)) {
                result = AdConfig.AdmobUnitIds.mainInsertUnit;
            } else if (sceneId.equals(AdConfig.SceneIds.vappSplashInsertScene)) {
                result = AdConfig.AdmobUnitIds.vappSplashUnit;
            } else if (sceneId.equals(AdConfig.SceneIds.mainBannerScene)) {
                result = AdConfig.AdmobUnitIds.mainBannerUnit;
            } else if (sceneId.equals(AdConfig.SceneIds.bgScreenInsertScene)) {
                result = AdConfig.AdmobUnitIds.bgScreenUnit;
            }
        }
        return result;
    }

    /**
     * Fetches the ad configs from the server.
     */
    public static void registerConfigListeners() {
        // Starts five separate module fetches, one per listener; each listener writes only its own
        // AppConfig keys, so the order in which the replies arrive does not change what is stored.
        HttpClient.getInstance().fetchModules(new BannerConfigListener());
        HttpClient.getInstance().fetchModules(new ChapingListener());
        HttpClient.getInstance().fetchModules(new KaipingListener());
        HttpClient.getInstance().fetchModules(new GlobalConfigListener());
        HttpClient.getInstance().fetchModules(new HoutaiChapingListener());
    }

    public static final class BannerConfigListener implements ModuleRequest {
        @Override
        public final String getModuleName() {
            return "getGuojiAdBanner";
        }

        @Override
        public final JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public final boolean onResult(boolean success, JSONObject result) {
            // Accepts only a successful, non-null reply whose errno reads 0; because optInt also
            // yields 0 when errno is missing, such a reply is accepted too. A present data object
            // always sets the banner enabled flag, and optBoolean gives false when is_show is
            // missing. The source is written only when the banner is shown: "appnext" gives 3, and
            // anything else, including a missing field, gives 2. Returns true in every case.
            if (success && result != null && result.optInt("errno") == 0) {
                JSONObject bcfg = result.optJSONObject("data");
                if (bcfg != null) {
                    boolean show = bcfg.optBoolean("is_show");
                    AppConfig.setMainBannerEnabled(show);
                    if (show) {
                        String source = bcfg.optString("source");
                        int sourceCode;
                        if (source.equals("appnext")) {
                            sourceCode = 3;
                        } else {
                            sourceCode = 2;
                        }
                        AppConfig.setMainBannerSource(sourceCode);
                    }
                }
            }
            return true;
        }
    }

    public static final class ChapingListener implements ModuleRequest {
        @Override
        public final String getModuleName() {
            return "getGuojiAdChaping";
        }

        @Override
        public final JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public final boolean onResult(boolean success, JSONObject result) {
            // Parses like the banner listener but for the main insert, and also stores
            // show_interval as it comes; a missing interval becomes 0 through optInt. With is_show
            // false, the old source and interval stay.
            if (success && result != null && result.optInt("errno") == 0) {
                JSONObject cpcfg = result.optJSONObject("data");
                if (cpcfg != null) {
                    boolean show = cpcfg.optBoolean("is_show");
                    AppConfig.setMainInsertAdEnabled(show);
                    if (show) {
                        String source = cpcfg.optString("source");
                        int sourceCode;
                        if (source.equals("appnext")) {
                            sourceCode = 3;
                        } else {
                            sourceCode = 2;
                        }
                        AppConfig.setMainInsertAdSource(sourceCode);

                        AppConfig.setMainInsertAdInterval(cpcfg.optInt("show_interval"));
                    }
                }
            }

            return true;
        }
    }

    public static final class KaipingListener implements ModuleRequest {
        @Override
        public final String getModuleName() {
            return "getGuojiAdKaiping";
        }

        @Override
        public final JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public final boolean onResult(boolean success, JSONObject result) {
            // Splash counterpart of ChapingListener, writing the vapp splash enabled flag, source
            // and interval.
            if (success && result != null && result.optInt("errno") == 0) {
                JSONObject kpcfg = result.optJSONObject("data");
                if (kpcfg != null) {
                    boolean show = kpcfg.optBoolean("is_show");
                    AppConfig.setVappSplashInsertAdEnabled(show);
                    if (show) {
                        String source = kpcfg.optString("source");
                        int sourceCode;
                        if (source.equals("appnext")) {
                            sourceCode = 3;
                        } else {
                            sourceCode = 2;
                        }
                        AppConfig.setVappSplashInsertAdSource(sourceCode);

                        AppConfig.setVappSplashInsertAdInterval(kpcfg.optInt("show_interval"));
                    }
                }
            }
            return true;
        }
    }

    public static final class HoutaiChapingListener implements ModuleRequest {

        @Override
        public final String getModuleName() {
            return "getGuojiAdHoutaiChaping";
        }

        @Override
        public final JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public final boolean onResult(boolean success, JSONObject result) {
            // Background screen-on counterpart that also stores new_user_avoid_time, which
            // isInterstitialDue and prefetchInsertBeforeDue read as days. The source, interval and
            // new-user time change only while is_show is true.
            if (success && result != null && result.optInt("errno") == 0) {
                JSONObject bgcfg = result.optJSONObject("data");
                if (bgcfg != null) {
                    boolean show = bgcfg.optBoolean("is_show");
                    AppConfig.setBgScreenOnInsertAdEnabled(show);
                    if (show) {
                        String source = bgcfg.optString("source");
                        int sourceCode;
                        if (source.equals("appnext")) {
                            sourceCode = 3;
                        } else {
                            sourceCode = 2;
                        }
                        AppConfig.setBgScreenOnInsertAdSource(sourceCode);

                        AppConfig.setBgScreenOnInsertAdInterval(bgcfg.optInt("show_interval"));

                        AppConfig.setBgInsertAvoidNewUserTime(bgcfg.optInt("new_user_avoid_time"));
                    }
                }
            }

            return true;
        }
    }

    public static final class GlobalConfigListener implements ModuleRequest {
        @Override
        public final String getModuleName() {
            return "getGuojiAdGlobalConfig";
        }

        @Override
        public final JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public final boolean onResult(boolean success, JSONObject result) {
            // Not gated by any is_show flag: a valid data object always overwrites both values,
            // with 0 for a missing field. new_user_guanggao_pingbi feeds isInCooldown, which
            // counts it in minutes.
            if (success && result != null && result.optInt("errno") == 0) {
                JSONObject awcfg = result.optJSONObject("data");
                if (awcfg != null) {
                    // global config
                    AppConfig.setNewUserAdAvoidTime(awcfg.optInt("new_user_guanggao_pingbi"));
                    AppConfig.setFiveStarIntervalDay(awcfg.optInt("vote_days"));
                }
            }
            return true;
        }
    }
}
