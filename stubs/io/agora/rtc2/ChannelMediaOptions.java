/*
 * Stand-in for the video-call SDK (native, can't run here): options for joining a channel.
 */
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer clientRoleType;
    public Integer audienceLatencyLevel;
    public Integer channelProfile;
}
