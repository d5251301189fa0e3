/*
 * Produces and keeps a per-install device identifier. getUUID checks a static field, then
 * SharedPreferences under MY_UUID, and only then builds a new value. It hashes the eth1 or wlan0
 * MAC, or a random UUID, together with the time and a random number using MD5, then saves and
 * caches the result. getUniq hashes the MAC without time or randomness. The other methods find or
 * read a .DEVICES file whose folder depends on FobApp.appId.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

public class MyDeviceIdUtil {

    /**
     * Local Devices file
     */
    public static final String CACHE_TV_DEVICES_DIR = "transocks/tvdevices";
    public static final String CACHE_DEVICES_DIR = "transocks/devices";
    public static final String CACHE_PRO_DEVICES_DIR = "transocks/prodevices";
    public static final String DEVICES_FILE_NAME = ".DEVICES";
    public static final String MY_UUID = "MY_UUID";
    /**
     * A process-wide cache filled by getUUID; once it is non-empty, it is returned without reading
     * preferences.
     */
    public static String deviceId = "";

    public static String bytesToHex(byte[] hash, boolean toUpper) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Java bytes are signed, so -1 is shifted to 255 and written as "ff"; values below 16
            // get a leading zero, so 10 becomes "0a", keeping two characters per byte.
            int v = hash[i];
            if (v < 0) {
                v = v + 256;
            }
            if (v < 0x10) hexString.append("0");
            hexString.append(Integer.toHexString(v));
        }
        if (toUpper) {
            return hexString.toString().toUpperCase();
        } else {
            return hexString.toString().toLowerCase();
        }
    }

    /**
     * 获取持久化的文件路径
     */
    public static File getDevicesFile(Context context) {

        String cacheDirName = CACHE_DEVICES_DIR;

        // appId "38" uses transocks/prodevices, "40" uses transocks/tvdevices, and any other
        // value, including null, uses transocks/devices.
        if ("38".equals(FobApp.appId)) {
            cacheDirName = CACHE_PRO_DEVICES_DIR;
        } else if ("40".equals(FobApp.appId)) {
            cacheDirName = CACHE_TV_DEVICES_DIR;
        } else {
            cacheDirName = CACHE_DEVICES_DIR;
        }

        File devicesDir;
        // Mounted external storage holds the folder at its root; otherwise the app's internal
        // files directory does. The folder is created if needed, but the .DEVICES file is not.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            devicesDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
            if (!devicesDir.exists()) {
                devicesDir.mkdirs();
            }
            devicesDir = new File(devicesDir, DEVICES_FILE_NAME);

            LogUtils.i("MEDIA_MOUNTED getDevicesFile" + " = " + devicesDir.getAbsolutePath());

        } else {
            devicesDir = new File(context.getFilesDir(), cacheDirName);
            if (!devicesDir.exists()) {
                devicesDir.mkdirs();
            }
            devicesDir = new File(devicesDir, DEVICES_FILE_NAME);

            LogUtils.i("getDevicesFile" + " = " + devicesDir.getAbsolutePath());
        }

        return devicesDir;
    }


    /**
     * get mac address
     */
    public static String getLocalMac() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // eth1 is preferred over wlan0; if neither interface exists, the result is an empty
            // string.
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null) {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF == null) {
                return "";
            }
            byte[] addr = iF.getHardwareAddress();
            for (byte b : addr) {
                // %02X prints a byte unsigned in uppercase, so -1 becomes "FF"; the trailing colon
                // is removed after the loop.
                stringBuffer.append(String.format("%02X:", b));
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            return stringBuffer.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * md5
     */
    public static String getMD5(String source, boolean toUpper) {
        String result = "";
        try {
            // Hashes the bytes of source in the platform default charset; any exception gives an
            // empty string.
            byte[] hash = MessageDigest.getInstance("MD5").digest(source.getBytes());
            result = bytesToHex(hash, toUpper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * get devices uuid
     */
    public static String getUUID(Context context) {
        if(!TextUtils.isEmpty(deviceId)) return deviceId;
        else {
            deviceId = (String) SharePreferenceUtils.get(context, MY_UUID, "");
            if(!TextUtils.isEmpty(deviceId)){
                LogUtils.i("get share devicesId ==> " + deviceId);
                return deviceId;
            }
        }

        StringBuffer sb = new StringBuffer();
        String m_szDevIDShort;
        try {
            m_szDevIDShort = getLocalMac().replace(":", "");
            deviceId = m_szDevIDShort;
            LogUtils.i("getLocalMac devicesId = > " + deviceId);
            sb.append(m_szDevIDShort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no MAC is found, the code falls back to a 32-character random UUID without dashes.
        if (sb.length() <= 0) {
            m_szDevIDShort = UUID.randomUUID().toString().replace("-", "");
            deviceId = m_szDevIDShort;
            LogUtils.i("randomUUID devicesId = > " + deviceId);
            sb.append(m_szDevIDShort);
        }

        // The time and a random number from 0 to 99999 make each generated ID differ even for the
        // same MAC, so it stays stable only through the saved copy.
        sb.append(System.currentTimeMillis());
        sb.append(new Random().nextInt(100000));

        String result = getMD5(sb.toString(), false);
        LogUtils.i( "after random devicesId");
        if (sb.length() > 0) {
            saveDeviceID(result,context);
        }
        deviceId = result;

        return result;
    }

    public static String getUniq() {
        StringBuffer sb = new StringBuffer();
        String m_szDevIDShort;
        try {
            m_szDevIDShort = getLocalMac().replace(":", "");
            sb.append(m_szDevIDShort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("sa " + sb.toString());

        boolean isRandom = false;
        if (sb.length() <= 0) {
            m_szDevIDShort = UUID.randomUUID().toString().replace("-", "");
            isRandom = true;
            sb.append(m_szDevIDShort);
        }

        // Unlike getUUID, this hash has no time or random part, so the same MAC always gives the
        // same value.
        m_szDevIDShort = getMD5(sb.toString(), false);

        LogUtils.i("md5 " + m_szDevIDShort);

        if (isRandom) {
            // The UUID prefix marks values built from randomness, giving 36 characters instead of
            // 32.
            m_szDevIDShort = "UUID" + m_szDevIDShort;
        }

        return m_szDevIDShort;
    }


    /**
     * 读取UDID
     */
    public static String readDeviceID(Context context) {
        File devicesFile = getDevicesFile(context);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(devicesFile);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            int i;
            // Reads the whole file as UTF-8 one character at a time; a missing file or a read
            // error returns null.
            while ((i = in.read()) > -1) {
                stringBuffer.append((char) i);
            }
            in.close();
            return stringBuffer.toString();
        } catch (IOException e) {
            LogUtils.i( "readDeviceID IOException = " + e);
            return null;
        }
    }

    /**
     *
     * 写入UDID
     */
    public static void saveDeviceID(String dId,Context context) {
        // Stores the ID under MY_UUID, the key getUUID checks before it generates a new ID.
        SharePreferenceUtils.put(context, MY_UUID, dId);
    }


}
