package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static com.dranonia.ai.AppHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private static final String CALL = "{\"agora_app_id\":\"app\",\"agora_token\":\"t\",\"channel_name\":\"c1\",\"channel_type\":%d,\"tea_id\":9}";

    @Test
    public void audienceCallJoinsSwitchesMicAndStops() {
        AppHost.start();
        call("setLogin", "{\"user_id\":7}");
        call("startAgora", String.format(CALL, 2));
        pump(100);
        assertEquals(View.VISIBLE, activity.mRemoteContainer.getVisibility());
        assertEquals(R.drawable.mic_off, micIcon());
        call("startAgora", String.format(CALL, 2));
        assertTrue(awaitPage("reportWarn", 500).contains("已经存在正在进行的通话"));
        call("applyMicSucess", "{}");
        assertEquals(R.drawable.mic_on, micIcon());
        call("closeMic", "{\"channel_name\":\"c1\"}");
        assertEquals(R.drawable.mic_off, micIcon());
        call("stopAgora", "{\"channel_name\":\"c1\"}");
        pump(100);
        assertNotNull(awaitPage("onStopAgora", 500));
        assertEquals(View.GONE, activity.mRemoteContainer.getVisibility());
    }

    @Test
    public void broadcastIsStoppedWhenTheTeacherNeverJoinsAndFreesTheCamera() {
        AppHost.start();
        call("startAgora", String.format(CALL, 1));
        pump(100);
        assertEquals(R.drawable.mic_on, micIcon());
        activity.startCamera();
        assertEquals(null, awaitPage("uploadCamera", 200));
        pump(5000);
        assertNotNull(awaitPage("onStopAgora", 500));
        assertEquals(View.GONE, activity.mRemoteContainer.getVisibility());
        activity.startCamera();
        assertNotNull(awaitPage("uploadCamera", 1000));
    }

    @Test
    public void loginStoresTheUserAndLogoutStopsTheCall() {
        AppHost.start();
        call("setLogin", "{\"user_id\":7}");
        assertEquals(7, com.dranonia.ai.application.MyApplication.getInstance().getUser_id());
        call("startAgora", String.format(CALL, 2));
        pump(100);
        call("setLogin", "{\"user_id\":0}");
        pump(100);
        assertNotNull(awaitPage("onStopAgora", 500));
        assertEquals(View.GONE, activity.mRemoteContainer.getVisibility());
    }

    private static int micIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_mic)).getDrawable()).getCreatedFromResId();
    }
}
