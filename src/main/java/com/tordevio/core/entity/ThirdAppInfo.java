/*
 * Mutable holder for a Drawable, a package name and a title; the two-argument constructor leaves
 * appTitle null, and the no-argument one leaves every field null until the setters fill them.
 */
package com.tordevio.core.entity;

import android.graphics.drawable.Drawable;

public class ThirdAppInfo {
    public Drawable image=null;

    public String packageName=null;
    public String appTitle = null;

    public ThirdAppInfo(Drawable image,String packageName){
        this.image=image;
        this.packageName=packageName;
    }

    public ThirdAppInfo(){

    }
    public Drawable getImage() {
        return image;
    }


    public String getPackageName() {
        return packageName;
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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
