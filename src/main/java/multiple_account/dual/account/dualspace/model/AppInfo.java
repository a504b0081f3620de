/*
 * Describes one app for the grids: its package info, display label and flags for selection,
 * install, pin, folder and recommendation state. The label is loaded once in the constructor.
 * loadIcon and getSourceDir look up the package manager by package name on each call and return
 * null when the package is not found. AppInfoLite is a serializable record of a package name and
 * two flags.
 */
package multiple_account.dual.account.dualspace.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import multiple_account.dual.account.application.SuperBoostApplication;

public final class AppInfo {
    public String label;
    public boolean selected;
    public boolean isInstalled;
    public PackageInfo packageInfo;
    public boolean isPinned;
    public boolean isFolder;
    public boolean isRecommended;

    /**
     * packageInfo stays null here, so it must be set before loadIcon or getSourceDir is called.
     */
    public AppInfo() {
    }

    public AppInfo(PackageInfo packageInfo, boolean isInstalled) {
        this.packageInfo = packageInfo;
        this.isInstalled = isInstalled;
        isPinned = false;
        isFolder = false;
        isRecommended = false;
        // Resolved once through the application's PackageManager, so it doesn't follow later label
        // changes.
        label = (packageInfo.applicationInfo.loadLabel(SuperBoostApplication.getInstance().getPackageManager()).toString());
    }

    public final Drawable loadIcon() {
        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        Drawable drawable = null;
        try {
            // Looks the package up again instead of using the stored packageInfo, so the icon
            // matches what is installed now; a missing package logs the error and gives null.
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
            drawable = pkgInfo.applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public final String getSourceDir() {
        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        String sourceDir = null;
        try {
            // Uses the same fresh lookup and gives null when the package is not installed.
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
            sourceDir = pkgInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sourceDir;
    }

    public static final class AppInfoLite implements Serializable {
        public String packageName;
        public boolean visible;
        public boolean enabled;

        public AppInfoLite(String packageName, boolean visible, boolean enabled) {
            this.packageName = packageName;
            this.visible = visible;
            this.enabled = enabled;
        }
    }
}
