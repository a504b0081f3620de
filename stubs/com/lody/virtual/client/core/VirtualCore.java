// Stand-in for the virtual engine's core. It runs no clones: a clone is a device app recorded in
// the set of cloned packages (a file under the app's files folder, one package name a line), and
// launching it starts the device app itself.
package com.lody.virtual.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lody.virtual.remote.InstallResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;

public final class VirtualCore {
    private static final VirtualCore instance = new VirtualCore();
    private static final String CLONES_FILE = "virtual_packages";

    private Context context;
    private final Set<String> clones = new LinkedHashSet<>();

    private VirtualCore() {
    }

    public static VirtualCore get() {
        return instance;
    }

    /**
     * Keeps the context and reads the set of cloned packages. Called before anything else.
     */
    public synchronized void startup(Context context) {
        this.context = context;
        clones.clear();
        File file = new File(context.getFilesDir(), CLONES_FILE);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    clones.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clones the device app whose APK is at apkPath; fails for a path no device app has.
     */
    public InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        if (apkPath == null) {
            return result;
        }
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (apkPath.equals(info.sourceDir)) {
                synchronized (this) {
                    clones.add(info.packageName);
                    save();
                }
                result.isSuccess = true;
                break;
            }
        }
        return result;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return clones.contains(packageName);
    }

    public synchronized boolean uninstallPackage(String packageName) {
        if (!clones.remove(packageName)) {
            return false;
        }
        save();
        return true;
    }

    /**
     * The device app's launch intent for a cloned package, else null.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalled(packageName)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public boolean createShortcut(int userId, String packageName, OnEmitShortcutListener listener) {
        return sendShortcut("com.android.launcher.action.INSTALL_SHORTCUT", packageName, listener);
    }

    public boolean removeShortcut(int userId, String packageName, Intent splash, OnEmitShortcutListener listener) {
        return sendShortcut("com.android.launcher.action.UNINSTALL_SHORTCUT", packageName, listener);
    }

    /**
     * Sends the launcher's shortcut broadcast for a cloned app, named and drawn through the
     * listener; false when the app is not cloned or not on the device.
     */
    private boolean sendShortcut(String action, String packageName, OnEmitShortcutListener listener) {
        Intent launch = getLaunchIntent(packageName, 0);
        if (launch == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent shortcut = new Intent(action);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, listener.getName(String.valueOf(info.loadLabel(pm))));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, listener.getIcon(toBitmap(info.loadIcon(pm))));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(shortcut);
        return true;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without a size of its own (a colour, say) is drawn at 1x1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public boolean isMainProcess() {
        return getProcessName().equals(context.getPackageName());
    }

    public boolean isServerProcess() {
        return getProcessName().endsWith(":x");
    }

    public boolean isVAppProcess() {
        return getProcessName().contains(":p");
    }

    public String getProcessName() {
        String name = Application.getProcessName();
        return TextUtils.isEmpty(name) ? context.getPackageName() : name;
    }

    // Rewrites the file from the set; the caller holds the lock.
    private void save() {
        File file = new File(context.getFilesDir(), CLONES_FILE);
        try (Writer writer = new FileWriter(file)) {
            for (String packageName : clones) {
                writer.write(packageName);
                writer.write('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }
}
