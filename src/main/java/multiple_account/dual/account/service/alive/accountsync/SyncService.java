package multiple_account.dual.account.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <p/>
 * 账号同步服务：用来绑定 WakeSyncAdapter
 **/
public class SyncService extends Service  {
    // Storage for an instance of the sync adapter
    private static WakeSyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object syncLock = new Object();
    @Override
    public void onCreate() {
        // One static adapter is shared by every instance of this service in the process. The lock
        // stops two onCreate calls from each building an adapter.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new WakeSyncAdapter(getApplicationContext());
            }
        }
    }
    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Set by onCreate, which always runs before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

}
