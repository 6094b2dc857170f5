/*
 * Stand-in for the speech-scoring SDK's recorder (the SDK can't be had here): records the
 * microphone as 16 kHz mono 16-bit PCM into a WAV file, handing each chunk to the callback.
 */
package com.stkouyu;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorder {
    private static final int RATE = 16000;
    private volatile Thread thread;

    public interface Callback {
        void onStarted(String coreType, String refText);

        void onData(byte[] data, int length);

        void onStopped();
    }

    public boolean isRunning() {
        return thread != null;
    }

    public void stop() {
        thread = null;
    }

    public void start(String savePath, Callback callback, String coreType, String refText) {
        thread = new Thread(() -> record(savePath, callback, coreType, refText), "AIRecorder");
        thread.start();
    }

    private void record(String savePath, Callback callback, String coreType, String refText) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord audioRecord = null;
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            callback.onStarted(coreType, refText);
            audioRecord.startRecording();
            byte[] buffer = new byte[size];
            while (thread == Thread.currentThread()) {
                int len = audioRecord.read(buffer, 0, buffer.length);
                if (len > 0) {
                    out.write(buffer, 0, len);
                    callback.onData(buffer, len);
                }
            }
            int dataLength = (int) out.length() - 44;
            out.seek(0);
            out.write(wavHeader(dataLength));
        } catch (IOException | RuntimeException e) {
            Log.e("AIRecorder", e.toString());
        } finally {
            if (thread == Thread.currentThread()) {
                thread = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
            callback.onStopped();
        }
    }

    private static byte[] wavHeader(int dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
