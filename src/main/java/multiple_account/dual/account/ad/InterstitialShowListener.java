/*
 * Listens to a direct, uncached Admob insert load started by AdmobAd.showInsert, and touches
 * neither loading nor preloaded on the owner.
 */
package multiple_account.dual.account.ad;

import multiple_account.dual.account.util.stat.StatManager;

final class InterstitialShowListener extends com.google.android.gms.ads.a_2 {
    final AdmobAd owner;
    final com.google.android.gms.ads.f interstitial;

    InterstitialShowListener(AdmobAd owner, com.google.android.gms.ads.f interstitial) {
        this.owner = owner;
        this.interstitial = interstitial;
    }

    @Override
    public final void a() {
        // a() calls a() on its own interstitial and then logs a show; d() logs a click, and a(int)
        // logs a failure with its code.
        interstitial.a();

        StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_show", owner.unitId);

    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {

        StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_click", owner.unitId);

    }

    @Override
    public final void a(int errorCode) {

        StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_main_insert_failed", String.valueOf(errorCode));
    }
}
