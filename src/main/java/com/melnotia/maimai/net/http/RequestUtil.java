/*
 * Builds the shared request parameters from device, locale and session values and returns them as
 * a Base64-encoded JSON string. It also builds a pretty-printed diagnostic header for logs that
 * adds language, OS version and time zone fields. Both paths fill a fresh object on every call, so
 * a changed token or locale is picked up by the next request. The log header masks any non-empty
 * token before serializing. Its time zone text comes from getTimeZone, which formats the GMT
 * offset of the default zone.
 */
package com.melnotia.maimai.net.http;

import android.os.Build;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 网络请求支持的业务类
 */

public class RequestUtil {


  /**
   * 获取公共参数
   *
   * @return 以 base64 字符串显示
   */
  public static String commonParam() {
    PublicParam param = getPublicParam();

    String json = GsonUtils.toJson2(param);
    // the session token is masked so it never reaches the log
    Logger.tag("PublicParamInterceptor").debug("common param %s",
            TextUtils.isEmpty(param.token) ? json : json.replace(param.token, "***"));
    // NO_WRAP keeps the encoded value on one line. The unmasked JSON is what gets encoded, so the
    // real token is sent while only the logged copy hides it.
    return Base64.encodeToString(GsonUtils.toJson2(param).getBytes(), Base64.NO_WRAP);
  }

  private static PublicParam getPublicParam() {
    PublicParam param = new PublicParam();
    // This timestamp is in seconds, whereas the log header stores milliseconds.
    param.ts = System.currentTimeMillis() / 1000;
    param.version = DeviceUtils.sAppVersion;
    param.did = DeviceUtils.sDeviceId;
    param.realDid = DeviceUtils.getAndroidId();
    param.model = Build.MODEL;
    // Country comes from the app's current locale here, while the log header takes it from the
    // system locale.
    param.country = LocaleUtils.getCurrentLocale().getCountry();
    param.platform = 2;
    param.token = UserSession.getToken();
    param.vendor = Build.MANUFACTURER;
    param.channel = DeviceUtils.sChannel;
    param.pv = 1;
    param.app = DeviceUtils.getAppFlavor();
    return param;
  }

  /**
   * Gson also serializes inherited fields, so one JSON object carries both the public parameters
   * and these extra log fields.
   */
  private static class LogPublicParam extends PublicParam {
    String appLanguage;
    String osLanguage;
    String osVersion;
    String timeZone;
  }

  public static String getLogHeadInfo() {
    try {
      LogPublicParam param = new LogPublicParam();
      param.ts = System.currentTimeMillis();
      param.version = DeviceUtils.sAppVersion;
      param.did = DeviceUtils.sDeviceId;
      param.realDid = DeviceUtils.getAndroidId();
      param.model = Build.MODEL;
      param.country = LocaleUtils.getSystemLocale().getCountry();
      param.platform = 2;
      // An empty or null token is kept as it is, and any real token becomes "***", so the header
      // never carries it.
      param.token = TextUtils.isEmpty(UserSession.getToken()) ? UserSession.getToken() : "***";
      param.vendor = Build.MANUFACTURER;
      param.channel = DeviceUtils.sChannel;
      param.appLanguage = LocaleUtils.getCurrentLocale().getLanguage();
      param.osLanguage = LocaleUtils.getSystemLocale().getLanguage();
      param.osVersion = Build.VERSION.RELEASE;
      param.timeZone = getTimeZone();

      // Pretty printing spreads the JSON over several lines for reading in logs. Any exception
      // while gathering the values yields an empty string instead.
      return new GsonBuilder().setPrettyPrinting().create().toJson(param);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 获取系统时区
   *
   * @return GMT offset text of the default time zone
   */
  public static String getTimeZone() {
    java.util.Calendar cal = java.util.Calendar.getInstance();
    java.util.Calendar cal2 = java.util.Calendar.getInstance();
    cal.setTimeZone(cal2.getTimeZone());
    cal.set(cal2.get(Calendar.YEAR), 11, 31, 13, 0, 0);
    return getTimeZoneText(cal2.getTimeZone(), true);
  }

  /**
   * Formats the GMT offset of the given time zone, wrapped for the default locale's text direction.
   */
  private static String getTimeZoneText(TimeZone tz, boolean defautRtl) {
    Date now = new Date();
    // Use SimpleDateFormat for this to put things in the right locale
    SimpleDateFormat gmtFormat = new SimpleDateFormat("ZZZZ");
    gmtFormat.setTimeZone(tz);
    String gmtString = gmtFormat.format(now);
    // Ensure that the "GMT+" stays with the "00:00"
    BidiFormatter bidiFormatter = BidiFormatter.getInstance();
    final Locale locale = Locale.getDefault();
    // Direction follows the default locale, so an offset such as "GMT+08:00" is wrapped for RTL
    // text in a right-to-left locale and for LTR text otherwise.
    final boolean isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    gmtString = bidiFormatter.unicodeWrap(gmtString,
            isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
    return gmtString;
  }

}
