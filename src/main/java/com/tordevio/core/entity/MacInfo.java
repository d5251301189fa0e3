/*
 * Holds an appid, build info, serial and mac value and keeps it as JSON in two places: the
 * preference key "MacInfo" and a file named mac plus appId under the disk cache directory.
 * getMacInfo memoizes the value in the static macInfo and loads it through getCache, which prefers
 * a value derived from the legacy "mac" preference, then the preference JSON, then the file JSON,
 * and rewrites whichever store differs. When no stored value has a mac, getMacInfo builds one with
 * SystemUtils.getUniquePsuedoID and writes it to both stores through setCache.
 */
package com.tordevio.core.entity;

import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.FileUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.core.util.SystemUtils;

public class MacInfo{
    public String appid;
    public String build_info;
    public String serial;
    public String mac;



    public static MacInfo macInfo;

    public MacInfo(String appid, String build_info, String serial, String mac) {
        this.appid = appid;
        this.build_info = build_info;
        this.serial = serial;
        this.mac = mac;
    }

    public static MacInfo getFromOldVersion(){
        // Reads the legacy "mac" preference; an empty value or any exception from the conversion
        // yields null.
        String value = (String) SharePreferenceUtils.get(FobApp.getContext(), "mac", "");
        MacInfo oldMac = null;
        try{
            if(!TextUtils.isEmpty(value)) {
                oldMac = SystemUtils.getUniquePsuedoID(FobApp.appId, value);
            }
        }catch (Exception e){
        }
        return oldMac;
    }
    public static MacInfo getCache(){
        LogUtils.d("MacInfo", "getCache.....");
        //1.获取sp缓存
        String value = (String) SharePreferenceUtils.get(FobApp.getContext(), "MacInfo", "");
        //2.文件缓存
        String json = FileUtils.readFile(FileUtils.getDiskCacheDir(FobApp.context)+"/mac"+FobApp.appId);

         /* 旧代码兼容 */
        MacInfo oldMac = MacInfo.getFromOldVersion();

        MacInfo info = null;
        MacInfo spInfo = null;
        MacInfo fileInfo = null;
        try {
            spInfo = GsonUtils.fromJson(value, MacInfo.class);
        }catch (Exception e){}
        try {
            fileInfo = GsonUtils.fromJson(json, MacInfo.class);
        }catch (Exception e){}
        // Precedence is legacy value, then preference JSON, then file JSON; a parse failure leaves
        // its candidate null.
        if(oldMac!=null)
            info = oldMac;
        else if(spInfo!=null) {
            info = spInfo;
        }
        else if(fileInfo!=null)
            info = fileInfo;
        if(info!=null && !TextUtils.isEmpty(info.mac)){

            boolean isNewCreate = false;
            value = GsonUtils.toJson(info);
            // Relies on the field-wise equals below. Example: valid preference JSON and a missing
            // file give info = spInfo; equals(null) is false, so the file is written, while
            // equals(spInfo) is true, so the preference is left alone.
            if(!info.equals(fileInfo)){
                if(fileInfo!=null){
                    isNewCreate = true;
                }

                FileUtils.writeStringToFile(value,
                        FileUtils.getDiskCacheDir(FobApp.context)+"/mac"+FobApp.appId, false);
            }
            if(!info.equals(spInfo)){
                if(spInfo!=null){
                    isNewCreate = true;
                }
                SharePreferenceUtils.put(FobApp.getContext(), "MacInfo", value);
            }

            MacInfo mi = SystemUtils.getUniquePsuedoID(FobApp.appId);
            if(isNewCreate || !info.equals(mi)){
                value = GsonUtils.toJson(mi);
            }
        }

        return info;
    }


    public static class MacInfoException extends Throwable{
        public MacInfoException(String msg){
            super(msg);
        }
    }
    //----------------------------------获取数据
    public static MacInfo getMacInfo(){
        // A cached value with an empty mac is treated like no value, so it triggers a reload.
        if(MacInfo.macInfo==null || TextUtils.isEmpty(MacInfo.macInfo.mac)) {
            MacInfo.macInfo = getCache();
            if(MacInfo.macInfo==null || TextUtils.isEmpty(MacInfo.macInfo.mac)){

                // Reached when no store yields a mac; the new value is written to both stores so
                // later getCache calls find it.
                MacInfo.macInfo = SystemUtils.getUniquePsuedoID(FobApp.appId);
                setCache(MacInfo.macInfo);
            }
        }
        return MacInfo.macInfo;
    }
    public static String getFromCache(){
        String value = (String) SharePreferenceUtils.get(FobApp.getContext(), "MacInfo", "");
        MacInfo info=null;
        try {
            info = GsonUtils.fromJson(value, MacInfo.class);
        }catch (Exception e){}
        // Returns the literal string "null" when the preference is missing or unparseable, and
        // otherwise info.mac, which may itself be null.
        if(info==null)
            return "null";
        else
            return info.mac;

    }
    public static String getFromFile(){
        String json = FileUtils.readFile(FileUtils.getDiskCacheDir(FobApp.context)+"/mac"+FobApp.appId);
        MacInfo info=null;
        try {
            info = GsonUtils.fromJson(json, MacInfo.class);
        }catch (Exception e){}
        if(info==null)
            return "null";
        else
            return info.mac;

    }
    @Override
    public boolean equals(Object o) {
        // Compares all four fields null-safely; hashCode combines the same four fields, so equal
        // objects get equal hashes.
        if (this == o) return true;
        if (!(o instanceof MacInfo)) return false;

        MacInfo macInfo = (MacInfo) o;

        if (appid != null ? !appid.equals(macInfo.appid) : macInfo.appid != null) return false;
        if (build_info != null ? !build_info.equals(macInfo.build_info) : macInfo.build_info != null)
            return false;
        if (serial != null ? !serial.equals(macInfo.serial) : macInfo.serial != null) return false;
        return !(mac != null ? !mac.equals(macInfo.mac) : macInfo.mac != null);

    }

    @Override
    public int hashCode() {
        int result = appid != null ? appid.hashCode() : 0;
        result = 31 * result + (build_info != null ? build_info.hashCode() : 0);
        result = 31 * result + (serial != null ? serial.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }
    public static void setCache(MacInfo info){
        String value = "";
        value = GsonUtils.toJson(info);
        SharePreferenceUtils.put(FobApp.getContext(), "MacInfo", value);
        FileUtils.writeStringToFile(value,
                FileUtils.getDiskCacheDir(FobApp.context) + "/mac" + FobApp.appId, false);

    }
}
