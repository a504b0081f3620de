/*
 * Continues a grid tap after VirtualManager finishes installing the tapped app. On success it
 * marks the app installed, shows the cell's recommend mark, re-sorts the list and starts the
 * launch, whose result LaunchResultCallback handles. On failure it resets the activity so that
 * another tap is accepted.
 */
package multiple_account.dual.account;

import android.view.View;
import android.widget.Toast;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

final class InstallResultCallback implements VirtualManager.InstallCallback {
    final AppItemClickListener parent;
    final AppInfo app;
    final View itemView;

    InstallResultCallback(AppItemClickListener parent, AppInfo app, View itemView) {
        this.parent = parent;
        this.app = app;
        this.itemView = itemView;
    }

    @Override
    public final void onSuccess() {
        StatManager.getInstance().sendNormal("install_vapp", app.packageInfo.packageName, false);
        // hideLaunchTips clears the spinner's animation, so the check below normally starts a new
        // one; the tips row is hidden and then shown again with the start text.
        parent.activity.hideLaunchTips();
        // From now on isInstalled is true, so later taps launch the app directly instead of
        // installing it.
        app.isInstalled = true;
        // Updates the tapped cell in place, using the view held since the tap.
        itemView.findViewById(R.id.iv_recommend).setVisibility(View.VISIBLE);
        AppListManager.getInstance().sortApps();
        parent.activity.openTips.setVisibility(View.VISIBLE);
        parent.activity.openTipsText.setText(String.format(parent.activity.getString(R.string.app_start), app.label));

        if (parent.activity.circleIcon.getAnimation() == null) {
            parent.activity.circleIcon.startAnimation(MainActivity.createRotateAnimation());
        }
        // launching stays true through the launch, and LaunchResultCallback clears it.
        parent.activity.launchingPackage = app.packageInfo.packageName;
        AppConfig.markExperienced();
        VirtualManager.getInstance().launchApp(app.packageInfo.packageName, new LaunchResultCallback(parent.activity, app));
    }

    /**
     * On failure the tips are hidden, launching is cleared to allow another tap, and a toast
     * names the app.
     */
    @Override
    public final void onFailed() {
        parent.activity.hideLaunchTips();
        parent.activity.launching = false;

        Toast.makeText(parent.activity, String.format(parent.activity.getString(R.string.app_install_failed), app.label), Toast.LENGTH_SHORT).show();
    }
}
