/*
 * Sync adapter whose syncs transfer no data: each sync the system runs only starts
 * SuperBoostService with a fixed wake reason.
 */
package multiple_account.dual.account.service.alive.accountsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import multiple_account.dual.account.service.SuperBoostService;

/**
 * <p/>
 * 账户同步适配器：系统执行同步时启动 SuperBoostService，进程即重新启动。
 **/
public final class WakeSyncAdapter extends AbstractThreadedSyncAdapter {
    ContentResolver resolver;

    public WakeSyncAdapter(Context context) {
        // The true argument is autoInitialize, which lets the base class mark the account syncable
        // when an initialize request arrives.
        super(context, true);
        resolver = context.getContentResolver();
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Context context = getContext();
        Intent service = new Intent(context, SuperBoostService.class);
        Bundle bundle = new Bundle();
        bundle.putString("wake_msg", "waked_by_syncAdapter");
        bundle.putBoolean("wake_statis", true);
        service.putExtras(bundle);
        context.startService(service);
    }
}
