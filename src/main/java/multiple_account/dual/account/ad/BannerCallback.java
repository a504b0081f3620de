/*
 * Banner listener for AppnextAd.loadBanner that forwards each event to the SDK base class and
 * reports failures, impressions and clicks to StatManager under "ad_result".
 */
package multiple_account.dual.account.ad;

import com.appnext.banners.BannerListener;
import com.appnext.core.AppnextError;

import multiple_account.dual.account.util.stat.StatManager;

final class BannerCallback extends BannerListener {
    final AppnextAd owner;

    BannerCallback(AppnextAd ad) {
        this.owner = ad;
    }

    @Override
    public final void onError(AppnextError error) {
        super.onError(error);
        // The SDK error message is sent as the event extra, so failures can be grouped by cause.
        StatManager.getInstance().sendNormalWithExtra("ad_result", "appnext_banner_failed", error.getErrorMessage());
    }

    @Override
    public final void onAdLoaded(String adId) {
        // A successful load sends no stat; the "appnext_banner_show" event is sent only on
        // impression.
        super.onAdLoaded(adId);
    }

    @Override
    public final void adImpression() {
        super.adImpression();
        StatManager.getInstance().sendNormal("ad_result", "appnext_banner_show", false);
    }

    @Override
    public final void onAdClicked() {
        super.onAdClicked();
        StatManager.getInstance().sendNormal("ad_result", "appnext_banner_click", false);
    }
}
