/*
 * Receives the outcome of a VirtualManager.launchApp call started by a tap or by a finished
 * install. Both outcomes clear the activity's launching flag. Success hides the tips. Failure
 * stops and hides the spinner but leaves the tips row showing a start-failed message that names
 * the app.
 */
package multiple_account.dual.account;

import android.view.View;

import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.virtual.VirtualManager;

/**
 *
 * 启动结果监听
 *
 */

final class LaunchResultCallback implements VirtualManager.InstallCallback {
    final MainActivity activity;
    final AppInfo app;

    LaunchResultCallback(MainActivity activity, AppInfo app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onSuccess() {
        activity.launching = false;
        activity.hideLaunchTips();
    }

    @Override
    public final void onFailed() {
        if (activity.circleIcon != null) {
            activity.circleIcon.clearAnimation();
            activity.circleIcon.setVisibility(View.GONE);
        }
        activity.launching = false;

        activity.openTipsText.setText(String.format(activity.getString(R.string.app_start_failed), app.label));
    }
}
