/*
 * Receives the result of an AdmobAd preload request: on a() it stores the interstitial as the
 * owner's fresh cache, and on a(int) it may retry the same scene on Appnext once.
 */
package multiple_account.dual.account.ad;

import android.content.Context;

import multiple_account.dual.account.util.stat.StatManager;

final class InterstitialPreloadListener extends com.google.android.gms.ads.a_2 {
    final AdmobAd owner;
    final com.google.android.gms.ads.f interstitial;
    final boolean fallbackOnError;
    final Context ctx;

    InterstitialPreloadListener(AdmobAd owner, com.google.android.gms.ads.f interstitial, boolean fallbackOnError, Context ctx) {
        this.owner = owner;
        this.interstitial = interstitial;
        this.fallbackOnError = fallbackOnError;
        this.ctx = ctx;
    }

    @Override
    public final void a() {
        // A new PreloadedInterstitial stamps the current time, which starts the 30-minute
        // freshness window; clearing loading lets preloadInsert run again later.
        owner.preloaded = new AdmobAd.PreloadedInterstitial(interstitial);
        owner.loading = false;

        StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "admob_main_insert_done", owner.unitId);
    }

    @Override
    public final void b() {
    }

    @Override
    public final void d() {

        StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_click", owner.unitId);

    }

    @Override
    public final void c() {
    }

    @Override
    public final void a(int errorCode) {
        // Cleared on failure as well; otherwise preloadInsert would refuse every later request for
        // this unit.
        owner.loading = false;

        StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "admob_main_insert_failed", String.valueOf(errorCode));

        // Only requests made with fallbackOnError fall back. The Appnext request passes false,
        // so it does not fall back further.
        if (this.fallbackOnError) {
            // fall back to Appnext
            String placementId = AdManager.toAppnextPlacement(owner.sceneId);
            // A scene with no Appnext placement ends the chain here.
            if (placementId != null) {
                // go next
                AdManager.getInstance().preloadAppnextInsert(ctx, placementId, owner.sceneId, false);
            }
        }
    }
}
