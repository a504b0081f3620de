/*
 * Runs after the 300 ms delay in AdmobAd.showInsert and expects owner.preloaded to still be set.
 */
package multiple_account.dual.account.ad;

import android.content.Context;

final class ShowInterstitialTask implements Runnable {
    final AdmobAd owner;
    final Context ctx;

    ShowInterstitialTask(AdmobAd owner, Context ctx) {
        this.owner = owner;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        owner.preloaded.interstitial.a();
        // Cleared before preloadInsert is called, because preloadInsert would otherwise see a
        // fresh cache and skip the refill.
        owner.preloaded = null;

        owner.preloadInsert(ctx, true);
    }
}
