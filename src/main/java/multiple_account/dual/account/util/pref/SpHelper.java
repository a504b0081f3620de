/*
 * Typed get/put access to named SharedPreferences files, picking a path by process. When
 * ProcessFlags.getMainProcess() is true, it reads and writes the file directly and writes with
 * apply(). Otherwise it forwards each call to SharedPrefProvider, which turns reads into provider
 * inserts and writes into provider updates. Opened SharedPreferences objects are cached per file
 * name in one map shared by all callers.
 */
package multiple_account.dual.account.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.util.ProcessFlags;

/**
 * SharedPreferences辅助类
 */
public final class SpHelper {

    /**
     * Raw map from file name to SharedPreferences; every access synchronizes on the map itself so
     * that concurrent first uses open a file only once.
     */
    private static final HashMap preferencesCache = new HashMap();

    /**
     * A null or empty name maps to the file __default__.
     */
    private static SharedPreferences getPreferences(String fileName){
        SharedPreferences sp;
        Context context=SuperBoostApplication.getAppContext();
        // Both branches use the same lock, so a lookup and its insertion into the cache happen as
        // one step.
        if (!TextUtils.isEmpty(fileName)) {
            synchronized (preferencesCache) {
                sp = (SharedPreferences) preferencesCache.get(fileName);
                if (sp == null) {
                    sp = context.getSharedPreferences(fileName,
                            Context.MODE_PRIVATE);
                    preferencesCache.put(fileName, sp);
                }
            }
        } else {
            synchronized (preferencesCache) {
                sp = (SharedPreferences) preferencesCache.get("__default__");
                if (sp == null) {
                    sp = context.getSharedPreferences("__default__", Context.MODE_PRIVATE);
                    preferencesCache.put("__default__", sp);
                }
            }
        }

        return sp;
    }

    /**
     * Overloads without fileName pass null, which getPreferences maps to the default file.
     */
    public static void putLong(String k, long v) {
        putLong(k, v, null);
    }

    public static void putLong(String k, long v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a later get in this process sees the new value.
            Editor editor = getPreferences(fileName).edit();
            editor.putLong(k, v);
            editor.apply();
        } else {
            // In other processes the value goes through the provider; if that call fails the write
            // is lost.
            SharedPrefProvider.updateLong(k, v, fileName);
        }
    }

    public static long getLong(String k) {
        // Missing keys read as 0 in the default file.
        return getLong(k, 0, null);
    }

    public static long getLong(String k, long default_v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            return getPreferences(fileName).getLong(k, default_v);
        } else {
            // Reads from other processes go through the provider's insert, which falls back to
            // default_v when the call fails.
            return SharedPrefProvider.insertLong(k, default_v, fileName);
        }
    }

    /**
     * Float has no overload without a file name; callers pass null for the default file.
     */
    public static void putFloat(String k, float v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            Editor editor = getPreferences(fileName).edit();
            editor.putFloat(k, v);
            editor.apply();
        } else {
            SharedPrefProvider.updateFloat(k, v, fileName);
        }
    }

    public static float getFloat(String k, float default_v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            return getPreferences(fileName).getFloat(k, default_v);
        } else {
            return SharedPrefProvider.insertFloat(k, default_v, fileName);
        }
    }

    public static void putInt(String k, int v) {
        putInt(k, v, null);
    }

    public static void putInt(String k, int v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            Editor editor = getPreferences(fileName).edit();
            editor.putInt(k, v);
            editor.apply();
        } else {
            SharedPrefProvider.updateInt(k, v, fileName);
        }
    }


    /**
     * Reads the default file, returning default_v when the key is absent.
     */
    public static int getInt(String k, int default_v) {
        return getInt(k, default_v, null);
    }

    public static int getInt(String k, int default_v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            return getPreferences(fileName).getInt(k, default_v);
        } else {
            return SharedPrefProvider.insertInt(k, default_v, fileName);
        }
    }

    public static boolean getBoolean(String k, boolean default_v) {
        return getBoolean(k, default_v, null);
    }

    public static boolean getBoolean(String k, boolean default_v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            return getPreferences(fileName).getBoolean(k, default_v);
        } else {
            return SharedPrefProvider.insertBoolean(k, default_v, fileName);
        }
    }

    public static void putBoolean(String k, boolean v) {
        putBoolean(k, v, null);
    }

    public static void putBoolean(String k, boolean v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            Editor editor = getPreferences(fileName).edit();
            editor.putBoolean(k, v);
            editor.apply();
        } else {
            SharedPrefProvider.updateBoolean(k, v, fileName);
        }
    }


    public static String getString(String k, String default_v) {
        return getString(k, default_v, null);
    }

    /**
     * In the main process a missing key yields default_v, which may be null.
     */
    public static String getString(String k, String default_v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            return getPreferences(fileName).getString(k, default_v);
        } else {
            return SharedPrefProvider.insertString(k, default_v, fileName);
        }
    }

    public static void putString(String k, String v) {
        putString(k, v, null);
    }

    public static void putString(String k, String v, String fileName) {
        if (ProcessFlags.getMainProcess()) {
            Editor editor = getPreferences(fileName).edit();
            editor.putString(k, v);
            editor.apply();
        } else {
            SharedPrefProvider.updateString(k, v, fileName);
        }
    }

    /**
     * Works on the file directly in any process. The editor is cleared and applied first, then
     * applied again after each putString, so every entry is written by its own apply. Keys and
     * values are cast to String, so a non-String entry throws ClassCastException, possibly after
     * earlier entries were already applied. An empty map leaves the file empty.
     */
    public static void replaceAll(String fileName, HashMap valueMap) {
        Editor editor = getPreferences(fileName).edit();

        editor.clear().apply();

        Iterator valueIter = valueMap.keySet().iterator();
        while (valueIter.hasNext()) {
            String key = (String) valueIter.next();
            String value = (String) valueMap.get(key);
            editor.putString(key, value).apply();
        }
    }

    public static HashMap getAll(String fileName) {
        // Reads the local file directly, skipping the process check the typed getters use.
        return (HashMap) getPreferences(fileName).getAll();
    }

}
