/*
 * Holds process-wide state reachable through a static instance set in onCreate. That state
 * includes the logged-in user id, the last touch time, the iframe and monitor flags, a download
 * map and the Desktop implementation. init reads the IS_FORMAL resource, chooses NormalDesktop and
 * starts FileDownloader setup on a background thread. Setting the user id to zero also ends any
 * Agora session.
 */
package com.dranonia.ai.application;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.dranonia.ai.R;
import com.dranonia.ai.agora.RTCUtils;
import com.dranonia.ai.utils.desktop.Desktop;
import com.dranonia.ai.utils.desktop.NormalDesktop;

import java.util.HashMap;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance must not be called earlier.
     */
    private static MyApplication mInstance;
    private long lastTouchTime=0;
    private Desktop desktop;
    /**
     * Returned directly by getDownloadMap, so every caller reads and changes this same map.
     */
    private HashMap<String,Integer>downloadMap=new HashMap<>();
    /**
     * Zero means logged out. RTCUtils also uses this value as its Agora uid when joining.
     */
    private int user_id=0;
    private boolean isFormal=false;
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
        // Logout ends the current Agora session through the no-argument stopVideoCall.
        if(user_id==0){
            //注销,关闭agora
            RTCUtils.getInstance().stopVideoCall();
        }
    }
    private boolean iframeOpen=false;
    public boolean isFormal() {
        return isFormal;
    }

    public Desktop getDesktop() {
        return desktop;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        init();
    }
    public static MyApplication getInstance() {
        return mInstance;
    }

    public HashMap<String, Integer> getDownloadMap() {
        return downloadMap;
    }
    //初始化
    private void init(){
        isFormal=getResources().getBoolean(R.bool.IS_FORMAL);
        desktop=new NormalDesktop();
        //下载初始化
        new Thread(() -> FileDownloader.setupOnApplicationOnCreate(MyApplication.mInstance)).start();
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    public void setLastTouchTime(long lastTouchTime) {
        this.lastTouchTime = lastTouchTime;
    }

    public boolean isIframeOpen() {
        return iframeOpen;
    }

    public void setIframeOpen(boolean iframeOpen) {
        this.iframeOpen = iframeOpen;
    }

    private boolean isMonitor=true;

    public boolean isMonitor() {
        return isMonitor;
    }

    public void setMonitor(boolean monitor) {
        isMonitor = monitor;
    }
}
