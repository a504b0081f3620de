/*
 * Turns any broadcast it receives into a start of SuperBoostService, recording the broadcast
 * action as the wake reason.
 */
package multiple_account.dual.account.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import multiple_account.dual.account.service.SuperBoostService;
import multiple_account.dual.account.util.pref.SpHelper;

/**
 * <p/>
 * 广播接收器：收到广播后唤醒 SuperBoostService。
 **/
public class DaemonReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SuperBoostService.class);
        Bundle bundle = new Bundle();
        // An action such as "a.b.C" gives "waked_by_receiver_for_a.b.C", while a null action
        // leaves only the prefix.
        bundle.putString("wake_msg", null != intent.getAction() ? "waked_by_receiver_for_" + intent.getAction() : "waked_by_receiver_for_");
        bundle.putBoolean("wake_statis", true);
        service.putExtras(bundle);
        context.startService(service);
        SpHelper.getLong("sp_report_daily_notify_succ_timestamp");
    }
}
