package com.tordevio.core.entity;

import android.graphics.drawable.Drawable;

/**
 * Holds an app's icon, name and title. Neither constructor sets the title, so it stays null until
 * setAppTitle.
 */
public class ThirdAppInfo {
    public Drawable image=null;

    public String appName=null;
    public String appTitle = null;

    public ThirdAppInfo(Drawable image,String appName){
        this.image=image;
        this.appName=appName;
    }

    public ThirdAppInfo(){

    }
    public Drawable getImage() {
        return image;
    }


    public String getAppName() {
        return appName;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
