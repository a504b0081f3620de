/*
 * Load callback for the direct path in AppnextAd.showInsert: it shows the interstitial as soon as
 * it loads, then reports the show with the owner's unit id.
 */
package multiple_account.dual.account.ad;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdLoaded;

import multiple_account.dual.account.util.stat.StatManager;

final class InterstitialLoadedCallback implements OnAdLoaded {
    final Interstitial interstitial;
    final AppnextAd owner;

    InterstitialLoadedCallback(AppnextAd ad, Interstitial interstitial) {
        this.owner = ad;
        this.interstitial = interstitial;
    }

    @Override
    public final void adLoaded(String key) {
        // Nothing is cached on this path, so the ad appears whenever the SDK finishes loading, not
        // at a fixed delay.
        interstitial.showAd();
        StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_show", owner.unitId);
    }
}
