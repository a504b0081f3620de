/*
 * Handles taps on a cell of the main launcher grid by choosing one of three paths: the plus cell
 * shows the shared select dialog, an installed clone is launched, and any other app is installed
 * first. The activity's launching flag is the shared state. It is set before an install or launch
 * starts and cleared by LaunchResultCallback, by InstallResultCallback on failure, or in onResume,
 * so taps that arrive meanwhile are ignored. Both start paths hide the two ad banners and show the
 * tips row with a spinning circle.
 */
package multiple_account.dual.account;

import android.view.View;
import android.widget.AdapterView;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.dualspace.custom.AppSelectDialog;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

/**
 * Grid tap handler. The plus item opens the select dialog, installed apps (isInstalled) launch
 * directly, and others are installed first and then launched through InstallResultCallback.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Activity whose views and launch state this listener reads and writes; InstallResultCallback
     * reaches the activity through this field.
     */
    final MainActivity activity;

    AppItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 加号项打开应用选择框;已安装的应用直接启动;否则先安装再启动
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AppInfo app = (AppInfo) parent.getAdapter().getItem(position);
        // The tag is compared by reference with Boolean.TRUE, which matches an autoboxed true; a
        // tag that is absent or false falls through to the app branches.
        if (view.getTag(R.id.plus_sign_tag) == Boolean.TRUE) {
            StatManager.getInstance().sendNormal("main_click", "add_item_click", false);
            // The dialog is built once and kept on the activity; later plus taps reuse it and only
            // refresh its state and contents.
            if (activity.appSelectDialog == null) {
                activity.appSelectDialog = new AppSelectDialog(activity);
                activity.appSelectDialog.setCanceledOnTouchOutside(true);
                activity.appSelectDialog.setCancelable(true);

                activity.appSelectDialog.setOnSelectListener(new AppListSelectListener(activity));
                activity.appSelectDialog.setOnKeyListener(new DialogBackKeyListener(activity));
            }
            // Clears the busy state that AppListSelectListener sets on a previous selection,
            // before the list is refreshed and shown.
            activity.appSelectDialog.setBusy(false);
            activity.appSelectDialog.setApps(AppListManager.getInstance().getSortedApps());
            activity.appSelectDialog.show();
        } else if (app.isInstalled) {
            // A tap is dropped while another launch or install is still in progress.
            if (!activity.launching) {
                activity.launching = true;
                StatManager.getInstance().sendNormal("main_click", "app_item_click", false);
                activity.appnextBanner.setVisibility(View.INVISIBLE);
                activity.adBanner.setVisibility(View.INVISIBLE);
                activity.openTips.setVisibility(View.VISIBLE);
                activity.openTipsText.setText(String.format(activity.getString(R.string.app_start), app.label));
                // The spinner starts only when none is running, so repeated taps do not restart
                // it. A failed launch has hidden it.
                activity.circleIcon.setVisibility(View.VISIBLE);
                if (activity.circleIcon.getAnimation() == null) {
                    activity.circleIcon.startAnimation(MainActivity.createRotateAnimation());
                }
                // Remembered so that the activity's receiver can match this package's resume
                // broadcast.
                activity.launchingPackage = app.packageInfo.packageName;
                AppConfig.markExperienced();
                VirtualManager.getInstance().launchApp(app.packageInfo.packageName, new LaunchResultCallback(activity, app));
            }
        } else if (!activity.launching) {
            activity.launching = true;
            activity.appnextBanner.setVisibility(View.INVISIBLE);
            activity.adBanner.setVisibility(View.INVISIBLE);
            StatManager.getInstance().sendNormal("main_click", "app_item_click", false);
            String text = String.format(activity.getString(R.string.app_installing), app.label);
            activity.openTips.setVisibility(View.VISIBLE);
            activity.openTipsText.setText(text);
            activity.circleIcon.setVisibility(View.VISIBLE);
            if (activity.circleIcon.getAnimation() == null) {
                activity.circleIcon.startAnimation(MainActivity.createRotateAnimation());
            }
            // The callback keeps the tapped view so that the install result can update this same
            // cell.
            VirtualManager.getInstance().installApp(app.getSourceDir(), new InstallResultCallback(this, app, view));
        }
    }
}
