/*
 * Device and app helpers: random hex strings, the device model, hiding the keyboard, a UUID stored
 * in a file, waking and unlocking the screen, and sending report events to the page. The two
 * report methods build the same {kind, action, action_content} object and differ only in the web
 * view handler they call.
 */
package com.dranonia.ai.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.application.MyApplication;
import com.dranonia.ai.brige.dsbridge.DWebView;

import java.util.UUID;

public class SystemUtil {

    /**
     * 获取32位随机串
     *
     * @return
     */
    public static String getRandomStr() {
        // A UUID string has 36 characters with four dashes, so removing them leaves 32 hex
        // characters.
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static void closeKeyBoard(DWebView webView) {
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null web view does nothing.
        if (webView != null)
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * The UUID is generated once and written to "uuid" in the external files directory, where
     * later calls read it back. The file keeps the dashed form, while the return value has no
     * dashes and is upper case. If the file is missing or empty, readfile returns "" and a new
     * UUID replaces it.
     */
    public static String getUUID() {
        String path = MyApplication.getInstance().getExternalFilesDir(null) + "/uuid";
        String uuid = FileUtils.readfile(path);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            FileUtils.writefile(path, uuid, false);
        }
        return uuid.replace("-", "").toUpperCase();
    }


    /**
     * 唤醒手机屏幕并解锁
     *
     * @param context
     */
    public static void wakeDevice(Context context) {
        // 获取PowerManager.WakeLock对象，后面的参数|表示同时传入两个值，最后的是调试用的Tag
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        // Acts only when the screen is off: ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock
        // is acquired, and the lock is released right after.
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wakeLock = pm
                    .newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "bright");
            // 点亮屏幕
            wakeLock.acquire(10000);
            wakeLock.release();
        }

        // 得到键盘锁管理器对象
        KeyguardManager km = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
        // 解锁
        keyguardLock.reenableKeyguard();
        keyguardLock.disableKeyguard(); // 解锁

    }

    /**
     * Requires MainActivity's instance and its web view to exist, since both are dereferenced to
     * reach the page's reportInfo handler.
     */
    public static void reportInfo(String kind, String action, String actionContent) {
        JSONObject info = new JSONObject();
        info.put("kind", kind);
        info.put("action", action);
        info.put("action_content", actionContent);
        MainActivity.getmInstance().getmWebView().
                callHandler("reportInfo", new Object[]{info});
    }

    public static void reportWarn(String kind, String action, String actionContent) {
        JSONObject info = new JSONObject();
        info.put("kind", kind);
        info.put("action", action);
        info.put("action_content", actionContent);
        MainActivity.getmInstance().getmWebView().
                callHandler("reportWarn", new Object[]{info});
    }
}
