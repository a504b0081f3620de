package multiple_account.dual.account.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AdManager.init for screen on and off. Screen off prefetches the background
 * insert; screen on shows a cached one when it is due and the new-user cooldown is over.
 */
public class BgInsertAdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AdManager.getInstance().prefetchInsertBeforeDue(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if (AdManager.isInterstitialDue() && !AdManager.isInCooldown()) {
                AdManager.getInstance().showInsertAndBroadcast(context);
            }
        }
    }
}
