package com.dranonia.ai;

import static com.dranonia.ai.AppHost.args;
import static com.dranonia.ai.AppHost.awaitPage;
import static com.dranonia.ai.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AIScoreTest {

    private static JSONObject score(String method, String content) {
        String path = JSON.parseObject(call(method, "{\"file_name\":\"a.wav\",\"content\":\"" + content + "\"}", null), String.class);
        AppHost.await(() -> new File(path).length() > 44, 3000);
        call("stopAIScore", "{}");
        JSONObject result = args(awaitPage("onAIScore_Result", 10000)).getJSONObject(0).getJSONObject("result");
        assertTrue(new File(path).exists());
        return result;
    }

    @Test
    public void wordIsScoredFromTheRecording() {
        AppHost.start();
        JSONObject result = score("startAIScore_Word", "apple");
        assertEquals(100, result.getIntValue("overall"));
        JSONObject word = result.getJSONArray("details").getJSONObject(0);
        assertEquals("apple", word.getString("char"));
        assertEquals(5, word.getJSONArray("phone").size());
        assertTrue(result.getString("audioUrl").startsWith("http://"));
    }

    @Test
    public void sentenceGetsAScorePerWord() {
        AppHost.start();
        JSONArray details = score("startAIScore_Sent", "I like apples.").getJSONArray("details");
        assertEquals("[\"I\",\"like\",\"apples\"]", JSON.toJSONString(details.stream().map(d -> ((JSONObject) d).getString("char")).toArray()));
        assertEquals(100, details.getJSONObject(2).getIntValue("score"));
    }

    @Test
    public void noSoundGivesTheFailResult() {
        AppHost.microphone = false;
        try {
            AppHost.start();
            JSONObject result = score("startAIScore_Word", "apple");
            assertEquals(0, result.getIntValue("overall"));
            assertEquals(null, result.getString("audioUrl"));
            AppHost.microphone = true;
            org.robolectric.shadows.ShadowLog.clear();
            assertEquals(100, score("startAIScore_Word", "apple").getIntValue("overall"));
        } finally {
            AppHost.microphone = true;
        }
    }
}
