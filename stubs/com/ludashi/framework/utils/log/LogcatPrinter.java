// Stand-in for the utility library's log printer to logcat, through android.util.Log.
package com.ludashi.framework.utils.log;

import android.util.Log;

public final class LogcatPrinter implements Logger.Printer {
    @Override
    public void print(Logger.Level level, String tag, String message) {
        Log.println(level.priority, tag, message);
    }

    public static final class Factory implements Logger.Factory {
        @Override
        public Object create() {
            return new LogcatPrinter();
        }
    }
}
