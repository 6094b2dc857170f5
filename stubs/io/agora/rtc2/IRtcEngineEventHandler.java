/*
 * Stand-in for the video-call SDK (native, can't run here): the engine's event callbacks.
 */
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }
}
