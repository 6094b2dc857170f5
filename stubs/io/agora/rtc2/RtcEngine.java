/*
 * Stand-in for the video-call SDK's engine (native code and its servers can't be had here). It
 * sends no audio or video and sees no other user: joinChannel answers onJoinChannelSuccess and
 * leaveChannel answers onLeaveChannel, each on the engine's own thread; the rest do nothing.
 */
package io.agora.rtc2;

import android.content.Context;

import io.agora.rtc2.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public int enableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public synchronized int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        if (channel != null) {
            return -1;
        }
        channel = channelId;
        new Thread(() -> handler.onJoinChannelSuccess(channelId, uid, 0), "RtcEngine").start();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        new Thread(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()), "RtcEngine").start();
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }
}
