package multiple_account.dual.account.virtual;

import android.content.Context;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.ThreadUtils;

import multiple_account.dual.account.MainActivity;
import multiple_account.dual.account.application.SuperBoostApplication;

/**
 * The app's entry to the virtual engine: starts it, installs, launches and uninstalls clones.
 */
public final class VirtualManager {
    private static final VirtualManager instance = new VirtualManager();

    private VirtualManager() {
    }

    public static VirtualManager getInstance() {
        return instance;
    }

    public void startVirtualCore(Context context) {
        VirtualCore.get().startup(context);
    }

    /**
     * Per-process setup after startup; the engine needs none beyond startVirtualCore.
     */
    public void initialize() {
    }

    /**
     * Installs off the main thread (flags as in InstallTask) and answers on the main thread.
     */
    public void installApp(String sourceDir, InstallCallback callback) {
        ThreadUtils.runInBackground(() -> {
            boolean success = VirtualCore.get().installPackage(sourceDir, 104).isSuccess;
            ThreadUtils.runOnMainThread(() -> {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /**
     * Starts the clone in a new task. The clone comes to the front at once, so its resume
     * broadcast (DUAL_APP_ONRESUME_ACTION with pkg_name) follows the start.
     */
    public void launchApp(String packageName, InstallCallback callback) {
        Context context = SuperBoostApplication.getAppContext();
        Intent intent = VirtualCore.get().getLaunchIntent(packageName, 0);
        if (intent == null) {
            callback.onFailed();
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed();
            return;
        }
        Intent resumed = new Intent(MainActivity.DUAL_APP_ONRESUME_ACTION);
        resumed.putExtra("pkg_name", packageName);
        context.sendBroadcast(resumed);
        callback.onSuccess();
    }

    public static void uninstallApp(String packageName) {
        VirtualCore.get().uninstallPackage(packageName);
    }

    public interface InstallCallback {
        void onSuccess();

        void onFailed();
    }
}
