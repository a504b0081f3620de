/*
 * Connects the drag gestures of the launcher grid to the activity and the app list. Starting a
 * drag hides the status bar and slides the delete/shortcut bar in, and ending one slides it out
 * and refreshes the pages. Entering a zone tints its icon, and the clear methods restore white.
 * Every drop, swap and fixed-item query gets a position within the current page, which becomes a
 * list index as current page times page size plus that position. A delete drop removes the clone's
 * shortcut and uninstalls it, and a shortcut drop either creates a shortcut or installs the app
 * first.
 */
package multiple_account.dual.account;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.DisplayUtils;

import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.ui.DragGridView;
import multiple_account.dual.account.util.stat.StatManager;
import multiple_account.dual.account.virtual.VirtualManager;

/**
 *
 * DragGridView 监听事件
 *
 */

final class DragGridListener implements DragGridView.DragListener {

    final MainActivity activity;

    DragGridListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDragStart() {
        activity.frameRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Starts 55 dp above its resting place and moves down to it over 400 ms while
        // decelerating; it is not started here but posted with a 200 ms delay.
        TranslateAnimation showAnim = new TranslateAnimation(0, 0, 0 - DisplayUtils.dpToPx(activity, 55), 0);
        showAnim.setDuration(400);
        showAnim.setInterpolator(new DecelerateInterpolator());
        new Handler().postDelayed(new ShowAnimationRunnable(activity, showAnim), 200L);
    }

    @Override
    public final void onDragEnd() {
        activity.frameRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // The reverse movement; fillAfter keeps the bar at the raised position until
        // HideDelViewAnimListener sets it GONE at the end.
        TranslateAnimation hideAnim = new TranslateAnimation(0, 0, 0, 0 - DisplayUtils.dpToPx(activity, 55));
        hideAnim.setDuration(400);
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new HideDelViewAnimListener(activity));
        activity.delView.startAnimation(hideAnim);
        // Rebuilds the pages from the current list so that moves or removals made during the drag
        // are shown.
        activity.onAppsUpdated(AppListManager.getInstance().getApps());
    }

    @Override
    public final void onDeleteZoneEntered() {
        // Both zones share one focus colour, and the clear methods treat white as the untinted
        // state.
        activity.deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Drag_del_focus));
    }

    @Override
    public final void onShortcutZoneEntered() {
        activity.shortcutIcon.setColorFilter(activity.getResources().getColor(R.color.Drag_del_focus));
    }

    @Override
    public final void clearDeleteHighlight() {
        activity.deleteIcon.setColorFilter(Color.WHITE);
    }

    @Override
    public final void clearShortcutHighlight() {
        activity.shortcutIcon.setColorFilter(Color.WHITE);
    }

    @Override
    public final void onDeleteDrop(int positionInPage) {
        // Example: on page 2 with 12 items per page, in-page position 3 maps to list index 2 * 12
        // + 3 = 27.
        int pos = activity.viewPager.getCurrentItem() * activity.pagerAdapter.getPageSize() + positionInPage;
        AppInfo app = AppListManager.getInstance().getApp(pos);
        // When no app sits at that index, the drop does nothing.
        if (app != null) {
            Toast.makeText(activity, String.format(activity.getString(R.string.app_deleted), app.label), Toast.LENGTH_SHORT).show();
            // The shortcut for user 0 is removed before the entry is uninstalled from the list;
            // ShortcutEmitListener supplies the name and icon used for it.
            VirtualCore.get().removeShortcut(0, app.packageInfo.packageName, null, new ShortcutEmitListener(this));
            AppListManager.getInstance().uninstallAt(pos);
        }
    }

    /**
     * A drop on the shortcut zone gives an installed clone a launcher shortcut. Otherwise the app
     * is installed first and AppInstallCallback continues.
     */
    @Override
    public final void onShortcutDrop(int positionInPage) {
        int pos = activity.viewPager.getCurrentItem() * activity.pagerAdapter.getPageSize() + positionInPage;
        AppInfo app = AppListManager.getInstance().getApp(pos);
        if (app != null) {
            // Installation is checked in the virtual engine here, not through app.isInstalled as
            // on the tap path.
            if (VirtualCore.get().isAppInstalled(app.packageInfo.packageName)) {
                VirtualCore.get().createShortcut(0, app.packageInfo.packageName, new ShortcutListener(this));
                Toast.makeText(activity, String.format(activity.getString(R.string.create_short_cut_success), app.label), Toast.LENGTH_SHORT).show();
            } else {
                activity.appnextBanner.setVisibility(View.INVISIBLE);
                activity.adBanner.setVisibility(View.INVISIBLE);
                String text = String.format(activity.getString(R.string.app_installing), app.label);
                activity.openTips.setVisibility(View.VISIBLE);
                activity.openTipsText.setText(text);
                activity.circleIcon.setVisibility(View.VISIBLE);
                if (activity.circleIcon.getAnimation() == null) {
                    activity.circleIcon.startAnimation(MainActivity.createRotateAnimation());
                }
                VirtualManager.getInstance().installApp(app.getSourceDir(), new AppInstallCallback(this, app));
            }
            // The event is sent on both branches, including when only an install has started.
            StatManager.getInstance().sendNormal("create_shortcut", app.packageInfo.packageName, false);
        }
    }

    @Override
    public final void onItemSwapped(int positionInPage1, int positionInPage2) {
        int page = activity.viewPager.getCurrentItem();
        // Both positions are resolved against the page shown now.
        int position1 = activity.pagerAdapter.getPageSize() * page + positionInPage1;
        int position2 = page * activity.pagerAdapter.getPageSize() + positionInPage2;
        AppListManager.getInstance().moveApp(position1, position2);
    }

    @Override
    public final boolean isFixedItem(int positionInPage) {
        // Resolves the in-page position in the same way and asks the list whether that index holds
        // a placeholder.
        return AppListManager.getInstance().isPlaceholder(activity.viewPager.getCurrentItem()
                * activity.pagerAdapter.getPageSize() + positionInPage);
    }
}
