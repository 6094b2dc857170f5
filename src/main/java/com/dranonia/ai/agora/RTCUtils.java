/*
 * Runs one Agora channel session at a time through a single shared instance. startVideoCall reads
 * the channel settings from a JSON object, creates the engine on first use, sets role and local
 * video from channel_type, and joins. The engine callbacks then mark the session active, turn the
 * speaker on and show tea_id's video in MainActivity's remote container. For channel_type 1, a
 * five-second timer leaves the channel unless tea_id joins first, and tea_id going offline also
 * ends it. Leaving resets the active flag, hides the remote view and frees the camera in the
 * picture service.
 */
package com.dranonia.ai.agora;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.application.MyApplication;
import com.dranonia.ai.utils.Constant;
import com.dranonia.ai.utils.SystemUtil;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;

public class RTCUtils {

    /**
     * Created eagerly, so every caller shares the engine, handler and channel fields below.
     */
    private final static RTCUtils instance = new RTCUtils();
    public static RTCUtils getInstance(){
        return instance;
    }
    /**
     * Set true only in the join and rejoin callbacks and false in onLeaveChannel. A second
     * startVideoCall made before the first join callback arrives therefore passes the guard.
     */
    private boolean hasVideoCall = false;
    private RtcEngine mRtcEngine;
    /**
     * Name of the last channel requested. stopVideoCall(String) and changeMic compare against it,
     * so a request naming another channel leaves this session alone.
     */
    private String channel_name = "";
    /**
     * 1 joins as broadcaster with local video on, and 2 joins as audience with local video off.
     * Any other value joins as audience and leaves local video as the engine last had it.
     */
    private int channel_type = 0;

    /**
     * Uid of the remote user whose video is rendered and whose join or leave drives the type-1
     * timeout and teardown.
     */
    private int tea_id;
    /**
     * Message 0 is the join timeout. If it is still queued when it fires, the current channel is
     * left.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                stopVideoCall();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @param object {
     * @string agora_app_id,
     * @string agora_token,
     * @string channel_name,
     * @int channel_type,
     * @int tea_id,
     * }
     */
    public void startVideoCall(JSONObject object) {
        // Rejects a new call only while a join callback has confirmed a session and onLeaveChannel
        // has not yet cleared it.
        if (hasVideoCall) {
            SystemUtil.reportWarn("agora", "已经存在正在进行的通话", "");
            return;
        }
        channel_type=object.getIntValue("channel_type");
        // Marks the camera busy before the engine exists, so the failure branch below must release
        // it again.
        if(channel_type==1){
            MainActivity.getmInstance().pictureService.setCameraFree(false);
        }
        tea_id=object.getIntValue("tea_id");
        channel_name = object.getString("channel_name");
        // The engine is built once and then reused, so agora_app_id is read only on the first
        // successful call and ignored afterwards.
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(MyApplication.getInstance(), object.getString("agora_app_id"), iRtcEngineEventHandler);
                mRtcEngine.enableVideo();
            } catch (Exception e) {
                SystemUtil.reportWarn("agora", "RtcEngine创建报错", e.toString());
                Log.e("agora", "RTC报错了");
                e.printStackTrace();
                MainActivity.getmInstance().pictureService.setCameraFree(true);
                return;
            }
        }
        if(channel_type==1){
            mRtcEngine.enableLocalVideo(true);
        }else if(channel_type==2){
            mRtcEngine.enableLocalVideo(false);
        }

        // Both roles join with the live-broadcasting profile; only the role differs by
        // channel_type.
        ChannelMediaOptions option = new ChannelMediaOptions();
        if (channel_type == 1) {
            option.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
        } else {
            option.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
        }
        option.audienceLatencyLevel = 2;
        option.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
        // Joins with the app's user id as the local uid. After the join, the join callback is the
        // point where the session counts as active.
        mRtcEngine.joinChannel(object.getString("agora_token"), channel_name, MyApplication.getInstance().getUser_id(), option);
        // The speaker stays off here and is turned on in onJoinChannelSuccess, once the join is
        // confirmed.
        mRtcEngine.setEnableSpeakerphone(false);
        // The timeout is armed only for type 1. onUserJoined cancels it when the uid equals
        // tea_id.
        if (channel_type == 1) {
            //开启5秒计时检测
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Always tells the web page onStopAgora, even when the name does not match or no engine
     * exists. The remaining teardown happens in onLeaveChannel, once the engine reports the leave.
     */
    public void stopVideoCall(String channelName) {
        MainActivity.getmInstance().getmWebView().callHandler("onStopAgora", new Object[0]);
        if (channel_name.equals(channelName)) {
            if (mRtcEngine == null) {
                return;
            }
            mRtcEngine.setEnableSpeakerphone(false);
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
            MainActivity.getmInstance().setMic(false);
        }
    }

    /**
     * Passes the current channel_name, so the name check in the overload always matches.
     */
    public void stopVideoCall() {
        stopVideoCall(channel_name);
    }

    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            SystemUtil.reportInfo("agora", "onUserJoined", "进入用户id" + uid + ",tea_id:" + tea_id);
            Log.e("agora", "onUserJoined" + uid + "____" + tea_id);
            // Joins by other uids leave the timeout running.
            if (uid == tea_id) {
                handler.removeMessages(0);
            }
            super.onUserJoined(uid, elapsed);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            SystemUtil.reportInfo("agora", "onJoinChannelSuccess", "用户" + uid + "加入频道" + channel + "成功");
            // Confirms the session and only then routes audio to the speaker and attaches tea_id's
            // remote view.
            hasVideoCall = true;
            mRtcEngine.setEnableSpeakerphone(true);
            showRemote();
            super.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            SystemUtil.reportInfo("agora", "onRejoinChannelSuccess", "用户" + uid + "重新加入频道" + channel + "成功");
            hasVideoCall = true;
            mRtcEngine.setEnableSpeakerphone(true);
            showRemote();
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            SystemUtil.reportInfo("agora", "onUserOffline", "用户" + uid + "离线");
            // Only a broadcaster session (type 1) ends when tea_id leaves; audience sessions stay
            // joined.
            if (uid==tea_id&&channel_type==1) {
                stopVideoCall();
            }
            super.onUserOffline(uid, reason);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            SystemUtil.reportInfo("agora", "onLeaveChannel", "");
            // Clears the remote canvas and hides the container on the UI thread. It frees the
            // camera whatever channel_type was, matching the busy mark set for type 1.
            hasVideoCall = false;
            mRtcEngine.setupRemoteVideo(null);
            MainActivity.getmInstance().runOnUiThread(() -> {
                MainActivity.getmInstance().mRemoteContainer.setVisibility(View.GONE);
            });
            MainActivity.getmInstance().pictureService.setCameraFree(true);
            super.onLeaveChannel(stats);
        }
    };
    /**
     * Created once on the UI thread and inserted at index 0 of the remote container, then reused
     * for every later session.
     */
    SurfaceView surfaceView=null;
    private void showRemote() {
        MainActivity.getmInstance().runOnUiThread(() -> {
            if(surfaceView==null){
                surfaceView = new SurfaceView(MainActivity.getmInstance());
                surfaceView.setZOrderMediaOverlay(true);
                MainActivity.getmInstance().mRemoteContainer.addView(surfaceView, 0);
            }
            MainActivity.getmInstance().setAgoraUI(channel_type);
            // Binds tea_id's stream to the shared surface each time a join or rejoin is confirmed.
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 1, tea_id));
            MainActivity.getmInstance().mRemoteContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * An empty channelName matches whatever channel is current. It cancels the pending
     * APPLY_MIC_FAIL message and switches the engine role: status true makes it broadcaster and
     * false makes it audience. The activity's mic state follows the same value.
     */
    public void changeMic(String channelName, boolean status) {
        if (channelName.equals(channel_name) || channelName.isEmpty()) {
            //取消失败信息定时器通知
            MainActivity.getmInstance().getmHandler().removeMessages(Constant.APPLY_MIC_FAIL);

            mRtcEngine.setClientRole(status ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
            MainActivity.getmInstance().setMic(status);
        }
    }


}
