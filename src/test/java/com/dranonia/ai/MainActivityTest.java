package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.args;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static com.dranonia.ai.AppHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.dranonia.ai.application.MyApplication;
import com.dranonia.ai.localresource.LocalResourceWebViewClient;
import com.dranonia.ai.utils.Constant;
import com.dranonia.ai.utils.SPUtils;
import com.dranonia.ai.utils.desktop.NormalDesktop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsTheWebViewAndLoadsThePageUrl() {
        AppHost.start();
        assertTrue(MyApplication.getInstance().isFormal());
        assertTrue(MyApplication.getInstance().getDesktop() instanceof NormalDesktop);
        assertEquals("http://localhost:8080/", shadowOf(activity.getmWebView()).getLastLoadedUrl());
        assertTrue(shadowOf(activity.getmWebView()).getWebViewClient() instanceof LocalResourceWebViewClient);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_bg).getVisibility());
        assertEquals(View.GONE, activity.mRemoteContainer.getVisibility());
    }

    @Test
    public void pageUrlSettingWins() {
        SPUtils.put(RuntimeEnvironment.getApplication(), Constant.SP_TAKE_VUE_URL, "http://localhost:9000/app");
        AppHost.start();
        assertEquals("http://localhost:9000/app", shadowOf(activity.getmWebView()).getLastLoadedUrl());
    }

    @Test
    public void closeWelHidesTheWelcomeBackground() {
        AppHost.start();
        call("closeWel", "{}");
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_bg).getVisibility());
    }

    @Test
    public void networkBannerShowsAndHides() {
        AppHost.start();
        call("checkNetwork", "{\"isNetworkUseful\":\"1\"}");
        assertEquals(View.GONE, activity.llNetwork.getVisibility());
        call("checkNetwork", "{\"isNetworkUseful\":\"0\"}");
        assertEquals(View.VISIBLE, activity.llNetwork.getVisibility());
        call("checkNetwork", "{\"isNetworkUseful\":\"1\"}");
        assertEquals(View.GONE, activity.llNetwork.getVisibility());
    }

    @Test
    public void tapOnTheCallWindowShowsHangUpUntilHandler114() {
        AppHost.start();
        View hangUp = activity.findViewById(R.id.ly_hang_up);
        activity.mRemoteContainer.setVisibility(View.VISIBLE);
        pump(50);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        pump(50);
        assertEquals(View.VISIBLE, hangUp.getVisibility());
        pump(3100);
        assertEquals(View.GONE, hangUp.getVisibility());
    }

    @Test
    public void dragStaysOnScreen() {
        AppHost.start();
        activity.mRemoteContainer.setVisibility(View.VISIBLE);
        pump(50);
        int right = activity.mRemoteContainer.getRight();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 5000, 10);
        assertEquals(right, activity.mRemoteContainer.getRight());
        int left = activity.mRemoteContainer.getLeft();
        touch(MotionEvent.ACTION_MOVE, -20, 10);
        activity.mRemoteContainer.draw(new android.graphics.Canvas());
        activity.mRemoteContainer.requestLayout();
        pump(50);
        assertEquals(left - 30, activity.mRemoteContainer.getLeft());
    }

    @Test
    public void handler113TurnsTheMicOff() {
        AppHost.start();
        android.widget.ImageView mic = activity.findViewById(R.id.iv_mic);
        activity.setMic(true);
        activity.getmHandler().sendEmptyMessage(Constant.APPLY_MIC_FAIL);
        pump(20);
        assertEquals(R.drawable.mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void monitorUploadsAScreenshotAndAPictureOfTheFreeCameraOnlyWhileOn() {
        AppHost.start();
        call("changeMonitor", "{\"screen_power\":false}");
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertNull(awaitPage("upload", 300));
        call("changeMonitor", "{\"screen_power\":true}");
        activity.pictureService.setCameraFree(false);
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        byte[] image = Base64.decode(args(awaitPage("uploadScreenshot", 10000)).getJSONObject(0).getString("base64"), Base64.DEFAULT);
        assertEquals(activity.getmWebView().getMeasuredWidth(), BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertNull(awaitPage("uploadCamera", 300));
        activity.pictureService.setCameraFree(true);
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        byte[] jpeg = Base64.decode(args(awaitPage("uploadCamera", 10000)).getJSONObject(0).getString("base64"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    private static void touch(int action, float x, float y) {
        activity.mRemoteContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
