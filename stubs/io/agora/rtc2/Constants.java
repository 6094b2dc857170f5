/*
 * Stand-in for the video-call SDK (native, can't run here): the constants the app uses.
 */
package io.agora.rtc2;

public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
}
