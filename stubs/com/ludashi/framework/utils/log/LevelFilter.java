// Stand-in for the utility library's log filter: lets through the given level and above.
package com.ludashi.framework.utils.log;

public final class LevelFilter implements Logger.Filter {
    private final Logger.Level min;

    public LevelFilter(Logger.Level min) {
        this.min = min;
    }

    @Override
    public boolean accept(Logger.Level level) {
        return level.compareTo(min) >= 0;
    }

    public static final class Factory implements Logger.Factory {
        private final Logger.Level min;

        public Factory(Logger.Level min) {
            this.min = min;
        }

        @Override
        public Object create() {
            return new LevelFilter(min);
        }
    }
}
