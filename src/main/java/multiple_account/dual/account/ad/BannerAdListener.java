/*
 * Logs Admob banner events to StatManager: a() sends a show, b() a click and a(int) a failure with
 * its error code, while c() and d() do nothing.
 */
package multiple_account.dual.account.ad;

import multiple_account.dual.account.util.stat.StatManager;

final class BannerAdListener extends com.google.android.gms.ads.a_2 {
    final AdmobAd owner;

    BannerAdListener(AdmobAd owner) {
        this.owner = owner;
    }

    @Override
    public final void a() {
        StatManager.getInstance().sendNormal("ad_result", "admob_banner_show", false);

    }

    @Override
    public final void b() {

        StatManager.getInstance().sendNormal("ad_result", "admob_banner_click", false);

    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void a(int errorCode) {

        StatManager.getInstance().sendNormalWithExtra("ad_result", "admob_banner_failed", String.valueOf(errorCode));

    }
}
