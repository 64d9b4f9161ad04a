package com.melnotia.maimai.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 时间单位常量
 * <p>
 * 单位为毫秒，方便时间处理[转换为特定单位]
 *
 */
public final class TimeUnits {

    /**
     * 毫秒
     */
    public static final int MILLISECOND = 1;


    /**
     * 秒
     */
    public static final int SECOND = 1000 * MILLISECOND;


    /**
     * 分钟
     */
    public static final int MINUTE = 60 * SECOND;

    /**
     * 小时
     */
    public static final int HOUR = 60 * MINUTE;

    /**
     * 天
     */
    public static final int DAY = 24 * HOUR;

    /**
     * 时间单位注解
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeUnitAnnotation {
    }
}
