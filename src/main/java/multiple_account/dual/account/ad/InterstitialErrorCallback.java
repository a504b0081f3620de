/*
 * Reports a failed direct interstitial load, sending the SDK error text as the extra; nothing
 * retries or falls back here.
 */
package multiple_account.dual.account.ad;

import com.appnext.core.callbacks.OnAdError;

import multiple_account.dual.account.util.stat.StatManager;

final class InterstitialErrorCallback implements OnAdError {
    final AppnextAd owner;

    InterstitialErrorCallback(AppnextAd ad) {
        this.owner = ad;
    }

    @Override
    public final void adError(String error) {
        StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_failed", error);
    }
}
