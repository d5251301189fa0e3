/*
 * Helpers for files on device storage: copying, hashing files and folder trees with MD5, finding
 * cache folders under a "transocks" subfolder, checking existence, and reading or writing whole
 * text files. Most methods report failure by printing or logging and returning null, false or an
 * empty value instead of throwing. The existence checks go from a File to its absolute path to a
 * path string, and on API 29 and above they end by trying the path as a content Uri.
 */
package com.tordevio.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:文件管理相关
 */
public class FileUtils {

    /**
     * 资源目录
     */
    public static final String RESOURCE_DIRECTORY = "transocks";
    /**
     * Copy File.
     *
     * @param srcPath   Source File Path
     * @param destDir   Target Directory.
     */
    public static void copyFile(String srcPath, String destDir) {

        File srcFile = new File(srcPath);
        // The target keeps the source's name inside destDir, so copying a/b.txt into c gives
        // c/b.txt.
        File destFile = new File(destDir + File.separator + srcFile.getName());

        FileInputStream in;
        FileOutputStream out;

        // A missing source, or one that is a directory, leaves the target untouched, and the
        // method returns silently.
        if (srcFile.exists() && srcFile.isFile()) {
            // Any existing target is deleted and recreated empty, so the append-mode stream below
            // writes from the start and not after old content.
            if (destFile.exists()) {
                destFile.delete();
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(destFile, true);
                byte[] tmpBytes = new byte[1024];
                int len;
                try {
                    while ((len = in.read(tmpBytes)) != -1) {
                        out.write(tmpBytes, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @Description 获取广告图片文件
     * @param context context
    */
    public static File getADImage(Context context, String fileName){
        // The folder is created when missing, but the returned File is only a path; the file
        // itself is not created here.
        String cachePath = context.getCacheDir().getPath() + File.separator + RESOURCE_DIRECTORY;
        LogUtils.d(cachePath);
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName);
    }

    /**
     * 计算文件或者文件夹的md5
     * @param file 文件夹
     * @param listChild 是否循环子文件夹
     */
    public static Map<String, String> getDirMD5(File file, boolean listChild) {
        // Non-directories return null; the recursive call below only ever receives directories.
        if(!file.isDirectory()){//不是文件夹
            return null;
        }
        // <filepath,md5>
        Map<String, String> map = new HashMap<String, String>();
        String md5;
        File files[] = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // With listChild false, subdirectories go to getFileMD5, which returns null for them,
            // so they are left out. Keys are file paths and values are hex MD5 strings.
            if(f.isDirectory() && listChild){
                map.putAll(getDirMD5(f, listChild));
            }else{
                md5 = getFileMD5(f);
                if(md5 != null)
                    map.put(f.getPath(), md5);
            }
        }
        return map;
    }

    /**
     * Get a File following the specified type indicate.
     * @param context Context
     * @param type Type of folder
    */
    public static File getDiskCacheDir(Context context, String type){
        return new File(context.getExternalCacheDir() + File.separator + type);
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // The external storage root is used when it is mounted or not removable; otherwise the
        // app's internal cache is used. Either way the transocks subfolder is created if absent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + RESOURCE_DIRECTORY;
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator + RESOURCE_DIRECTORY;
        }
        LogUtils.d("cachePath:" + cachePath);
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    public static File getExternalCacheDir(){
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * 根据绝对路径来获得文件
     * @param filePath 输入绝对路径
    */
    public static File getFileByPath(String filePath) {
        return UtilsBridge.isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * 根据文件输入值返回md5.
     *
     * @param file 输入文件.
    */
    public static String getFileMD5(File file) {

        if(!file.isFile()){
            return null;
        }

        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while((len = in.read(buffer, 0, 1024)) != -1){
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31 hex
        // characters instead of 32.
        return new BigInteger(1, digest.digest()).toString(16);
    }


    /**
     * 获取文件名
     * @param filePath 文件路径
     * @return the file name
     */
    public static String getFileName(String filePath) {

        // An empty path, or one without a slash, returns a single space, not an empty string.
        if (TextUtils.isEmpty(filePath) || !filePath.contains("/")) {
            return " ";
        }

        String substring;
        try {
            // Takes the text after the last slash, so "/a/b.txt" gives "b.txt" and a path ending
            // in a slash gives an empty string.
            substring = filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            LogUtils.w("getFileName error => "+filePath);
            substring = "";
        }

        return substring;
    }

    /**
     * 判断文件是否存在
     * @param file 文件
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean isFileExists(final File file) {
        if (file == null) return false;
        if (file.exists()) return true;
        // A File that does not exist is retried through its absolute path string, which leads on
        // to the content Uri check.
        return isFileExists(file.getAbsolutePath());
    }

    /**
     * 判断文件是否存在
     * @param filePath 文件路径
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        // getFileByPath returns null for paths that UtilsBridge.isSpace flags, so those count as
        // missing.
        if (file == null) return false;
        if (file.exists()) return true;
        return isFileExistsApi29(filePath);
    }

    /**
     * 判断文件是否存在，Android 29 及以上使用
     * @param filePath 文件路径
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean isFileExistsApi29(String filePath) {
        // Below API 29 only the plain File check applies, so this returns false.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // The path is parsed as a Uri and opened read-only through the app's
                // ContentResolver. A successful open means it exists, and the descriptor is closed
                // at once because only reachability matters.
                Uri uri = Uri.parse(filePath);
                ContentResolver cr = FobApp.getContext().getContentResolver();

                AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
                if (afd == null) return false;
                try {
                    afd.close();
                } catch (IOException ignore) {
                }
            } catch (FileNotFoundException e) {
                return false;
            }
            return true;
        }
        return false;
    }




    /**
     * 读取文件内容str
     * @param path 路径
     * */
    public static String readFile(String path){
        if (TextUtils.isEmpty(path)) return null;
        StringBuffer sb = new StringBuffer();
        FileInputStream in = null;
        BufferedReader reader = null;
        File file = new File(path);
        if(!file.exists()){
            return null;
        }

        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            String sin;
            try {
                while((sin = reader.readLine()) != null) {
                    // Line breaks are dropped, so lines "a" and "b" come back as "ab"; the whole
                    // result is trimmed at the end.
                    sb.append(sin);
                }
            } catch (IOException e) {
            }finally {
                if(in!=null)
                    in.close();
                if(reader!=null)
                    reader.close();
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
        // After any exception or OutOfMemoryError, whatever was read so far is still returned.
        return sb.toString().trim();
    }
    /**
     * 将String 写入到指定文件
     * @param str 写入内容
     * @param filePath 文件路径
     * @param append 是否追加
     * */
    public static boolean writeStringToFile(String str,String filePath,boolean append){
        // Null or empty content writes nothing and returns false.
        if (TextUtils.isEmpty(str)) return false;

        FileOutputStream fos = null;
        File file = new File(filePath);
        boolean flag = false;
        try {
            if(!file.exists()){
                // Missing parent folders are not created; a failure here lands in the outer catch,
                // and the method returns false.
                file.createNewFile();
            }
            fos = new FileOutputStream(file, append);
            try {
                fos.write(str.getBytes());
                if(append){
                    // In append mode each entry is followed by "||", so appending "a" and then "b"
                    // adds "a||b||" after any earlier content.
                    fos.write("||".getBytes());
                }
                fos.flush();
                // The result is true only after the bytes are written and flushed.
                flag = true;
            } catch (IOException e) {
                LogUtils.d("cachePath:" + e.getMessage());
            }finally {
                fos.close();
                fos = null;
            }
        } catch (Exception e) {
            LogUtils.d("cachePath:" + e.getMessage());
        } catch (OutOfMemoryError e) {
        }
        return flag;
    }

}
