/*
 * Lazily created singleton that holds the latest update response. checkUpdate hands a request task
 * to a background thread, which writes updateInfo and latestVersion back into this object.
 * needsUpdate reads both, so it returns false until a response has arrived. openAppStore opens
 * this app's store page, trying the Play Store app first and a web page if that fails.
 */
package multiple_account.dual.account.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ludashi.framework.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.application.SuperBoostApplication;

public class UpdateChecker {
    private static volatile UpdateChecker instance = null;
    /**
     * volatile so that text written by the background task is visible to other threads; starts
     * empty.
     */
    volatile String updateInfo = "";
    /**
     * Written by the background task; stays 0 until a response that carries appver arrives.
     */
    int latestVersion;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; updateInfo and latestVersion are filled in later on a background thread.
     */
    public final void checkUpdate() {
        ThreadUtils.runInBackground(new UpdateRequestTask(this));
    }

    public static void openAppStore() {
        Context context = SuperBoostApplication.getInstance();
        String pkgName = SuperBoostApplication.getInstance().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // 尝试指定GP打开
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // GP启动失败，使用默认打开方式
            intent.setPackage(null);
            // Clearing the package lets any handler for the web URL open it; if there is none,
            // startActivity throws ActivityNotFoundException to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
            context.startActivity(intent);
        }
    }

    public final boolean needsUpdate() {
        // Both need a successful update response; latestVersion stays 0 until one arrives.
        if (!TextUtils.isEmpty(updateInfo) && latestVersion > 5) {
            long lastPopTime = AppConfig.getUpdatePopTime();
            // Allows the prompt at most once a day; for example, a prompt shown at 10:00 yesterday
            // allows the next one from 10:00 today.
            if (System.currentTimeMillis() - lastPopTime >= TimeUnit.DAYS.toMillis(1)) {
                return true;
            }
        }
        return false;
    }

    public final String getUpdateInfo() {
        return updateInfo;
    }
}
