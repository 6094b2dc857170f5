/*
 * Stand-in for the speech-scoring SDK's engine and its scoring server (neither can be had here).
 * It keeps the audio fed to each request and, on stop, answers through the callback with a JSON
 * result: the words of the request's refText, each scored by how much of its share of the
 * recording is voiced, each letter as a phoneme scored the same way. No audio gives errId.
 */
package com.stkouyu;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SkEgn {
    public static final int SKEGN_MESSAGE_TYPE_JSON = 1;
    private static final int VOICED = 1000;
    private static final AtomicLong engines = new AtomicLong();
    private static final Map<Long, Request> requests = new ConcurrentHashMap<>();

    public interface skegn_callback {
        int run(byte[] userData, int msgType, byte[] data, int size);
    }

    private static class Request {
        String refText;
        byte[] userData;
        skegn_callback callback;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    public static long skegn_new(String cfg, Context context) {
        return engines.incrementAndGet();
    }

    public static int skegn_start(long engine, String params, byte[] userData, skegn_callback callback, Context context) {
        if (engine <= 0) {
            return -1;
        }
        Request request = new Request();
        // Only refText is read from params here, so coreType has no effect: a word.eval and a
        // sent.eval request get the same kind of answer, each letter of a word scored as a
        // phoneme, while the SDK's server answers according to the core type.
        JSONObject p = JSON.parseObject(params).getJSONObject("request");
        request.refText = p == null ? "" : p.getString("refText");
        request.userData = userData;
        request.callback = callback;
        requests.put(engine, request);
        return 0;
    }

    public static int skegn_feed(long engine, byte[] data, int size) {
        Request request = requests.get(engine);
        if (request == null) {
            return -1;
        }
        synchronized (request.audio) {
            request.audio.write(data, 0, size);
        }
        return 0;
    }

    public static int skegn_stop(long engine) {
        Request request = requests.get(engine);
        if (request == null) {
            return -1;
        }
        new Thread(() -> {
            byte[] answer = score(request).getBytes(StandardCharsets.UTF_8);
            if (requests.remove(engine, request)) {
                request.callback.run(request.userData, SKEGN_MESSAGE_TYPE_JSON, answer, answer.length);
            }
        }).start();
        return 0;
    }

    public static int skegn_cancel(long engine) {
        requests.remove(engine);
        return 0;
    }

    private static String score(Request request) {
        byte[] pcm;
        synchronized (request.audio) {
            pcm = request.audio.toByteArray();
        }
        int samples = pcm.length / 2;
        String[] words = request.refText == null ? new String[0]
                : request.refText.replaceAll("[^A-Za-z' ]", " ").trim().split("\\s+");
        if (samples == 0 || words.length == 0 || words[0].isEmpty()) {
            return "{\"errId\":1,\"error\":\"no audio\"}";
        }
        JSONArray list = new JSONArray();
        int total = 0;
        for (int w = 0; w < words.length; w++) {
            int from = samples * w / words.length, to = samples * (w + 1) / words.length;
            JSONArray phonemes = new JSONArray();
            for (int c = 0; c < words[w].length(); c++) {
                int len = to - from;
                JSONObject phoneme = new JSONObject();
                phoneme.put("phoneme", String.valueOf(words[w].charAt(c)));
                phoneme.put("pronunciation", voiced(pcm, from + len * c / words[w].length(),
                        from + len * (c + 1) / words[w].length()));
                phonemes.add(phoneme);
            }
            JSONObject scores = new JSONObject();
            int overall = voiced(pcm, from, to);
            scores.put("overall", overall);
            JSONObject word = new JSONObject();
            word.put("word", words[w]);
            word.put("scores", scores);
            word.put("phonemes", phonemes);
            list.add(word);
            total += overall;
        }
        JSONObject result = new JSONObject();
        result.put("overall", total / words.length);
        result.put("words", list);
        JSONObject answer = new JSONObject();
        // In this stub nothing is stored behind this audioUrl, which is built from the clock
        // alone; the server's answer points at the recording it received.
        answer.put("audioUrl", "localhost/skegn/" + System.currentTimeMillis());
        answer.put("result", result);
        return answer.toJSONString();
    }

    /** 0..100: twice the share of samples in [from, to) louder than VOICED, at most 100. */
    private static int voiced(byte[] pcm, int from, int to) {
        if (to <= from) {
            return 0;
        }
        int loud = 0;
        for (int i = from; i < to; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (Math.abs(s) > VOICED) {
                loud++;
            }
        }
        return (int) Math.min(100, loud * 200L / (to - from));
    }
}
