package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.args;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void embeddedPageOpensWithMicrophoneAndCloses() {
        AppHost.start();
        call("openUrl", "{\"url\":\"http://localhost/yy/lesson\"}");
        assertTrue(MyApplication.getInstance().isIframeOpen());
        // The host grants what the app asks for, so the microphone was asked for.
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
        call("closeUrl", "{\"a\":1}");
        assertFalse(MyApplication.getInstance().isIframeOpen());
        assertEquals(1, args(awaitPage("onCloseUrl", 10000)).size());
    }

    @Test
    public void desktopInitInstallAndSettings() throws Exception {
        AppHost.start();
        call("init", "{}");
        assertTrue(ShadowLog.getLogsForTag("===").stream().anyMatch(l -> l.msg.equals("设置桌面true")));
        File apk = new File(activity.getExternalFilesDir(null), "app.apk");
        new FileOutputStream(apk).close();
        call("installApk", "{\"apkPath\":\"app.apk\"}");
        call("installApk", "{\"apkPath\":\"../../x.apk\"}");
        call("openSetting", "{}");
        assertEquals(2, AppHost.started.size());
        Intent install = AppHost.started.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dranonia.ai.fileprovider/files/app.apk", install.getData().toString());
        assertEquals(Settings.ACTION_SETTINGS, AppHost.started.get(1).getAction());
    }

    @Test
    public void takePictureSendsAScaledWebp() {
        AppHost.start();
        call("takePicture", "{}");
        String base64 = args(awaitPage("takePictureResult", 10000)).getJSONObject(0).getString("base64");
        byte[] image = Base64.decode(base64, Base64.DEFAULT);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, size);
        assertEquals(1000, size.outWidth);
        assertEquals(750, size.outHeight);
        assertTrue(activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".jpg")).length == 0);
    }

    @Test
    public void cancelledPhotoFreesTheCamera() {
        AppHost.takePhoto = false;
        try {
            AppHost.start();
            call("takePicture", "{}");
            AppHost.pump(100);
            activity.startCamera();
            assertNotNull(awaitPage("uploadCamera", 10000));
        } finally {
            AppHost.takePhoto = true;
        }
    }

    @Test
    public void closeBoardHidesTheKeyboard() {
        AppHost.start();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.getmWebView(), 0);
        call("closeBoard", "{}");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void deviceInfoKeepsItsUuid() {
        AppHost.start();
        JSONObject first = JSON.parseObject(call("getDeviceInfo", "{}"));
        assertEquals("robolectric", first.getString("deviceName"));
        assertTrue(first.getString("uuid").matches("mobile_[0-9A-F]{32}"));
        assertEquals(first.getString("uuid"), JSON.parseObject(call("getDeviceInfo", "{}")).getString("uuid"));
        assertEquals(100, JSON.parseArray(call("getAppVersions", "{}")).getJSONObject(0).getIntValue("versionCode"));
    }

    @Test
    public void wakeDeviceTurnsTheScreenOnAndUnlocks() {
        AppHost.start();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).turnScreenOn(false);
        call("wakeDevice", "{}");
        assertNotNull(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock());
        android.app.KeyguardManager km = (android.app.KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock lock =
                org.robolectric.shadow.api.Shadow.extract(km.newKeyguardLock("check"));
        assertFalse(lock.isEnabled());
    }

    @Test
    public void smallCalls() {
        AppHost.start();
        assertEquals("-1", call("getWifiQuality", "{}"));
        assertEquals(null, call("get_is_apple_notch", "{}"));
        assertEquals(String.valueOf(activity.getmWebView().copyBackForwardList().getCurrentIndex()),
                call("getHistoryItemIndex", "{}"));
    }
}
