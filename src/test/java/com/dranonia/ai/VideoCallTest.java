package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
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
        assertTrue(shown(true));
        assertEquals(R.drawable.mic_off, micIcon());
        call("startAgora", String.format(CALL, 1).replace("c1", "c2"));
        assertTrue(awaitPage("reportWarn", 10000).contains("已经存在正在进行的通话"));
        call("applyMicSucess", "{}");
        assertEquals(R.drawable.mic_on, micIcon());
        call("closeMic", "{\"channel_name\":\"c1\"}");
        assertEquals(R.drawable.mic_off, micIcon());
        call("stopAgora", "{\"channel_name\":\"c1\"}");
        assertNotNull(awaitPage("onStopAgora", 10000));
        assertTrue(shown(false));
    }

    @Test
    public void broadcastIsStoppedWhenTheTeacherNeverJoinsAndFreesTheCamera() {
        AppHost.start();
        call("startAgora", String.format(CALL, 1));
        assertTrue(shown(true));
        assertEquals(R.drawable.mic_on, micIcon());
        activity.startCamera();
        assertEquals(null, awaitPage("uploadCamera", 200));
        assertNotNull(awaitPage("onStopAgora", 15000));
        assertTrue(shown(false));
        // The camera is freed on the engine's thread, after the container is hidden.
        assertTrue(AppHost.await(() -> {
            activity.startCamera();
            return awaitPage("uploadCamera", 0) != null;
        }, 10000));
    }

    @Test
    public void loginStoresTheUserAndLogoutStopsTheCall() {
        AppHost.start();
        call("setLogin", "{\"user_id\":7}");
        assertEquals(7, com.dranonia.ai.application.MyApplication.getInstance().getUser_id());
        call("startAgora", String.format(CALL, 2));
        assertTrue(shown(true));
        call("setLogin", "{\"user_id\":0}");
        assertNotNull(awaitPage("onStopAgora", 10000));
        assertTrue(shown(false));
    }

    /** Waits until the call window is shown, or hidden. */
    private static boolean shown(boolean shown) {
        return AppHost.await(() -> (activity.mRemoteContainer.getVisibility() == View.VISIBLE) == shown, 10000);
    }

    private static int micIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_mic)).getDrawable()).getCreatedFromResId();
    }
}
