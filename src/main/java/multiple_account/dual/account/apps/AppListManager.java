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
     * The context comes from the application singleton, so it stays valid after any calling
     * activity is gone.
     */
    Context context = SuperBoostApplication.getInstance();
    AppListListener listener;
    HashMap savedPackages = null;

    /**
     * 所有安装的app列表
     */
    private Map appsByPackage = new HashMap();
    private ArrayList sortedApps = new ArrayList();

    /**
     * The constructor is private so the list is built once, through getInstance. Building it scans
     * the package manager and reads the saved file on the calling thread.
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
     * The field is volatile so other threads never see a partly built instance through the
     * unlocked first check.
     */
    private static volatile AppListManager instance = null;

    public static AppListManager getInstance() {
        if (instance == null) {
            synchronized (AppListManager.class) {
                if (instance == null) {
                    instance = new AppListManager();
                }
            }
        }
        return instance;
    }

    // 加载已安装的APP列表
    private void loadInstalledApps() {
        PackageManager mPackageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolved = mPackageManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < resolved.size(); i++) {

            PackageInfo packageInfo;
            try {
                packageInfo = mPackageManager.getPackageInfo(
                        resolved.get(i).activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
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

            // The installed flag records whether the virtual environment already has the package.
            appsByPackage.put(packageInfo.packageName, new AppInfo(packageInfo, VirtualCore.get()
                    .isAppInstalled(packageInfo.packageName)));
        }
        // 从文件读取配置的列表
        restoreState();
    }

    // 读取存储的APP状态
    private void restoreState() {
        // Rebuilds apps in the saved order. The file is used only when it holds a non-empty list
        // whose first element is an AppInfoLite. Otherwise the order comes from the map alone.
        ArrayList arrayList = null;
        Object obj = ObjectFileReader.readObjectFromFile(context, "va_pkg_info_serial.cfg");
        boolean validData = false;
        if (obj != null && (obj instanceof List) && !((List) obj).isEmpty()) {
            if ((((List) obj).get(0) instanceof AppInfo.AppInfoLite)) {
                validData = true;
            }
        }

        if (validData) {
            arrayList = (ArrayList) obj;
        }
        // 读取已保存的列表
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); ++i) {
                String packageName = ((AppInfo.AppInfoLite) (arrayList.get(i))).packageName;
                boolean addStatus = ((AppInfo.AppInfoLite) (arrayList.get(i))).enabled;
                // A saved entry is kept only if the package is still on the device and passed the
                // filters. Recommended entries are kept even when they are not installed in the
                // virtual environment.
                if (PackageUtils.isInstalled(packageName) && appsByPackage.keySet()
                        .contains(packageName)) {
                    if (addStatus || VirtualCore.get().isAppInstalled(packageName)) {
                        AppInfo app = (AppInfo) appsByPackage.get(packageName);
                        app.isRecommended = addStatus;
                        if (app != null) {

                            apps.add(app);
                        }
                    }
                }
            }
        }
        // 未保存的，但是添加进去的app
        Map<String, AppInfo> preservedApps = new HashMap<String, AppInfo>();
        // Packages that are installed in the virtual environment but missing from the file are
        // appended after the saved ones, in map iteration order.
        preservedApps.putAll(appsByPackage);
        for (int i = 0; i < apps.size(); ++i) {
            preservedApps.remove(((AppInfo) apps.get(i)).packageInfo.packageName);
        }
        for (Map.Entry<String, AppInfo> entry : preservedApps.entrySet()) {
            if (entry.getValue().isSystem) {
                apps.add(entry.getValue());
            }
        }
        savedPackages = AppConfig.getRecommendApps();
        // A null config becomes an empty map, so later savedPackages lookups and puts need no null
        // check.
        if (savedPackages == null) {
            savedPackages = new HashMap();
        }
        ensurePlaceholder();
    }

    /**
     * With no recommendations, this only refreshes the list. Otherwise it drops recommended
     * entries that are not installed, then appends each current recommendation that is in the map
     * and not installed.
     */
    final synchronized void refreshRecommendations() {
        if (recommendedPackages.size() == 0) {
            updateApps(null, false, false);
        } else {
            ArrayList arrayOfItem1 = new ArrayList();
            for (AppInfo aAppInfo : (ArrayList<AppInfo>) apps) {
                if ((!aAppInfo.isSystem) && (aAppInfo.isRecommended)) {
                    arrayOfItem1.add(aAppInfo);
                }
            }
            if (arrayOfItem1.size() > 0) {
                apps.removeAll(arrayOfItem1);
            }
            ArrayList arrayOfItem2 = new ArrayList();
            for (String str : (ArrayList<String>) recommendedPackages) {
                AppInfo aAppInfo = (AppInfo) appsByPackage.get(str);
                if ((aAppInfo != null) && (!aAppInfo.isSystem)) {
                    aAppInfo.isRecommended = true;
                    arrayOfItem2.add(aAppInfo);
                }
            }
            updateApps(arrayOfItem2, false, false);
        }
    }

    /**
     * paramBoolean1 clears the list first. paramBoolean2 sorts installed entries ahead after
     * adding. The trailing placeholder is stripped before adding and restored afterwards, so it
     * stays last. The listener is notified on the main thread.
     */
    public final synchronized void updateApps(List paramList, boolean paramBoolean1, boolean paramBoolean2) {
        if (paramBoolean1) {
            apps.clear();
        }
        removeTrailingPlaceholder(apps);
        if (paramList != null) {
            apps.addAll(paramList);
            if (paramBoolean2) {
                ArrayList localArrayList = new ArrayList(apps);
                // Collections.sort is stable, so entries with the same installed state keep their
                // relative order.
                Collections.sort(localArrayList, new SelectedFirstComparator(this));
                apps.clear();
                apps.addAll(localArrayList);
            }
        }
        ensurePlaceholder();
        ListDeduper.dedupeList(apps);
        ThreadUtils.runOnMainThread(new ListenerNotifier(this));
    }

    /**
     * Drops the package from the map first, then from apps. The list refreshes only when the
     * package was found in apps.
     */
    public final synchronized void restorePackage(String paramString) {
        removeEntry(paramString);
        Iterator localIterator = apps.iterator();
        AppInfo localAppInfo;
        while (true) {
            if (!localIterator.hasNext()) {
                localAppInfo = null;
                break;
            }
            localAppInfo = (AppInfo) localIterator.next();
            if (TextUtils.equals(localAppInfo.packageInfo.packageName, paramString)) {
                break;
            }
        }
        if (localAppInfo != null) {
            localAppInfo.isSystem = false;
            removeApp(localAppInfo);
            updateApps(null, false, false);
        }
    }

    synchronized void removeApp(AppInfo paramAppInfo) {
        if (paramAppInfo != null) {
            apps.remove(paramAppInfo);
        }
    }

    private synchronized void removeEntry(String paramString) {
        if (paramString != null) {
            appsByPackage.remove(paramString);
        }
    }

    public final synchronized void addPackage(String paramString) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(paramString, 0);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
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
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    /**
     * Only the last entry is removed, and only if it is a placeholder. A null or empty list is
     * left unchanged.
     */
    private synchronized void removeTrailingPlaceholder(ArrayList appList) {
        if (appList != null && appList.size() != 0) {
            AppInfo localAppInfo = (AppInfo) appList.get(appList.size() - 1);
            if (localAppInfo.isFolder) {
                appList.remove(localAppInfo);
            }
        }
    }

    /**
     * Adds a placeholder only when the last entry is not one already, so repeated calls leave
     * exactly one at the end. Its empty PackageInfo keeps packageInfo non-null for code that reads
     * it.
     */
    private void ensurePlaceholder() {
        if (apps.isEmpty() || !((AppInfo) apps.get(apps.size() - 1)).isFolder) {
            AppInfo appInfo = new AppInfo();
            appInfo.isFolder = true;
            appInfo.packageInfo = new PackageInfo();
            apps.add(appInfo);
        }
    }

    public interface AppListListener {
        void onAppsUpdated(List paramList);

        void onInstallFinished();
    }

    /**
     * Returns the live list, not a copy, with the trailing placeholder included.
     */
    public final List getApps() {
        return apps;
    }

    /**
     * Sorts a copy without the placeholder, then replaces apps with it through updateApps, which
     * adds the placeholder back.
     */
    public final synchronized void sortApps() {
        ArrayList localArrayList = new ArrayList(apps);
        removeTrailingPlaceholder(localArrayList);
        Collections.sort(localArrayList, new SelectedFirstSorter(this));
        updateApps(localArrayList, true, false);
    }

    /**
     * Collects map entries not installed in the virtual environment, recommended first, and clears
     * checked on each. The same sortedApps list is refilled and returned on every call.
     */
    public final List getSortedApps() {
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        for (AppInfo localAppInfo : (Collection<AppInfo>) appsByPackage.values()) {
            if (!localAppInfo.isSystem) {
                localAppInfo.selected = false;
                if (recommendedPackages.contains(localAppInfo.packageInfo.packageName)) {
                    localArrayList1.add(localAppInfo);
                } else {
                    localArrayList2.add(localAppInfo);
                }
            }
        }
        sortedApps.clear();
        sortedApps.addAll(localArrayList1);
        sortedApps.addAll(localArrayList2);
        return sortedApps;
    }

    public final void installApps(List paramList) {
        ThreadUtils.runInBackground(new InstallTask(this, paramList));
    }

    /**
     * An out-of-range index counts as a placeholder, so callers treat it like the trailing entry.
     */
    public final boolean isPlaceholder(int paramInt) {
        if ((paramInt < 0) || (paramInt >= apps.size())) {
            return true;
        }
        return ((AppInfo) apps.get(paramInt)).isFolder;
    }

    public final AppInfo getApp(int paramInt) {
        if ((paramInt < 0) || (paramInt >= apps.size())) {
            return null;
        }
        return (AppInfo) apps.get(paramInt);
    }

    public final void uninstallAt(int paramInt) {
        ThreadUtils.runOnMainThread(new UninstallTask(this, paramInt));
    }

    public final void moveApp(int paramInt1, int paramInt2) {
        ThreadUtils.runOnMainThread(new MoveAppTask(this, paramInt1, paramInt2));
    }

    /**
     * Writes one AppInfoLite per entry, placeholder included, in list order; restoreState reads
     * the same file. Write errors are only logged.
     */
    public final synchronized void saveState() {
        ObjectOutputStream oos = null;
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = (AppInfo) apps.get(i);
            localArrayList.add(new AppInfo.AppInfoLite(
                    appInfo.packageInfo.packageName, appInfo.isSystem, appInfo.isRecommended));
        }

        FileOutputStream os = null;
        try {
            os = context.openFileOutput("va_pkg_info_serial.cfg", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(os);
            oos.writeObject(localArrayList);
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
     * Persists savedPackages, the recommended packages the user uninstalled, so later fetches keep
     * skipping them.
     */
    public final void saveCache() {
        AppConfig.saveRecommendApps(savedPackages);
    }

    public final void fetchRecommendations() {
        ThreadUtils.runInBackground(new FetchRecommendTask(this));
    }

}
