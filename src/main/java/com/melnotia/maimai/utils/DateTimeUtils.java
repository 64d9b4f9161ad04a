/*
 * Formats and parses dates for the app. Millisecond values, Date objects and date strings become
 * text through SimpleDateFormat pinned to Locale.ENGLISH, and strings parse back to milliseconds.
 * Several display patterns switch field order when RtlUtil reports a right-to-left layout, but
 * that check runs once when the class loads, so those patterns stay fixed for the process. Every
 * offset overload ends in scaleMillis plus formatMillis, so an offset in TimeUnits units is turned
 * into milliseconds and added before formatting. Shared static formatters are reused across calls,
 * while the methods taking a pattern string build a new SimpleDateFormat each time.
 */
package com.melnotia.maimai.utils;

import com.melnotia.maimai.utils.TimeUnits.TimeUnitAnnotation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * 时间工具类
 *
 */
public final class DateTimeUtils {

    public static final String TIME_FORMAT_HMS = "HH:mm:ss";
    public static final String TIME_FORMAT_HM = "HH:mm";
    public static final String TIME_FORMAT_MS = "mm:ss";

    /**
     * Derived step by step: 60, then 3,600, then 86,400 seconds.
     */
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    /**
     * The 1000L makes the multiplication long, giving 3,600,000.
     */
    public static final long MILLIS_PER_HOUR = SECONDS_PER_HOUR * 1000L;

    public static final String DATE_TIME_MULTILINE_FORMAT = "yyyy/MM/dd\nHH:mm";

    /**
     * Read once during class initialisation, so the RTL-dependent patterns below never change
     * afterwards; formatDuration asks RtlUtil again on each call instead.
     */
    private static final boolean isRtl = RtlUtil.isRtlLayout();

    /**
     * In RTL the time comes before the date. This is also the pattern of dateTimeFormatter, which
     * the offset overloads without a DateFormat argument use.
     */
    public static final String DATE_TIME_FORMAT = isRtl ? "HH:mm:ss dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss";

    /** The pattern format(long, String) callers use for a full date and time. */
    public static final String DEFAULT_PATTERN = DATE_TIME_FORMAT;

    public static final String SHORT_DATE_TIME_FORMAT = isRtl ? "HH:mm dd/MM/yyyy" : "dd/MM/yyyy HH:mm";

    public static final String DATE_FORMAT = isRtl ? "dd/MM/yyyy" : "dd/MM/yyyy";

    public static final String DATE_FORMAT_DOTS = isRtl ? "dd.MM.yyyy" : "dd.MM.yyyy";

    /**
     * LTR puts the month before the day (MM/dd) while RTL uses dd/MM, so the branches differ in
     * field order as well as in where the time sits.
     */
    public static final String DAY_MONTH_TIME_FORMAT = isRtl ? "HH:mm dd/MM" : "MM/dd HH:mm";

    public static final String DAY_MONTH_TIME_SECONDS_FORMAT = isRtl ? "HH:mm:ss dd/MM" : "MM/dd HH:mm:ss";

    /**
     * Fixed zero offset with no daylight-saving rules, suitable for formatMillisInZone.
     */
    public static final TimeZone UTC_ZONE = new SimpleTimeZone(0, "UTC");

    /**
     * Default formatter for the three-argument offset overloads, shared by all their calls.
     */
    private static final DateFormat dateTimeFormatter = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
    /**
     * Package-visible shared formatters behind formatShortDateTime, formatDotDate and
     * formatCompactDate.
     */
    static SimpleDateFormat shortDateTimeFormatter = new SimpleDateFormat(SHORT_DATE_TIME_FORMAT, Locale.ENGLISH);
    static SimpleDateFormat dotDateFormatter = new SimpleDateFormat(DATE_FORMAT_DOTS, Locale.ENGLISH);
    static SimpleDateFormat compactDateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    private DateTimeUtils() {
        // Throwing here also blocks creation through reflection, so the class stays static-only.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // =========
    // = 格式化 =
    // =========

    /**
     * 毫秒数格式化为字符串，采用指定格式
     *
     * @param timeInMillis 类型为long,待格式化的时间(毫秒)
     * @param dateFormat   指定的时间格式,如yyyy-MM-dd HH:mm:ss
     * @return 字符串时间
     */
    public static String formatMillis(final long timeInMillis, final DateFormat dateFormat) {
        // The result follows whatever time zone and leniency the caller set on dateFormat.
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * 毫秒数格式化为字符串，采用指定格式,如yyyy-MM-dd HH:mm:ss
     *
     * @param timeInMillis  类型为long,待格式化的时间(毫秒)
     * @param formatPattern 时间格式
     * @return 字符串时间
     */
    public static String formatMillisWithPattern(final long timeInMillis, final String formatPattern) {
        // New formatter each call in the default time zone; ENGLISH keeps digits ASCII and month
        // or day names in English.
        SimpleDateFormat format = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
        return format.format(new Date(timeInMillis));
    }

    /**
     * 按指定时区格式化
     *
     * @param timeInMillis
     * @param formatPattern
     * @param timeZone
     * @return 字符串时间
     */
    public static String formatMillisInZone(final long timeInMillis, final String formatPattern, final TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
        // The zone must be set before format. For example, 0 ms with UTC_ZONE and "HH:mm" gives
        // "00:00".
        format.setTimeZone(timeZone);

        return format.format(new Date(timeInMillis));
    }


    /**
     * 将表示时间的字符串解析为毫秒数
     *
     * @param dateString 待解析的时间字符串
     * @param dateFormat 解析格式
     * @return 毫秒数，解析失败返回-1
     */
    public static long parseToMillis(final String dateString, final DateFormat dateFormat) {
        // A ParseException is printed and swallowed, so failure shows only as the -1 below.
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * 格式化时间
     *
     * @param date
     * @param dateFormat 指定的时间格式,如yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String formatDate(final Date date, final DateFormat dateFormat) {
        return dateFormat.format(date);
    }

    /**
     * 格式化时间
     *
     * @param date
     * @param formatPattern
     * @return
     */
    public static String formatDateWithPattern(final Date date, final String formatPattern) {
        SimpleDateFormat format = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * 将Date转换为毫秒数
     *
     * @param date dateTime
     * @return 毫秒数
     */
    public static long toMillis(final Date date) {
        return date.getTime();
    }

    /**
     * @return 当前时间的Date
     */
    public static Date now() {
        return new Date();
    }

    /**
     * @param timeInMillis 当前时间
     * @param offset       偏移量（可以是-值）
     * @param timeUnit     时间单位，见TimeUnits
     * @return ret
     */
    public static String formatMillisWithOffset(final long timeInMillis, final long offset, @TimeUnitAnnotation final int timeUnit) {
        // Uses the shared dateTimeFormatter, so the text follows DATE_TIME_FORMAT. For example, an
        // offset of -1 with TimeUnits.DAY moves back 86,400,000 ms.
        return formatMillisWithOffset(timeInMillis, dateTimeFormatter, offset, timeUnit);
    }

    /**
     * @param timeInMillis 当前时间
     * @param dateFormat
     * @param offset       偏移量（可以是-值）
     * @param timeUnit     时间单位，见TimeUnits
     * @return
     */
    public static String formatMillisWithOffset(final long timeInMillis, final DateFormat dateFormat, final long offset, @TimeUnitAnnotation final int timeUnit) {
        return formatMillis(timeInMillis + scaleMillis(offset, timeUnit), dateFormat);
    }

    /**
     * @param dateString ds
     * @param offset     偏移量
     * @param timeUnit   时间单位，见TimeUnits
     * @return 时间格式item
     */
    public static String formatStringWithOffset(final String dateString, final long offset, @TimeUnitAnnotation final int timeUnit) {
        return formatStringWithOffset(dateString, dateTimeFormatter, offset, timeUnit);
    }

    /**
     * @param dateString ds
     * @param dateFormat df
     * @param offset     偏移量
     * @param timeUnit   时间单位，见TimeUnits
     * @return ret, or null if dateString cannot be parsed
     */
    public static String formatStringWithOffset(final String dateString, final DateFormat dateFormat, final long offset, @TimeUnitAnnotation final int timeUnit) {
        // A failed parse returns null instead of formatting a value.
        final long parsed;
        try {
            // The same DateFormat both parses and formats, so the output keeps the input's pattern
            // and only the instant moves.
            parsed = dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // For example, an offset of 2 with TimeUnits.HOUR adds 7,200,000 ms to the parsed value.
        final long millis = parsed + scaleMillis(offset, timeUnit);
        return formatMillis(millis, dateFormat);
    }

    /**
     * @param timeMillis dt
     * @param offset     os
     * @param timeUnit   时间单位，见TimeUnits
     * @return ret
     */
    public static String formatDateWithOffset(final Date timeMillis, final long offset, @TimeUnitAnnotation final int timeUnit) {
        return formatDateWithOffset(timeMillis, dateTimeFormatter, offset, timeUnit);
    }

    /**
     * @param date       dt
     * @param dateFormat dtf
     * @param offset     offset
     * @param timeUnit   unit
     * @return ret
     */
    public static String formatDateWithOffset(final Date date, final DateFormat dateFormat, final long offset, @TimeUnitAnnotation final int timeUnit) {
        return formatMillis(toMillis(date) + scaleMillis(offset, timeUnit), dateFormat);
    }

    /**
     * Format: yyyyMMdd
     *
     * @param compactDate
     * @return
     */
    public static Date parseCompactDate(final String compactDate) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        sf.setLenient(false);
        // Pre-set to the current time. If parsing fails, the catch leaves it unchanged and this is
        // what is returned.
        Date date = new Date();
        try {
            date = sf.parse(compactDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取短时间的格式
     * 格式：SHORT_DATE_TIME_FORMAT
     *
     * @param date 时间
     * @return ret
     */
    public static String formatShortDateTime(final Date date) {
        shortDateTimeFormatter.setLenient(false);
        return shortDateTimeFormatter.format(date);
    }

    /**
     * 设置短时间，使用点号进行分离
     * 时间格式：dd.MM.yyyy
     *
     * @param date dt
     * @return ret
     */
    public static String formatDotDate(final Date date) {
        shortDateTimeFormatter.setLenient(false);
        return dotDateFormatter.format(date);
    }

    /**
     * 安全时间格式，没有分隔符
     * 格式：yyyyMMdd
     *
     * @param date daete
     * @return ret
     */
    public static String formatCompactDate(final Date date) {
        shortDateTimeFormatter.setLenient(false);
        return compactDateFormatter.format(date);
    }

    // ======
    // = 日历 =
    // ======

    /**
     * 格式化unix秒时间
     *
     * @param unixTime 时间(秒)
     * @return ret
     */
    public static String formatUnixSeconds(final long unixTime) {

        // Seconds become milliseconds, so 1,500 s becomes 1,500,000 ms before the same-day check.
        return formatSmartTime(unixTime * 1000);
    }

    /**
     * 格式化时间字符串
     *
     * @param millis 时间(毫秒)
     * @return e.g. 12:00 or 10/01/2017
     */
    public static String formatSmartTime(final long millis) {

        // 当前日历
        Calendar current = nowCalendar();
        // 指定时间的日历
        Calendar calendar = toCalendar(millis);

        // Both calendars use the default time zone. Matching year and day-of-year means the same
        // local day, so a time on the previous evening takes the date branch.
        if (current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            // 同一天
            return formatMillisWithPattern(millis, "HH:mm");
        }

        return formatMillisWithPattern(millis, DATE_FORMAT);

    }

    /**
     * 指定时间转换为日历
     *
     * @param millis 时间
     * @return
     */
    public static Calendar toCalendar(final long millis) {
        // Calendar.getInstance uses the default zone and locale, and this drives the field
        // comparisons in formatSmartTime and isToday.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public static Calendar nowCalendar() {
        return toCalendar(System.currentTimeMillis());
    }

    /**
     * 格式化今日
     */
    public static String formatToday() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return sdf.format(new Date());
    }

    /**
     * 是否今日
     *
     * @param millis 时间
     */
    public static boolean isToday(final long millis) {


        // 当前日历
        Calendar current = nowCalendar();
        // 指定时间的日历
        Calendar calendar = toCalendar(millis);

        // Same rule as the same-day check in formatSmartTime.
        return current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);


    }

    /**
     * 格式化时长
     *
     * @param totalSeconds 时长（秒）
     * @return 字符串
     */
    public static String formatDuration(final int totalSeconds) {

        // Checked afresh on every call; in RTL the singular and plural words are the same string.
        final boolean isRtl = RtlUtil.isRtlLayout();

        String minuteString = isRtl ? "دقيقة" : "minute";

        String minutesString = isRtl ? "دقيقة" : "minutes";

        String hourString = isRtl ? "ساعة" : "hour";

        String hoursString = isRtl ? "ساعة" : "hours";

        // Under a minute only seconds appear, so 45 gives "45 s"; negative input also lands here.
        if (totalSeconds < 60) {
            return totalSeconds + " s";
        }

        // For 90, minute is 1 and the remainder is 30, giving "1 minute 30 s". For 120 the result
        // is "2 minutes" with no seconds part.
        if (totalSeconds < SECONDS_PER_HOUR) {
            final int minute = totalSeconds / 60;
            final int remainning = totalSeconds % 60;

            return minute + " " + (minute > 1 ? minutesString : minuteString) + (remainning > 0 ? " " + remainning + " s" : "");
        }

        // For 3,725, hour is 1 and the remainder is 125, which splits into 2 minutes and 5 s: "1
        // hour 2 minutes 5 s". Zero parts are left out.
        if (totalSeconds < SECONDS_PER_DAY) {
            final int hour = totalSeconds / SECONDS_PER_HOUR;
            final int remainning = totalSeconds % SECONDS_PER_HOUR;
            final int minute = remainning / 60;
            final int seconds = remainning % 60;

            return hour + " " + (hour > 1 ? hoursString : hourString) + (minute > 0 ? " " + minute + " " + (minute > 1 ? minutesString : minuteString) : "") + (seconds > 0 ? " " + seconds + " s" : "");

        }
        {
            // Reached from one day up. For 90,061 = 86,400 + 3,600 + 60 + 1 the result is "1 day 1
            // hour 1 minute 1 s". The day word stays English in both layouts.
            final int days = totalSeconds / SECONDS_PER_DAY;
            final int remainning = totalSeconds % SECONDS_PER_DAY;
            final int hour = remainning / SECONDS_PER_HOUR;

            final int remainning1h = remainning % SECONDS_PER_HOUR;

            final int minute = remainning1h / 60;
            final int seconds = remainning1h % 60;

            return days + " " + (days > 1 ? "days" : "day") + (hour > 0 ? " " + hour + " " + (hour > 1 ? hoursString : hourString) : "") + (minute > 0 ? " " + minute + " " + (minute > 1 ? minutesString : minuteString) : "") + (seconds > 0 ? " " + seconds + " s" : "");

        }
    }

    /**
     * 将指定时间偏移量与指定的单位转换为毫秒数
     *
     * @param offset
     * @param timeUnit
     * @return
     */
    private static long scaleMillis(final long offset, @TimeUnitAnnotation final int timeUnit) {
        // TimeUnits values are milliseconds per unit, so an offset of 3 with TimeUnits.MINUTE
        // gives 180,000.
        return offset * timeUnit;
    }

    /** Same as formatMillisWithPattern. */
    public static String format(final long timeInMillis, final String formatPattern) {
        // Both aliases only delegate, so any change in behaviour belongs in
        // formatMillisWithPattern.
        return formatMillisWithPattern(timeInMillis, formatPattern);
    }

    /** Same as formatMillisWithPattern. */
    public static String formatMillis(final long timeInMillis, final String formatPattern) {
        return formatMillisWithPattern(timeInMillis, formatPattern);
    }
}
