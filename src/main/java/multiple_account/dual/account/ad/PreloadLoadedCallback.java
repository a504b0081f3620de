/*
 * Completes a preload: it stores the loaded interstitial in the owner's cache, with a fresh
 * timestamp, and ends the preloading state so showInsert can use the ad.
 */
package multiple_account.dual.account.ad;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdLoaded;

import multiple_account.dual.account.util.stat.StatManager;

final class PreloadLoadedCallback implements OnAdLoaded {
    final Interstitial interstitial;
    final AppnextAd owner;

    PreloadLoadedCallback(AppnextAd ad, Interstitial interstitial) {
        this.owner = ad;
        this.interstitial = interstitial;
    }

    @Override
    public final void adLoaded(String key) {
        // The cache is filled before preloading is cleared, so a preloadInsert call made in
        // between still skips, because the new cached ad is already valid.
        owner.cached = new AppnextAd.CachedInterstitial(interstitial);
        owner.preloading = false;
        StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "appnext_main_insert_done", owner.unitId);
    }
}
