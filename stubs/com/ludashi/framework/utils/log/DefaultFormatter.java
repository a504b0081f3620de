// Stand-in for the utility library's log formatter: the arguments joined by spaces, a Throwable
// as its stack trace.
package com.ludashi.framework.utils.log;

import android.util.Log;

public final class DefaultFormatter implements Logger.Formatter {
    @Override
    public String format(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    public static final class Factory implements Logger.Factory {
        @Override
        public Object create() {
            return new DefaultFormatter();
        }
    }
}
