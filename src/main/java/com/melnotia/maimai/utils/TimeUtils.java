package com.melnotia.maimai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers under the names some screens use (see DateTimeUtils).
 */
public final class TimeUtils {

    public static final String DATE_TIME_FORMAT = DateTimeUtils.DATE_TIME_FORMAT;

    private TimeUtils() {
    }

    public static String formatMillis(long millis, String pattern) {
        return DateTimeUtils.formatMillisWithPattern(millis, pattern);
    }

    /**
     * A "yyyyMMdd" date; a year-only one ("yyyy0000") is the first of January of that year. The
     * current time when the text is no date.
     */
    public static Date strToDateFormat(String yyyyMMdd) {
        if (yyyyMMdd == null) {
            return new Date();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(yyyyMMdd);
        } catch (ParseException e) {
            if (yyyyMMdd.length() >= 4) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Integer.parseInt(yyyyMMdd.substring(0, 4)), Calendar.JANUARY, 1);
                    return calendar.getTime();
                } catch (NumberFormatException ignored) {
                    // not a year either
                }
            }
            return new Date();
        }
    }
}
