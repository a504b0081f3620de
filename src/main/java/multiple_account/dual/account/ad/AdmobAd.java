/*
 * Serves Admob insert and banner ads for one unit id. An insert is either shown from a preloaded
 * interstitial under 30 minutes old or requested directly. preloadInsert refills that cache,
 * guarded by a loading flag that the preload listener clears on success or failure. The listeners,
 * ShowInterstitialTask and this class all share the preloaded and loading fields.
 */
package multiple_account.dual.account.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.util.stat.StatManager;

public final class AdmobAd extends BaseAd {
    /**
     * True from the start of a preload request until its listener reports success or failure;
     * while it is set, preloadInsert starts no second request.
     */
    boolean loading = false;
    //缓存数据
    PreloadedInterstitial preloaded;

    public AdmobAd(AdConfig.AdType adType, String adId, String sceneId) {
        super(adType, adId, sceneId, 2);
    }

    @Override
    public final void loadBanner(View container) {
        // Does nothing for insert objects. The container must be an AdView, because it is cast
        // without a check.
        if (this.adType == AdConfig.AdType.BANNER) {

            StatManager.getInstance().sendNormal("ad_result", "admob_banner_loading", false);

            com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a_2().a();
            ((AdView) container).a(new BannerAdListener(this));
            ((AdView) container).a(adRequest);
        }
    }

    @Override
    public final boolean showInsert(Context ctx, boolean cacheOnly) {
        boolean supplySuccess = false;
        boolean useCache = false;
        if (this.adType == AdConfig.AdType.INSERT) {

            // A fresh preload is shown through a Handler built on the calling thread, which
            // therefore needs a Looper; the show runs 300 ms later.
            if (this.preloaded != null && this.preloaded.isFresh()) {
                useCache = true;
                new Handler().postDelayed(new ShowInterstitialTask(this, ctx), 300);

                StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_show", this.unitId);
            } else {
                // 提前预载
                if (!cacheOnly) {
                    // When no fresh ad is cached and cacheOnly is false, the method both
                    // preloads and loads directly.
                    preloadInsert(ctx, true);
                }
            }
            if (!useCache) {
                // 直接加载
                if (!cacheOnly) {
                    StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_loading", this.unitId);

                    com.google.android.gms.ads.f interstitialad = new com.google.android.gms.ads.f(ctx);
                    interstitialad.a(this.unitId);
                    interstitialad.a(new InterstitialShowListener(this, interstitialad));
                    com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a_2().a();
                    interstitialad.a(adRequest);
                } else {
                    // With cacheOnly and no fresh cache, it returns false without loading so
                    // the caller can try the next network.
                    return supplySuccess;
                }
            }

            //记录时间
            // main ad
            if(AdConfig.AdmobUnitIds.mainInsertUnit.equals(this.unitId)) {
                AdManager.recordMainInsertTime();
            } else if(AdConfig.AdmobUnitIds.vappSplashUnit.equals(this.unitId)) {
                // vapp ad
                AdManager.recordVappInsertTime();
            } else if(AdConfig.AdmobUnitIds.bgScreenUnit.equals(this.unitId)) {
                // bg ad
                AdManager.recordBgInsertTime();
            }
            // True means a show was scheduled or a direct load began, not that an ad was seen. The
            // time above is stored at that same moment, and a unit id matching none of the three
            // Admob units stores no time.
            supplySuccess = true;
        }
        return supplySuccess;
    }

    @Override
    public final synchronized void preloadInsert(Context ctx, boolean fallbackOnError) {
        // Skips banners, a request already in flight and a cache that is still fresh; a cache
        // older than 30 minutes is replaced. Synchronized so two callers cannot both pass the
        // loading check.
        if (this.adType == AdConfig.AdType.INSERT && !this.loading) {
            if (this.preloaded == null || !this.preloaded.isFresh()) {
                // no loading
                this.loading = true;

                StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "admob_main_insert_loading", this.unitId);

                com.google.android.gms.ads.f interstitialad = new com.google.android.gms.ads.f(ctx);
                interstitialad.a(this.unitId);
                interstitialad.a(new InterstitialPreloadListener(this, interstitialad, fallbackOnError, ctx));
                com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a_2().a();
                interstitialad.a(adRequest);
            }
        }
    }

    final static class PreloadedInterstitial {
        com.google.android.gms.ads.f interstitial;
        long loadedAtMillis;

        public PreloadedInterstitial(com.google.android.gms.ads.f interstitial) {
            this.interstitial = interstitial;
            this.loadedAtMillis = System.currentTimeMillis();
        }

        public final boolean isFresh() {
            // Fresh while under 30 minutes old: an ad loaded 29 minutes ago is fresh, and one
            // loaded 30 minutes ago is not.
            return (System.currentTimeMillis() - loadedAtMillis) < TimeUnit.MINUTES.toMillis(30);
        }
    }
}
