package com.melnotia.maimai.ui.wheelpicker.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the compact number yyyyMMdd, the form a birthday is stored in (1 January 1998 is
 * 19980101).
 */
public class DateUtils {

    private static final String COMPACT_FORMAT = "yyyyMMdd";

    public static int toCompactDate(Date date) {
        return Integer.parseInt(new SimpleDateFormat(COMPACT_FORMAT, Locale.ENGLISH).format(date));
    }

    /**
     * The date of a yyyyMMdd text; null when it is not one.
     */
    public static Date parseCompactDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(COMPACT_FORMAT, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
