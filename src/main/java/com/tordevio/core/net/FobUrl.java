/*
 * Picks the server base URL: a fixed test URL in test mode, otherwise the first production URL not
 * marked as failed. Callers report request results through fail() and success(). The third
 * straight fail() marks the current URL as failed, notifies the UrlChangeListener and resets the
 * counter, so the next getProductUrl() moves to another URL. init() must run first because it
 * loads both URL lists from resources.
 */
package com.tordevio.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.tordevio.core.R;
import com.tordevio.core.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FobUrl {
    public static final String IP_REGION = "http://ip-api.com/json" ;
    public  String[] productionUrls ;
    public static  volatile FobUrl singleton;
    public  int currentFailTimes ;
    public  Map<String, String> failUrlMap ;
    public  String currentUrl;
    public  String testUrl;
    public  boolean isTestEnv;
    public UrlChangeListener urlChangeListener;

    public FobUrl(){
        failUrlMap = new ConcurrentHashMap<>();
    }

    public static FobUrl get(){
        if(singleton == null){
            synchronized (FobUrl.class){
                if(singleton == null)
                    singleton = new FobUrl();
            }
        }
        return singleton;
    }

    public synchronized void fail(String url){
        if(isTestEnv){
            return ;
        }
        currentFailTimes++;
        // The switch happens on the third call: the counts 1 and 2 pass, and 3 > 2 triggers it.
        if(currentFailTimes > 2){
            LogUtils.i("currentUrl fail over 3 times url = " + currentUrl);
            // The key is currentUrl, which getProductUrl() checks; the url argument is stored only
            // as the value.
            failUrlMap.put(currentUrl , url);
            if(urlChangeListener != null){
                urlChangeListener.refreshUrl();
            }
            // Resets the count so the next URL starts again with three tries.
            success();
        }
    }

    public final String getProductUrl(){
        String reUrl = "";
        for (String url : productionUrls) {
            if(!failUrlMap.containsKey(url)){
                reUrl = url ;
                break;
            }
        }
        // The result is empty only when every production URL is in failUrlMap; clearing the map
        // restarts the rotation at the first entry.
        if(TextUtils.isEmpty(reUrl)){
            failUrlMap.clear();
            reUrl = productionUrls[0];
        }
        currentUrl = reUrl;
        return reUrl ;
    }

    public String getServerUrl(){
        return isTestEnv ? testUrl:getProductUrl();
    }

    /**
     * Must run before getServerUrl() or getProductUrl(), which read productionUrls.
     */
    public  void init(Context context , boolean isTestEnv){
        this.testUrl = context.getResources().getStringArray(R.array.test_url)[0];
        this.productionUrls = context.getResources().getStringArray(R.array.product_url) ;
        this.isTestEnv = isTestEnv;
        currentUrl = getServerUrl();
    }

    public synchronized void success(){
        currentFailTimes = 0;
    }

    public void setUrlChangeListener(UrlChangeListener urlChangeListener){
        this.urlChangeListener = urlChangeListener ;
    }
}
