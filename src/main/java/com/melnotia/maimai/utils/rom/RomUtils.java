package com.melnotia.maimai.utils.rom;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {
	private static final String TAG = "RomUtils";

	public static final String EMUI_VERSION_PROP = "ro.build.version.emui";
	public static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
	public static final String DISPLAY_ID_PROP = "ro.build.display.id";
	private static final String OPPO_VERSION_PROP = "ro.build.version.opporom";
	private static final String VIVO_VERSION_PROP = "ro.vivo.os.version";

	/**
	 * 获取emui版本号
	 */
	public static double getEmuiVersion() {
		// Starts at 4 and stays 4 if the property is missing or unparsable, since any exception is
		// caught below.
		double emuiVersion = 4;
		try {
			String emuiVersionStr = getSystemProperty(EMUI_VERSION_PROP, "");
			// Keeps the text after the first underscore, so "X_4.1" gives 4.1. With no underscore,
			// indexOf is -1 and the whole string is parsed, and an empty value makes parseDouble
			// throw.
			String version = emuiVersionStr.substring(emuiVersionStr.indexOf("_") + 1);
			emuiVersion = Double.parseDouble(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emuiVersion;
	}

	public static boolean isHuawei() {
		// Case-sensitive substring match on the manufacturer.
		if (Build.MANUFACTURER.contains("HUAWEI")) {
			return true;
		}
		return false;
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_NAME_PROP, ""));
	}

	public static boolean isMiuiV6() {
		String miuiVname = getMiuiVersionName();
		if (miuiVname.isEmpty()) {
			return false;
		}
		try {
			// Skips the first character and parses the rest as an integer, so "V12" gives 12 and
			// passes. A bare "V" leaves an empty string, throws NumberFormatException and yields
			// false.
			int miuiVnameInt = Integer.valueOf(miuiVname.substring(1));
			return miuiVnameInt >= 6;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isMiuiV9() {
		String miuiVname = getMiuiVersionName();
		if (miuiVname.isEmpty()) {
			return false;
		}
		try {
			// Same parse as isMiuiV6 with a threshold of 9, so "V8" is false and "V10" is true.
			int miuiVnameInt = Integer.valueOf(miuiVname.substring(1));
			return miuiVnameInt >= 9;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String getMiuiVersionName() {
		// Reads the same property twice: once inside isMiui to test that it is non-empty, then
		// again to return it.
		return isMiui() ? getSystemProperty(MIUI_VERSION_NAME_PROP, "") : "";
	}

	public static boolean isFlyme() {
		// Lower-cases the display id so any capitalization of "flyme" matches.
		return getDisplayId().toLowerCase().contains("flyme");
	}

	public static boolean isFlymeV5() {
		String flyDisplayId = getFlymeDisplayId();
		if (flyDisplayId.isEmpty()) {
			return false;
		}
		try {
			int flymeInt;
			if (flyDisplayId.toLowerCase().contains("os")) {
				// full flyme: Flyme OS 5.1.5.0G
				flymeInt = Integer.valueOf(flyDisplayId.substring(9, 10));
			} else {
				// short flyme: Flyme 3.0.2.0X
				flymeInt = Integer.valueOf(flyDisplayId.substring(6, 7));
			}
			// Matches version 5 exactly, unlike isFlymeV4, which accepts 4 and above.
			return flymeInt == 5;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFlymeV4() {
		String flyDisplayId = getFlymeDisplayId();
		if (flyDisplayId.isEmpty()) {
			return false;
		}
		try {
			int flymeInt;
			if (flyDisplayId.toLowerCase().contains("os")) {
				// full flyme: Flyme OS 4.5.5.0G
				flymeInt = Integer.valueOf(flyDisplayId.substring(9, 10));
			} else {
				// short flyme: Flyme 3.0.2.0X
				flymeInt = Integer.valueOf(flyDisplayId.substring(6, 7));
			}
			// Accepts 4 or higher, so a device that passes isFlymeV5 also passes here.
			return flymeInt >= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String getFlymeDisplayId() {
		return isFlyme() ? getSystemProperty(DISPLAY_ID_PROP, "") : "";
	}

	private static String getDisplayId() {
		return getSystemProperty(DISPLAY_ID_PROP, "");
	}

	/**
	 * check whether has miui version name
	 */
	public static boolean hasMiuiVersionName() {
		// Uses the shell getprop path, and a null from a failed read also counts as absent.
		return !TextUtils.isEmpty(getPropViaShell(MIUI_VERSION_NAME_PROP));
	}

	/**
	 * check whether the display id names flyme
	 */
	public static boolean hasFlymeDisplayId() {
		String flymeVersionName = getPropViaShell(DISPLAY_ID_PROP);
		if (TextUtils.isEmpty(flymeVersionName)) {
			return false;
		}
		// The lower-cased test already covers the first one, so any capitalization of "flyme"
		// returns true.
		return flymeVersionName.contains("flyme") || flymeVersionName.toLowerCase().contains("flyme");
	}

	/**
	 * 是否是360手机
	 */
	public static boolean isQiku() {
		// Case-sensitive match on either manufacturer substring.
		return Build.MANUFACTURER.contains("QiKU") || Build.MANUFACTURER.contains("360");
	}

	public static String getSystemProperty(String property, String defaultValue) {
		String value = defaultValue;
		try {
			// SystemProperties is not part of the public SDK, so it is looked up by name. invoke
			// passes the class as the receiver, which a static method ignores.
			Class clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			value = (String) get.invoke(clz, property, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Still holds defaultValue if any reflection step threw.
		return value;
	}

	/**
	 * get sys prop via shell
	 *
	 * @param name name of the property to get.
	 * @return the value of the property, or <i>null</i> if it cannot be read
	 */
	public static String getPropViaShell(final String name) {
		String line = null;
		BufferedReader input = null;
		try {
			// Runs getprop in a new process and keeps only the first line of its output. readLine
			// gives null if the process printed nothing.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + name);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e(TAG, "Unable to read sysprop " + name, ex);
			// An IOException yields null, and the finally block still closes the reader.
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	public static boolean isOppo() {
		// Treats any non-empty OPPO ROM version property as an OPPO device.
		return !TextUtils.isEmpty(getSystemProperty(OPPO_VERSION_PROP, ""));
	}

}
