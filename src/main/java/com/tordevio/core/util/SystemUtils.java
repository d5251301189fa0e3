/*
 * Static helpers shared across the app: email and password format checks, dp/px conversion, and
 * reads of package version, channel meta-data, locale, SIM country, network type and Build fields.
 * They also scan installed packages into ThirdAppInfo lists, which the scan methods return
 * directly. getUniquePsuedoID combines getBuildInfo and getSerialInfo into a MacInfo whose id is a
 * UUID built from their two hash codes. getChannelName caches its answer in sChannel, so the first
 * successful lookup fixes the value for the process. Methods that take no Context go through
 * FobApp.getContext(), which must be ready before they are called.
 */
package com.tordevio.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.tordevio.core.FobApp;
import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.entity.ThirdAppInfo;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

	/**
	 * The scan methods never assign this field; they build and return their own local lists, so it
	 * stays null until assigned from outside.
	 */
	public static List<ThirdAppInfo> mLocalInstallApps;
	/**
	 * Cache for getChannelName; while it is empty, each call repeats the meta-data lookup until a
	 * non-empty value has been stored.
	 */
	public static String sChannel = "";

	/**
	 * 判断邮箱格式
     */
	public static boolean checkEmail(String str) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 密码验证规则
	 * 长度为6-32个字符，不能存在空格
     */
	public static boolean checkPassword(String str) {
		// Allows 6 to 32 non-whitespace characters across the whole string: "abc12" fails on
		// length and "abc 123" fails on the space.
		Pattern p = Pattern.compile("^\\S{6,32}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getAppVersion(Context context) {
		String pkName = context.getPackageName();
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// If the package lookup fails, versionName stays empty and the result ends in a bare
		// hyphen.
		return pkName + "-" + versionName;
	}

	public static String getAppVersion2(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getBuildInfo(String appId) {
		String mobilePsuedoId = appId;
		// Appends one digit per Build field, each being that field's string length mod 10; the
		// leading "" makes + concatenate the digits instead of summing them, so BOARD length 12
		// and BRAND length 7 append "27".
		mobilePsuedoId += "" + Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10;

		mobilePsuedoId += "" + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10;

		mobilePsuedoId += "" + Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10;

		mobilePsuedoId += "" + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10;

		mobilePsuedoId += "" + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10;

		// Here += on a String appends the digit as text. A null appId is not rejected, because
		// concatenation turns it into the text "null".
		mobilePsuedoId += Build.USER.length() % 10; // 13 digits
		return mobilePsuedoId;
	}

	public static String getChannelName() {
		// Returns the cached channel once one has been resolved, skipping the package lookup.
		if (!TextUtils.isEmpty(sChannel)) {
			return sChannel;
		}
		try {
			ApplicationInfo manager = FobApp.getContext().getPackageManager()
					.getApplicationInfo(FobApp.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle meta = manager.metaData;
			// Missing meta-data or a missing key gives null here, which the next check turns into
			// "official", so a successful lookup never leaves the cache null or empty.
			sChannel = meta == null ? null : meta.getString("UMENG_CHANNEL");
			if (TextUtils.isEmpty(sChannel)) {
				sChannel = "official";
				return  sChannel;
			}
			return sChannel;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure sChannel stays empty and is returned, so the next call tries
			// again.
			e.printStackTrace();
		}
		return sChannel;
	}

	public static String getCountryCode() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		if (TextUtils.isEmpty(country)) {
			country = "";
		}
		return country;
	}

	public static String getDeviceInfo() {
		return Build.MODEL + "," + Build.MANUFACTURER + "," + Build.BRAND;
	}

	public static String getDeviceInfo2() {
		return Build.MODEL + "," + Build.MANUFACTURER + "," + Build.BRAND + ","
				+ Build.VERSION.RELEASE;
	}

	/**
	 * 获取硬件名称
     */
	public static String getHardWare() {
		String hardWare = Build.HARDWARE;
		if (TextUtils.isEmpty(hardWare)) {
			hardWare = "";
		}
		return hardWare;
	}

	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	/**
	 * 获取设备型号
     */
	public static String getModel() {
		String model = Build.MODEL;
		if (TextUtils.isEmpty(model)) {
			model = "";
		}
		return model;
	}

	public static String getNetType(Context context) {
		String type = "";
		try {
			// 判断当前是移动网络还是wifi网络
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Probes the wifi and mobile networks only when some network is active; with none, the
			// result stays empty.
			if (connectivityManager.getActiveNetworkInfo() != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (networkInfo != null && networkInfo.isConnected()) {
					type = "wifi";
				}

				// Checked after wifi, so when both report connected the result is "mobile".
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null && networkInfo.isConnected()) {
					type = "mobile";
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null service, logs and returns whatever type was set before
			// it, possibly empty.
			e.printStackTrace();
		}
		return type;
	}

	public static String getOS() {
		String brand = Build.BRAND;
		if (TextUtils.isEmpty(brand)) {
			brand = "";
		}
		String version = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(version)) {
			version = "";
		}
		return brand + "-" + version;
	}

	public static String getOSBrand() {
		String brand = Build.BRAND;
		if (TextUtils.isEmpty(brand)) {
			brand = "";
		}
		return brand;
	}

	/**
	 * 获取操作系统版本
     */
	public static String getOSVersion() {
		String version = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(version)) {
			version = "";
		}
		return version;
	}

	/**
	 * 获取包名
     */
	public static String getPackName() {
		String packName = FobApp.getContext().getPackageName();
		if (TextUtils.isEmpty(packName)) {
			packName = "";
		}
		return packName;
	}

	public static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			// /proc/<pid>/cmdline separates arguments with NUL bytes; readLine stops only at a
			// line break, and trim() strips trailing NULs because they sort below space.
			reader = new BufferedReader(new FileReader("/proc/" + pid
					+ "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			// An empty file makes readLine return null, and that null is returned as is.
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// Reached only when opening or reading fails, after the finally block has closed the
		// reader.
		return "";
	}

	public static String getRunningProcesses(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			String processName = procInfo.processName;
		}
		return "";
	}

	public static String getSerialInfo() {
		try {
			Class<?> c = Build.class;
			// Reads Build.SERIAL by reflection; any failure, including a null value making
			// toString throw, falls back to the fixed text "serial".
			Field field = c.getField("SERIAL");
			return field.get(null).toString();
		} catch (Exception e) {
		}
		return "serial";
	}

	public static String getSimCountryCode(Context context) {
		String country = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A failed lookup or a null or empty ISO code both end up as an empty string, never
			// null.
			country = telephonyManager.getSimCountryIso();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(country)) {
			country = "";
		}
		return country;
	}

	public static MacInfo getUniquePsuedoID(String appId) {
		LogUtils.d("appid:" + appId);
		String mobilePsuedoId = getBuildInfo(appId);
		String serialInfo = getSerialInfo();
		long n = 0;
		if (!TextUtils.isEmpty(mobilePsuedoId)) {
			// getBuildInfo always appends 13 digits, so this branch always runs; the 32-bit hash
			// is sign-extended to long, so a hash of -1 fills all 64 high bits of the UUID.
			n = mobilePsuedoId.hashCode();
		}
		long m = 0;
		if (!TextUtils.isEmpty(serialInfo)) {
			m = serialInfo.hashCode();
		}
		// String.hashCode is deterministic, so the same appId, Build fields and serial always give
		// the same UUID.
		UUID deviceId = new UUID(n, m);
		LogUtils.i(FobApp.getContext(), "mac " + deviceId.toString());
		return new MacInfo(appId, mobilePsuedoId, serialInfo, deviceId.toString());
	}

	public static MacInfo getUniquePsuedoID(String appId, String mac) {
		// Uses the caller's mac as the id instead of a derived UUID, and returns null when either
		// argument is null or empty.
		if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(appId)) {
			String mobilePsuedoId = getBuildInfo(appId);
			String serialInfo = getSerialInfo();
			return new MacInfo(appId, mobilePsuedoId, serialInfo, mac);
		}
		return null;
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 获取版本名
     */
	public static String getVerName() {
		String verName = "";
		try {
			String packName = FobApp.getContext().getPackageName();
			verName = FobApp.getContext().getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	public static List<ThirdAppInfo> getLocalInstallApps() {
		return mLocalInstallApps;
	}

	public static boolean isAlive(Process process) {
		if (process != null) {
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so the exception means alive; a null process counts as not alive.
				process.exitValue();
				return false;
			} catch (IllegalThreadStateException e) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInstallOnSDCard() {
		PackageManager localPackageManager = FobApp.getContext().getPackageManager();
		try {
			// Tests the FLAG_EXTERNAL_STORAGE bit in this app's own flags; a failed lookup reports
			// false.
			if((ApplicationInfo.FLAG_EXTERNAL_STORAGE & localPackageManager.getApplicationInfo(FobApp.getContext().getPackageName(), 0).flags) != 0)
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isLollipopOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isSystemBrowser(String packageName) {
		return "com.android.browser".equals(packageName) || "com.huawei.browser".equals(packageName)
				|| "com.android.chrome".equals(packageName);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest like dip2px: 28px at density 2.75 gives 10.18 + 0.5, cast to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static List<ThirdAppInfo> scanAllInstallAppList(String packName, PackageManager localPackageManager) {
		// An empty exclusion string turns off the withoutApps filter.
		return scanAllInstallAppList(packName, localPackageManager, "");
	}

	public static List<ThirdAppInfo> scanAllInstallAppList(String packName, PackageManager localPackageManager, String withoutApps) {
		List<ThirdAppInfo> installApps = new ArrayList<>();

		try {
			List<PackageInfo> lpi = localPackageManager.getInstalledPackages(0);

			for (int i = 0; i < lpi.size(); i++) {
				PackageInfo pi = lpi.get(i);
				if (!packName.equals(pi.packageName)) {
					// withoutApps is matched with String.contains, so a package is skipped
					// whenever its name appears anywhere in that string, even inside a longer
					// name.
					if (!TextUtils.isEmpty(withoutApps) && withoutApps.contains(pi.packageName)) {
						LogUtils.i("直连列表过滤掉包名 : " + pi.packageName);
						continue;
					}
					ThirdAppInfo appInfo = new ThirdAppInfo();
					appInfo.setPackageName(pi.packageName);
					// Sets a fallback title from applicationInfo.name, which the loaded label then
					// replaces; if loadLabel throws, the package is skipped.
					appInfo.setAppTitle(pi.applicationInfo.name);
					try {
						appInfo.setAppTitle(pi.applicationInfo.loadLabel(localPackageManager).toString());
					} catch (Exception e) {
						LogUtils.w("getAppName not Exception => " + e);
						continue;
					}
					// Only packages with a non-null icon are added, and loadIcon is called twice,
					// once for the check and once for the stored value.
					if (pi.applicationInfo.loadIcon(localPackageManager) != null) {
						appInfo.setImage(pi.applicationInfo.loadIcon(localPackageManager));
						installApps.add(appInfo);
					}
				}
			}
		} catch (Exception e) {
			// A failure outside the per-package try stops the scan and returns the entries
			// gathered so far.
			LogUtils.e("===============获取应用包信息失败");
		}
		return installApps;
	}

	/**
	 * 得到本地不是系统应用的列表（系统浏览器除外）
     */
	public static List<ThirdAppInfo> scanLocalInstallAppList(String packName, PackageManager localPackageManager) {
		return scanLocalInstallAppList(packName, localPackageManager, "");
	}

	/**
	 * 得到本地不是系统应用的列表（系统浏览器除外）
     */
	public static List<ThirdAppInfo> scanLocalInstallAppList(String packName, PackageManager localPackageManager, String withoutApps) {
		List<ThirdAppInfo> installApps = new ArrayList<>();

		try {
			long start = System.currentTimeMillis();
			List<PackageInfo> lpi = localPackageManager.getInstalledPackages(0);
			long end = System.currentTimeMillis();
			LogUtils.i("getInstalledPackages size = " + lpi.size() + "times = > " + (end - start));
			for (int i = 0; i < lpi.size(); i++) {
				PackageInfo pi = lpi.get(i);
				// Keeps non-system apps, plus the three browser packages isSystemBrowser accepts
				// even when they carry the system flag.
				if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)||isSystemBrowser(pi.packageName)) {
					// 过滤掉配置的应用包名
					if (!TextUtils.isEmpty(withoutApps) && withoutApps.contains(pi.packageName)) {
						LogUtils.i("直连列表过滤掉包名 : " + pi.packageName);
						continue;
					}
					// 过滤掉自己
					if (packName.equals(pi.packageName)) {
						continue;
					}
					ThirdAppInfo appInfo = new ThirdAppInfo();
					appInfo.setPackageName(pi.packageName);
					appInfo.setAppTitle(pi.applicationInfo.name);
					try {
						appInfo.setAppTitle(pi.applicationInfo.loadLabel(localPackageManager).toString());
					} catch (Exception e) {
						LogUtils.w("getAppName not Exception => " + e);
						continue;
					}
					if (pi.applicationInfo.loadIcon(localPackageManager) != null) {
						appInfo.setImage(pi.applicationInfo.loadIcon(localPackageManager));
						installApps.add(appInfo);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("===============获取应用包信息失败");
		}
		return installApps;
	}

	public static void showSoftInputFromWindow(Activity ac, EditText editText) {
		// Makes the field focusable in touch mode before requesting focus, then asks the window to
		// keep the soft keyboard visible.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		ac.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
