/*
 * Keeps, as one shared singleton, the list of cloned apps shown to the user, the pool of eligible
 * launcher apps, and the server's recommendations. At construction it scans launcher activities
 * into appsByPackage. It then rebuilds apps from the saved file, adding any app installed in the
 * virtual environment that the file missed. updateApps is the step that keeps a folder placeholder
 * as the last entry of apps and notifies the listener on the main thread. Network and install work
 * runs on background threads through the task classes, which post their results back to the main
 * thread to update apps and save state.
 */
package multiple_account.dual.account.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lody.virtual.GmsSupport;
import com.lody.virtual.client.core.VirtualCore;
import com.ludashi.framework.utils.PackageUtils;
import com.ludashi.framework.utils.ThreadUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.dualspace.model.AppInfo;
import multiple_account.dual.account.util.ListDeduper;
import multiple_account.dual.account.util.ObjectFileReader;

/**
 * APP列表管理类
 */
public class AppListManager {
    /**
     * Application context from the application singleton, so the manager does not hold an
     * activity.
     */
    Context context = SuperBoostApplication.getInstance();
    /**
     * Single listener slot; each setListener call replaces the previous listener.
     */
    AppListListener listener;
    /**
     * Package names of recommended apps the user uninstalled, with the name as both key and value;
     * null only until restoreState loads it during construction.
     */
    HashMap deletedRecommendPackages = null;

    /**
     * 所有安装的app列表
     */
    private Map appsByPackage = new HashMap();
    /**
     * Reused output buffer of getSortedApps. It is cleared and refilled on each call, so a list
     * returned earlier changes with it.
     */
    private ArrayList sortedApps = new ArrayList();

    /**
     * Private so getInstance is the only way in. Every field initializer, including apps and
     * recommendedPackages declared below, runs before this body, so loadInstalledApps can fill
     * them.
     */
    private AppListManager() {
        loadInstalledApps();
    }

    /**
     * 已安装的App列表
     */
    ArrayList apps = new ArrayList();

    /**
     * 推荐下载列表
     */
    ArrayList recommendedPackages = new ArrayList();
    public String label = "";

    /**
     * volatile so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile AppListManager instance = null;

    public static AppListManager getInstance() {
        if (instance == null) {
            synchronized (AppListManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two managers.
                if (instance == null) {
                    instance = new AppListManager();
                }
            }
        }
        return instance;
    }

    // 加载已安装的APP列表
    private void loadInstalledApps() {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only packages with a launcher activity are candidates. A package with several such
        // activities is put several times under the same key, so the map keeps one entry for it.
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < resolved.size(); i++) {

            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(
                        resolved.get(i).activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between the query and this lookup is skipped.
                continue;
            }

            // skip system app
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                continue;
            }

            // skip self
            if (TextUtils.equals(packageInfo.packageName, SuperBoostApplication.getInstance()
                    .getPackageName())) {
                continue;
            }

            // skip gApp
            if (GmsSupport.GOOGLE.contains(packageInfo.packageName))
                continue;

            // The second argument records whether the virtual environment already has the package;
            // restoreState uses it to decide what to show.
            appsByPackage.put(packageInfo.packageName, new AppInfo(packageInfo, VirtualCore.get()
                    .isAppInstalled(packageInfo.packageName)));
        }
        // 从文件读取配置的列表
        restoreState();
    }

    // 读取存储的APP状态
    private void restoreState() {
        ArrayList savedList = null;
        Object stored = ObjectFileReader.readObjectFromFile(context, "va_pkg_info_serial.cfg");
        boolean validData = false;
        // The file counts as valid only when it holds a non-empty List whose first element is an
        // AppInfoLite; a null read or any other content leaves savedList null.
        if (stored != null && (stored instanceof List) && !((List) stored).isEmpty()) {
            if ((((List) stored).get(0) instanceof AppInfo.AppInfoLite)) {
                validData = true;
            }
        }

        if (validData) {
            savedList = (ArrayList) stored;
        }
        // 读取已保存的列表
        if (savedList != null) {
            // Saved order is kept. An entry is added only if the package is still installed on the
            // device, is still in appsByPackage (so it passed the filters), and has the saved
            // enabled flag or is installed in the virtual environment.
            for (int i = 0; i < savedList.size(); ++i) {
                String packageName = ((AppInfo.AppInfoLite) (savedList.get(i))).packageName;
                boolean wasRecommended = ((AppInfo.AppInfoLite) (savedList.get(i))).enabled;
                if (PackageUtils.isInstalled(packageName) && appsByPackage.keySet()
                        .contains(packageName)) {
                    if (wasRecommended || VirtualCore.get().isAppInstalled(packageName)) {
                        AppInfo app = (AppInfo) appsByPackage.get(packageName);
                        app.isRecommended = wasRecommended;
                        if (app != null) {

                            apps.add(app);
                        }
                    }
                }
            }
        }
        // 未保存的，但是添加进去的app
        Map<String, AppInfo> unsavedApps = new HashMap<String, AppInfo>();
        // Packages not placed from the file; of these, only apps installed in the virtual
        // environment are appended, in HashMap order. Example: file lists A, virtual has A and B,
        // so apps becomes A then B.
        unsavedApps.putAll(appsByPackage);
        for (int i = 0; i < apps.size(); ++i) {
            unsavedApps.remove(((AppInfo) apps.get(i)).packageInfo.packageName);
        }
        for (Map.Entry<String, AppInfo> entry : unsavedApps.entrySet()) {
            if (entry.getValue().isInstalled) {
                apps.add(entry.getValue());
            }
        }
        deletedRecommendPackages = AppConfig.getDeletedRecommendApps();
        // A null config becomes an empty map, so later deletedRecommendPackages lookups and puts
        // need no null check.
        if (deletedRecommendPackages == null) {
            deletedRecommendPackages = new HashMap();
        }
        // An empty result becomes a list holding only the placeholder.
        ensurePlaceholder();
    }

    /**
     * Runs after each recommendation parse. With no recommended packages it only reapplies the
     * placeholder and notifies. Otherwise it drops recommended entries not yet installed, then
     * appends one for each recommended package that is in appsByPackage and not installed, so a
     * package dropped from the new list leaves apps. Example: A installed, R1 recommended; the new
     * list holds R2, so apps becomes A, R2, placeholder.
     */
    final synchronized void refreshRecommendations() {
        if (recommendedPackages.size() == 0) {
            updateApps(null, false, false);
        } else {
            ArrayList staleRecommended = new ArrayList();
            for (AppInfo appInfo : (ArrayList<AppInfo>) apps) {
                if ((!appInfo.isInstalled) && (appInfo.isRecommended)) {
                    staleRecommended.add(appInfo);
                }
            }
            if (staleRecommended.size() > 0) {
                apps.removeAll(staleRecommended);
            }
            ArrayList newRecommended = new ArrayList();
            for (String packageName : (ArrayList<String>) recommendedPackages) {
                AppInfo appInfo = (AppInfo) appsByPackage.get(packageName);
                if ((appInfo != null) && (!appInfo.isInstalled)) {
                    // Marked before adding so saveState stores the flag and UninstallTask records
                    // the package as a deleted recommendation.
                    appInfo.isRecommended = true;
                    newRecommended.add(appInfo);
                }
            }
            updateApps(newRecommended, false, false);
        }
    }

    /**
     * clearFirst clears the list first. installedFirst sorts installed entries ahead after
     * adding. The trailing placeholder is stripped before adding and restored afterwards, so it
     * stays last. The listener is notified on the main thread.
     */
    public final synchronized void updateApps(List newApps, boolean clearFirst, boolean installedFirst) {
        if (clearFirst) {
            apps.clear();
        }
        // Stripped so new entries land before the placeholder.
        removeTrailingPlaceholder(apps);
        if (newApps != null) {
            apps.addAll(newApps);
            if (installedFirst) {
                // Collections.sort is stable, so order within each group is kept: A installed, B
                // not, C installed becomes A, C, B.
                ArrayList sorted = new ArrayList(apps);
                Collections.sort(sorted, new SelectedFirstComparator(this));
                apps.clear();
                apps.addAll(sorted);
            }
        }
        // Runs after sorting, so the placeholder goes last instead of being sorted.
        ensurePlaceholder();
        ListDeduper.dedupeList(apps);
        ThreadUtils.runOnMainThread(new ListenerNotifier(this));
    }

    /**
     * Handles a package removed from the device. It drops the package from appsByPackage, then
     * marks the first matching entry in apps not installed, removes it and refreshes through
     * updateApps. With no match in apps only the map changes and the listener is not called;
     * nothing is saved here.
     */
    public final synchronized void removePackage(String packageName) {
        removeEntry(packageName);
        Iterator iterator = apps.iterator();
        AppInfo appInfo;
        while (true) {
            if (!iterator.hasNext()) {
                appInfo = null;
                break;
            }
            appInfo = (AppInfo) iterator.next();
            if (TextUtils.equals(appInfo.packageInfo.packageName, packageName)) {
                break;
            }
        }
        if (appInfo != null) {
            appInfo.isInstalled = false;
            removeApp(appInfo);
            updateApps(null, false, false);
        }
    }

    /**
     * Removes the first entry equal to appInfo; null is ignored. Both callers follow with
     * updateApps to restore the placeholder and notify.
     */
    synchronized void removeApp(AppInfo appInfo) {
        if (appInfo != null) {
            apps.remove(appInfo);
        }
    }

    private synchronized void removeEntry(String packageName) {
        if (packageName != null) {
            appsByPackage.remove(packageName);
        }
    }

    /**
     * Handles a newly installed device package with the same filters as loadInstalledApps. The
     * package goes only into appsByPackage, replacing any entry for that name, with the virtual
     * flag false. apps and the listener are untouched, so it shows up in getSortedApps but not in
     * the shown list.
     */
    public final synchronized void addPackage(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        // skip system app
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return;
        }

        // skip updated system app
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return;
        }

        // skip self
        if (TextUtils.equals(packageInfo.packageName, SuperBoostApplication.getInstance().getPackageName())) {
            return;
        }

        // skip gApp
        if (GmsSupport.GOOGLE.contains(packageInfo.packageName))
            return;

        appsByPackage.put(packageInfo.packageName, new AppInfo(packageInfo, false));
    }

    public final void setListener(AppListListener listener) {
        this.listener = listener;
    }

    public final void removeListener(AppListListener listener) {
        // Compared by reference, so an old listener leaving cannot clear a newer one that replaced
        // it.
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    /**
     * Removes the last entry only if it is a placeholder; a null or empty list is left alone.
     */
    private synchronized void removeTrailingPlaceholder(ArrayList appList) {
        if (appList != null && appList.size() != 0) {
            AppInfo appInfo = (AppInfo) appList.get(appList.size() - 1);
            if (appInfo.isFolder) {
                appList.remove(appInfo);
            }
        }
    }

    /**
     * Appends a placeholder unless the last entry already is one, so repeated calls keep exactly
     * one at the end. Its empty PackageInfo lets code such as saveState read
     * packageInfo.packageName and get null.
     */
    private void ensurePlaceholder() {
        if (apps.isEmpty() || !((AppInfo) apps.get(apps.size() - 1)).isFolder) {
            AppInfo appInfo = new AppInfo();
            appInfo.isFolder = true;
            appInfo.packageInfo = new PackageInfo();
            apps.add(appInfo);
        }
    }

    /**
     * Callback for list changes and install completion; the shown tasks call both methods on the
     * main thread.
     */
    public interface AppListListener {
        void onAppsUpdated(List apps);

        void onInstallFinished();
    }

    /**
     * Returns the live list itself, placeholder included, so later changes show through it.
     */
    public final List getApps() {
        return apps;
    }

    /**
     * Moves installed apps ahead of the rest, keeping order within each group. The placeholder is
     * stripped from the copy so it is not sorted; updateApps with clearFirst rebuilds apps from
     * the copy and appends a new placeholder.
     */
    public final synchronized void sortApps() {
        ArrayList sorted = new ArrayList(apps);
        removeTrailingPlaceholder(sorted);
        Collections.sort(sorted, new SelectedFirstSorter(this));
        updateApps(sorted, true, false);
    }

    public final List getSortedApps() {
        // Builds the install picker from appsByPackage. It takes only apps not yet installed in
        // the virtual environment and resets each to unselected. Recommended apps come first and
        // the rest follow, in HashMap order within each group.
        ArrayList recommended = new ArrayList();
        ArrayList others = new ArrayList();
        for (AppInfo appInfo : (Collection<AppInfo>) appsByPackage.values()) {
            if (!appInfo.isInstalled) {
                appInfo.selected = false;
                if (recommendedPackages.contains(appInfo.packageInfo.packageName)) {
                    recommended.add(appInfo);
                } else {
                    others.add(appInfo);
                }
            }
        }
        sortedApps.clear();
        sortedApps.addAll(recommended);
        sortedApps.addAll(others);
        return sortedApps;
    }

    public final void installApps(List toInstall) {
        // InstallTask runs off the main thread and posts its result back to it.
        ThreadUtils.runInBackground(new InstallTask(this, toInstall));
    }

    public final boolean isPlaceholder(int position) {
        // An index outside apps returns true, the same answer as for the placeholder slot.
        if ((position < 0) || (position >= apps.size())) {
            return true;
        }
        return ((AppInfo) apps.get(position)).isFolder;
    }

    public final AppInfo getApp(int position) {
        // An index outside apps returns null instead of throwing.
        if ((position < 0) || (position >= apps.size())) {
            return null;
        }
        return (AppInfo) apps.get(position);
    }

    public final void uninstallAt(int position) {
        // The index is read only when the task runs on the main thread, so a list change before
        // then shifts which entry it hits.
        ThreadUtils.runOnMainThread(new UninstallTask(this, position));
    }

    public final void moveApp(int from, int to) {
        ThreadUtils.runOnMainThread(new MoveAppTask(this, from, to));
    }

    /**
     * Writes one AppInfoLite per entry of apps, placeholder included, to the file restoreState
     * reads, replacing its contents. Write and close errors are printed and not rethrown, so a
     * caller cannot tell that a save failed.
     */
    public final synchronized void saveState() {
        ObjectOutputStream oos = null;
        ArrayList snapshot = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = (AppInfo) apps.get(i);
            snapshot.add(new AppInfo.AppInfoLite(
                    appInfo.packageInfo.packageName, appInfo.isInstalled, appInfo.isRecommended));
        }

        FileOutputStream os = null;
        try {
            os = context.openFileOutput("va_pkg_info_serial.cfg", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(os);
            oos.writeObject(snapshot);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Persists deletedRecommendPackages, the recommended packages the user uninstalled, so later
     * fetches keep skipping them.
     */
    public final void saveCache() {
        AppConfig.saveDeletedRecommendApps(deletedRecommendPackages);
    }

    public final void fetchRecommendations() {
        // The request runs on a background thread; ParseRecommendTask later fills
        // recommendedPackages and calls refreshRecommendations on the main thread.
        ThreadUtils.runInBackground(new FetchRecommendTask(this));
    }

}
