// Stand-in for the utility library's logger: a pipeline of filters, a formatter and printers,
// built from registered factories. Nothing is logged until it is enabled, applied and started.
package com.ludashi.framework.utils.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
    public enum Level {
        DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Makes one stage: a Filter, a Formatter or a Printer.
     */
    public interface Factory {
        Object create();
    }

    public interface Filter {
        boolean accept(Level level);
    }

    public interface Formatter {
        String format(Object[] args);
    }

    public interface Printer {
        void print(Level level, String tag, String message);
    }

    private static final String DEFAULT_TAG = "Logger";

    private static final List<Factory> factories = new ArrayList<>();
    private static String tag = DEFAULT_TAG;
    private static volatile boolean enabled;
    private static volatile boolean started;
    // The applied pipeline, replaced as a whole by apply().
    private static volatile Pipeline pipeline = new Pipeline();

    private Logger() {
    }

    public static synchronized void reset() {
        factories.clear();
        tag = DEFAULT_TAG;
        enabled = false;
        started = false;
        pipeline = new Pipeline();
    }

    public static synchronized void setTag(String newTag) {
        tag = newTag;
    }

    public static synchronized void register(Factory factory) {
        factories.add(factory);
    }

    public static synchronized void enable() {
        enabled = true;
    }

    /**
     * Builds the pipeline from the registered factories. The last formatter registered wins.
     */
    public static synchronized void apply() {
        Pipeline p = new Pipeline();
        p.tag = tag;
        for (Factory factory : factories) {
            Object stage = factory.create();
            if (stage instanceof Filter) {
                p.filters.add((Filter) stage);
            }
            if (stage instanceof Formatter) {
                p.formatter = (Formatter) stage;
            }
            if (stage instanceof Printer) {
                p.printers.add((Printer) stage);
            }
        }
        pipeline = p;
    }

    public static synchronized void start() {
        started = true;
    }

    public static void error(Object... args) {
        log(Level.ERROR, args);
    }

    static void log(Level level, Object[] args) {
        Pipeline p = pipeline;
        if (!enabled || !started || p.formatter == null) {
            return;
        }
        for (Filter filter : p.filters) {
            if (!filter.accept(level)) {
                return;
            }
        }
        String message = p.formatter.format(args);
        for (Printer printer : p.printers) {
            printer.print(level, p.tag, message);
        }
    }

    private static final class Pipeline {
        final List<Filter> filters = new ArrayList<>();
        final List<Printer> printers = new ArrayList<>();
        Formatter formatter;
        String tag = DEFAULT_TAG;
    }
}
