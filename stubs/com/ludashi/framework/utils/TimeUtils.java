// Stand-in for the utility library's date helpers: format, parse and whole days since a time.
package com.ludashi.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The date as yyyy-MM-dd in the local time zone.
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * null when text does not match pattern.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar days from the day of timeMillis to today, local time: 0 for today, 1 for yesterday.
     */
    public static int daysSince(long timeMillis) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate then = Instant.ofEpochMilli(timeMillis).atZone(zone).toLocalDate();
        return (int) ChronoUnit.DAYS.between(then, LocalDate.now(zone));
    }
}
