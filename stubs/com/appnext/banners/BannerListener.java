// Stand-in for the Appnext ad SDK's banner listener: empty callbacks to override.
package com.appnext.banners;

import com.appnext.core.AppnextError;

public class BannerListener {
    public void onError(AppnextError error) {
    }

    public void onAdLoaded(String adId) {
    }

    public void adImpression() {
    }

    public void onAdClicked() {
    }
}
