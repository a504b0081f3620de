/*
 * Reports a click on a preloaded interstitial; it sends the same event as
 * InterstitialClickCallback, so clicks from the two paths share one stat.
 */
package multiple_account.dual.account.ad;

import com.appnext.core.callbacks.OnAdClicked;

import multiple_account.dual.account.util.stat.StatManager;

final class PreloadClickCallback implements OnAdClicked {
    final AppnextAd owner;

    PreloadClickCallback(AppnextAd ad) {
        this.owner = ad;
    }

    @Override
    public final void adClicked() {
        StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_click", owner.unitId);
    }
}
