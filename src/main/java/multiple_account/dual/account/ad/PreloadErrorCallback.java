/*
 * Error callback for AppnextAd.preloadInsert that ends the preload, reports the failure under
 * "ad_preload_result" and can hand the scene to another preload.
 */
package multiple_account.dual.account.ad;

import android.content.Context;

import com.appnext.core.callbacks.OnAdError;

import multiple_account.dual.account.util.stat.StatManager;

final class PreloadErrorCallback implements OnAdError {
    final boolean fallbackOnError;
    final AppnextAd owner;
    final Context context;

    PreloadErrorCallback(AppnextAd ad, boolean fallbackOnError, Context context) {
        this.owner = ad;
        this.fallbackOnError = fallbackOnError;
        this.context = context;
    }

    @Override
    public final void adError(String error) {
        // Cleared first so a later preloadInsert can retry; if it stayed true, no further preload
        // would ever start.
        owner.preloading = false;
        StatManager.getInstance().sendNormalWithExtra("ad_preload_result", "appnext_main_insert_failed", error);
        if (fallbackOnError) {
            // Fall back to the AdMob unit mapped to this scene.
            String admobId = AdManager.toAdmobUnit(owner.sceneId);
            // A scene with no mapped unit gets no fallback, and the failure ends here.
            if (admobId != null) {
                AdManager.getInstance().preloadAdmobInsert(context, admobId, owner.sceneId, false);
            }
        }
    }
}
