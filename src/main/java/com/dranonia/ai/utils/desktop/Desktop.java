/*
 * Holds default device-control hooks whose base versions only log a message, apart from
 * openSettings, which opens the system Settings screen, and three fixed-value queries. Subclasses
 * override the hooks they implement. init and removeInit are a pair that call setDesktop and then
 * cutSetting with true or with false.
 */
package com.dranonia.ai.utils.desktop;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class Desktop {

    /**
     * 初始化
     */
    public void init(){
        Log.e("===","初始化");
        // An override of setDesktop or cutSetting therefore also changes what init and removeInit
        // do.
        setDesktop(true);
        cutSetting(true);
    }

    public void removeInit(){
        Log.e("===","解除初始化");
        setDesktop(false);
        cutSetting(false);
    }

    public void installApk(String filePath){
        Log.e("===","从"+filePath+"安装应用");
    }

    public void cutSetting(boolean cut){
        Log.e("===","精简设置菜单"+cut);
    }

    public void uninstallApk(String pkgName){
        Log.e("===","卸载应用"+pkgName);
    }

    public void setDesktop(boolean isMainApp){
        Log.e("===","设置桌面"+isMainApp);
    }

    public void screenCapture(){
        Log.e("===","截屏");
    }

    public void openSettings(Context context){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public boolean needService(){
        return false;
    }

    /**
     * The context is not read here; the base delay is a fixed 100.
     */
    public int getLazyTime(Context context){
        return 100;
    }

    public String getDeviceSerial(){
        return "";
    }

}
