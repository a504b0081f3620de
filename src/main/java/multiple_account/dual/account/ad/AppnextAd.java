/*
 * Wraps Appnext banner and interstitial ads for one unit, with adType deciding which of the
 * methods does anything. preloadInsert loads an interstitial in the background, and
 * PreloadLoadedCallback stores it in cached with its load time. showInsert shows a still-valid
 * cached ad through ShowAdRunnable 300 ms later, which clears the cache and starts the next
 * preload. Otherwise showInsert starts a direct load whose callback shows the ad as soon as it
 * arrives. The preloading flag keeps preloads from overlapping; the preload callbacks clear it
 * when a load ends.
 */
package multiple_account.dual.account.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;

import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.util.stat.StatManager;

public final class AppnextAd extends BaseAd {
    /**
     * Set inside the synchronized preloadInsert but cleared by PreloadLoadedCallback and
     * PreloadErrorCallback, outside that lock.
     */
    boolean preloading = false;
    /**
     * Replaced on each successful preload and set to null by ShowAdRunnable right after showing,
     * so one preloaded ad is shown at most once.
     */
    CachedInterstitial cached;

    public AppnextAd(AdConfig.AdType adType, String unitId, String sceneId) {
        super(adType, unitId, sceneId, 3);
    }

    @Override
    public void loadBanner(View view) {
        // The view must be a BannerView; any other view throws ClassCastException in the cast
        // below.
        if (adType == AdConfig.AdType.BANNER) {
            StatManager.getInstance().sendNormal("ad_result", "appnext_banner_loading", false);
            BannerView bannerView = (BannerView) view;
            bannerView.loadAd(new BannerAdRequest());
            bannerView.setBannerListener(new BannerCallback(this));
        }
    }

    @Override
    public boolean showInsert(Context context, boolean cacheOnly) {
        // Returns true when a cached ad is scheduled or a direct load has started, and false for
        // non-INSERT units or when cacheOnly finds no valid cache.
        if (adType == AdConfig.AdType.INSERT) {
            boolean cachedUsed = false;
            if (cached != null && cached.isValid()) {
                new Handler().postDelayed(new ShowAdRunnable(this, context), 300L);
                StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_show", unitId);
                cachedUsed = true;
            } else if (!cacheOnly) {
                // With no usable cache and cacheOnly false, a fallback-enabled preload and the
                // direct load below both start, so the next call can find a cached ad.
                preloadInsert(context, true);
            }
            if (!cachedUsed) {
                if (!cacheOnly) {
                    StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_loading", unitId);
                    Interstitial interstitial = new Interstitial(context, unitId);
                    interstitial.setOnAdLoadedCallback(new InterstitialLoadedCallback(this, interstitial));
                    interstitial.setOnAdClickedCallback(new InterstitialClickCallback(this));
                    interstitial.setOnAdErrorCallback(new InterstitialErrorCallback(this));
                    interstitial.loadAd();
                } else {
                    return false;
                }
            }

            // The show time is recorded even when the ad is only loading; unit ids outside these
            // three placements record nothing.
            if (AdConfig.AppnextPlacementIds.mainInsertPlacement.equals(unitId)) {
                AdManager.recordMainInsertTime();
            } else if (AdConfig.AppnextPlacementIds.vappSplashPlacement.equals(unitId)) {
                AdManager.recordVappInsertTime();
            } else if (AdConfig.AppnextPlacementIds.bgScreenPlacement.equals(unitId)) {
                AdManager.recordBgInsertTime();
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized void preloadInsert(Context context, boolean fallbackOnError) {
        if (adType == AdConfig.AdType.INSERT && !preloading) {
            // A valid cached ad or a preload in flight makes this a no-op, so repeated calls never
            // stack loads.
            if (cached == null || !cached.isValid()) {
                preloading = true;
                StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "appnext_main_insert_loading", unitId);
                Interstitial interstitial = new Interstitial(context, unitId);
                interstitial.setOnAdLoadedCallback(new PreloadLoadedCallback(this, interstitial));
                interstitial.setOnAdClickedCallback(new PreloadClickCallback(this));
                interstitial.setOnAdErrorCallback(new PreloadErrorCallback(this, fallbackOnError, context));
                interstitial.loadAd();
            }
        }
    }

    /**
     * Pairs a loaded interstitial with the wall-clock time of its load.
     */
    static final class CachedInterstitial {
        Interstitial interstitial;
        long loadTime;

        public CachedInterstitial(Interstitial interstitial) {
            this.interstitial = interstitial;
            loadTime = System.currentTimeMillis();
        }

        // A preloaded interstitial stays usable for 60 minutes.
        public final boolean isValid() {
            // Strict comparison: loaded at T, it is still valid at T+59 min and invalid from T+60
            // min.
            return System.currentTimeMillis() - loadTime < TimeUnit.MINUTES.toMillis(60L);
        }
    }
}
