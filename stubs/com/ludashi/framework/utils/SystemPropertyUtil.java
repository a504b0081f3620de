// Stand-in for the utility library's system property reader, through android.os.SystemProperties
// (a hidden class, reached by reflection).
package com.ludashi.framework.utils;

import java.lang.reflect.Method;

public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    /**
     * def when the property is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
