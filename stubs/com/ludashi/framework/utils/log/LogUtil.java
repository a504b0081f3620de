// Stand-in for the utility library's log calls: a tag and any arguments, passed to Logger at the
// call's level.
package com.ludashi.framework.utils.log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, Object... args) {
        Logger.log(Logger.Level.DEBUG, withTag(tag, args));
    }

    public static void info(String tag, Object... args) {
        Logger.log(Logger.Level.INFO, withTag(tag, args));
    }

    public static void warn(String tag, Object... args) {
        Logger.log(Logger.Level.WARN, withTag(tag, args));
    }

    public static void error(String tag, Object... args) {
        Logger.log(Logger.Level.ERROR, withTag(tag, args));
    }

    private static Object[] withTag(String tag, Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = tag + ":";
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }
}
