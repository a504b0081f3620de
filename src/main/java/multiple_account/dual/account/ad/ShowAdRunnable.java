/*
 * Delayed task from AppnextAd.showInsert that shows the cached interstitial once, empties the
 * cache and starts the next preload, with fallback enabled.
 */
package multiple_account.dual.account.ad;

import android.content.Context;

final class ShowAdRunnable implements Runnable {
    final Context context;
    final AppnextAd owner;

    ShowAdRunnable(AppnextAd ad, Context context) {
        this.owner = ad;
        this.context = context;
    }

    @Override
    public final void run() {
        owner.cached.interstitial.showAd();
        owner.cached = null;
        owner.preloadInsert(context, true);
    }
}
