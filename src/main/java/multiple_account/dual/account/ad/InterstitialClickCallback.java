/*
 * Reports a click on a directly loaded interstitial from AppnextAd.showInsert, tagged with the
 * owner's unit id.
 */
package multiple_account.dual.account.ad;

import com.appnext.core.callbacks.OnAdClicked;

import multiple_account.dual.account.util.stat.StatManager;

final class InterstitialClickCallback implements OnAdClicked {
    final AppnextAd owner;

    InterstitialClickCallback(AppnextAd ad) {
        this.owner = ad;
    }

    @Override
    public final void adClicked() {
        StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_main_insert_click", owner.unitId);
    }
}
