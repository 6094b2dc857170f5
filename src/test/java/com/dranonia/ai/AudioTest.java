package com.dranonia.ai;

import static com.dranonia.ai.AppHost.activity;
import static com.dranonia.ai.AppHost.args;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void audioIsFetchedPlayedFromTheOffsetAndMeasured() throws Exception {
        LocalServer server = new LocalServer();
        server.files.put("/s.wav", new byte[44 + 32000]);
        try {
            AppHost.start();
            call("downloadAudio", "{\"url\":\"" + server.url("/missing.wav") + "\"}");
            assertEquals(false, args(awaitPage("onDownloadAudio_Result", 10000)).getJSONObject(0).getBoolean("is_succss"));
            call("playAudio", "{\"url\":\"" + server.url("/s.wav") + "\",\"cur_prosition\":500}");
            JSONObject position = args(awaitPage("onPlayAudio_Progress", 10000)).getJSONObject(0);
            assertEquals(1000, position.getIntValue("duration"));
            int at = position.getIntValue("cur_prosition");
            assertTrue(at >= 500 && at <= 1000);
            assertTrue(new File(activity.getExternalFilesDir(null), "record/sent/s.wav").exists());
            call("stopAudio", "{}");
            assertEquals("1000", call("getAudioDuration", "{\"audio_url\":\"" + server.url("/s.wav") + "\"}"));
            call("downloadAudio", "{\"url\":\"" + server.url("/s.wav") + "\"}");
            assertTrue(awaitPage("\"is_succss\":true", 10000) != null);
        } finally {
            server.stop();
        }
    }
}
