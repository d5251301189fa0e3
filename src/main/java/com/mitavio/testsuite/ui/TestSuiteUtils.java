/*
 * Static helpers for the test suite screens. Some count instances, inventory and logs reported by
 * InspectorManager. Others format revenue, times, durations, lists and maps as display text, or
 * load the app icon, version name, a remote bitmap and the bidding icon span. The methods do not
 * depend on one another, apart from formatTime and formatTimeSpan sharing timeFormat.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.mitavio.sdk.core.InsManager;
import com.mitavio.sdk.inspector.InspectorManager;
import com.mitavio.sdk.inspector.logs.InstanceLog;
import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.model.BaseInstance;
import com.mitavio.testsuite.R;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestSuiteUtils {
    /**
     * 24-hour clock time in the default time zone, e.g. "14:05:09"; shared by every call to
     * formatTime.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static int countAvailableInstances(int inventoryId) {
        // The inventory id is passed as a string; a null or empty result counts as 0.
        List<BaseInstance> items = InspectorManager.getInstance().getAvailableInstance(inventoryId + "");
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10dp at density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    public static int resolveInventorySize(PlacementItem placement) {
        int inventoryId = placement.id;
        int inventorySize = InspectorManager.getInstance().getInventorySize(inventoryId + "");
        // An inspector size of zero or less falls back to the size stored on the placement.
        if (inventorySize <= 0) {
            inventorySize = placement.inventorySize;
        }
        return inventorySize;
    }

    public static int countTaggedLogs(List<InstanceLog> logs) {
        int count = 0;
        if (logs == null || logs.isEmpty()) {
            return count;
        }
        for (InstanceLog log : logs) {
            if (log == null) continue;
            int eventTag = log.getEventTag();
            // Only logs with these two event tags are counted; null entries are skipped.
            if (eventTag == 5001 || eventTag == 5003) {
                count++;
            }
        }
        return count;
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized Bitmap getAppIcon(Context context) {
        Bitmap bitmap = null;
        try {
            Context appContext = context.getApplicationContext();
            PackageManager manager = appContext.getPackageManager();
            Drawable icon = manager.getApplicationIcon(context.getPackageName());

            if (icon instanceof BitmapDrawable) {

                // The drawable's bitmap is returned directly.
                bitmap = ((BitmapDrawable) icon).getBitmap();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    icon instanceof AdaptiveIconDrawable) {
                // Adaptive icons (API 26+) are drawn into a new ARGB_8888 bitmap at their
                // intrinsic size, clamped to at least 1x1 so a zero or negative size still gives a
                // valid bitmap. Other drawable types leave the result null.
                int intrinsicWidth = icon.getIntrinsicWidth();
                int intrinsicHeight = icon.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 1,
                        intrinsicHeight > 0 ? intrinsicHeight : 1, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package also yields null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Downloads and decodes a bitmap from the given url.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // A malformed URL leaves myFileUrl null; the openConnection call below then throws,
            // and the method returns null.
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // decodeStream gives null for data it cannot decode; any network or I/O error is
            // caught below and also gives null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    public static String formatRevenue(double revenue) {
        // NaN, zero and negative revenue all render as "$0.0".
        if (Double.isNaN(revenue) || revenue <= 0) {
            return "$0.0";
        }
        try {
            String revenueFormatted = "$";
            // Infinite input makes this constructor throw NumberFormatException, which is logged
            // and ends as "$0.0".
            BigDecimal bd = new BigDecimal(revenue);
            // Rounds half up to six decimal places, so the string carries six fraction digits,
            // e.g. 1.5 gives "1.500000".
            bd = bd.setScale(6, RoundingMode.HALF_UP);
            String decimalStr = bd.toString();
            if (decimalStr.indexOf(".") > 0) {
                // Trailing zeros and then a bare trailing dot are stripped: "1.500000" becomes
                // "$1.5", "2.000000" becomes "$2", and a value such as 0.0000001 rounds to
                // "0.000000" and becomes "$0".
                revenueFormatted += decimalStr.replaceAll("0+?$", "").replaceAll("[.]$", "");
            } else {
                revenueFormatted += decimalStr;
            }
            return revenueFormatted;
        } catch (Exception e) {
            DeveloperLog.LogE("Instance getRevenue Error: " + e.getMessage());
        }
        return "$0.0";
    }

    public static String formatTime(long time) {
        // The millisecond timestamp is formatted as a Number through the shared timeFormat.
        return timeFormat.format(time);
    }

    public static String formatTimeSpan(long start, long end) {
        long spend = end - start;
        String spendText;
        if (spend > 0) {
            // A 1500 ms span gives e.g. "14:05:09 in 1.5s"; a zero or negative span shows only the
            // start time.
            spendText = formatTime(start) + " in " + ((spend / 1000.0)) + "s";
        } else {
            spendText = formatTime(start);
        }
        return spendText;

    }

    public static String getNetworkName(BaseInstance instance) {
        return InsManager.getNetworkName(instance);
    }

    public static String toDisplayString(Object obj) {
        StringBuilder sb = new StringBuilder();
        // Lists and arrays, including primitive arrays read through reflection, are joined with ",
        // "; null elements appear as "null".
        if (obj instanceof List) {
            List list = (List) obj;
            int count = list.size();
            for (int i = 0; i < count; i++) {
                sb.append(list.get(i));
                if (i != count - 1) {
                    sb.append(", ");
                }
            }
        } else if (obj != null && obj.getClass().isArray()) {
            int count = Array.getLength(obj);
            for (int i = 0; i < count; i++) {
                sb.append(Array.get(obj, i));
                if (i != count - 1) {
                    sb.append(", ");
                }
            }
        } else {
            // Any other object uses its toString. A null argument reaches here and throws
            // NullPointerException, which formatMap avoids by skipping null values.
            sb.append(obj.toString());
        }
        return sb.toString();
    }

    /**
     * Joins only the first n items with ", ": ["a","b","c"] with n 2 gives "a, b". An n at least
     * the size joins all, and an n of 0 or less gives "".
     */
    public static String joinFirstN(List<String> list, int n) {
        StringBuilder sb = new StringBuilder();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (i < n) {
                sb.append(list.get(i));
                if (i != count - 1) {
                    if (i != n - 1) {
                        sb.append(", ");
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * Puts spliter only between items, not after the last; an empty list gives "".
     */
    public static String joinWith(List<String> itemList, String spliter) {
        StringBuilder sb = new StringBuilder();
        int count = itemList.size();
        for (int i = 0; i < count; i++) {
            sb.append(itemList.get(i));
            if (i != count - 1) {
                sb.append(spliter);
            }
        }
        return sb.toString();
    }

    public static String formatMap(Map<String, Object> infoMap) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, Object>> entries = infoMap.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // One "key: value" line per entry with a non-empty key and a non-null value, in the
            // map's iteration order.
            if (!TextUtils.isEmpty(key) && value != null) {
                sb.append(entry.getKey()).append(": ")
                        .append(toDisplayString(value))
                        .append("\n");
            }
        }
        String text = sb.toString();
        if (text.endsWith("\n")) {
            // Drops the final newline so the text does not end with an empty line.
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }


    public static ImageSpan createBiddingIconSpan(Context context) {
        Bitmap orgIconBmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adts_ai_bindding);
        // ALIGN_CENTER centers the bitmap vertically on the text line.
        return new ImageSpan(context, orgIconBmp, ImageSpan.ALIGN_CENTER);
    }


    public static String formatDurationMs(long startMillis, long endMillis) {
        long duration = endMillis - startMillis;
        // A duration of a second or more is split into whole seconds and leftover milliseconds,
        // unpadded: 1500 gives "1s500ms" and 2005 gives "2s5ms". 999 gives "999ms", and zero or
        // negative gives "0ms".
        return duration > 0 ? (duration < 1000 ? (duration + "ms") : ((duration / 1000) + "s" + (duration % 1000) + "ms")) : "0ms";
    }

    public static synchronized String getVersionName(Context context) {
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Can be null when the manifest sets no version name.
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception, such as a missing package, so failures give an empty string.
        return "";
    }

}
