/*
 * Plays recorded or downloaded audio for the WebView through a single MediaPlayer and reports
 * durations, playback progress and download results to MainActivity's WebView handlers. A remote
 * URL maps to a cached file named after its last path segment under the app's external files
 * "record/sent" folder, and the file is downloaded through NetUtil when absent. During playback a
 * Timer sends duration and position every 100 ms, and the completion listener stops it and sends
 * one last update. isPlayingNetAudio and netAudioPath make a finished download play only if it is
 * still the latest remote request and nothing has stopped or replaced it since. A halfway-stop
 * listener is told before a playing sound is stopped, and the old listener is told when a new one
 * is set.
 */
package com.dranonia.ai.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.application.MyApplication;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 这是一个单例模式
 */
public class AudioPlayer extends MediaPlayer {

    /**
     * The single shared instance, created on first getInstance() call.
     */
    private static AudioPlayer audioPlayer;
    private final String TAG = "AudioPlayer";
    private Context context;
    private OnHalfwayStopListener onHalfwayStopListener;
    private OnDownloadErrorListener onDownloadErrorListener;
    /**
     * True only between a remote play request and either its playback or a stop; checked when a
     * download finishes.
     */
    private boolean isPlayingNetAudio = false;
    /**
     * URL of the most recent remote play request.
     */
    private String netAudioPath;
    /**
     * Progress ticker; null when no playback is being reported.
     */
    private Timer timer;
    private AudioPlayer() {
        // Holds the application context, not an activity's, for toasts.
        this.context = MyApplication.getInstance();
        // On natural end the ticker stops and one final progress message is sent.
        setOnCompletionListener(player -> {
                stop_timer();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duration",getDuration());
            jsonObject.put("cur_prosition",getCurrentPosition());
            MainActivity.getmInstance().getmWebView().callHandler("onPlayAudio_Progress", new Object[]{jsonObject});
        });
    }

    /**
     * The first call creates the instance inside a class lock, with a second null check so
     * concurrent first calls build only one.
     */
    public static AudioPlayer getInstance(){

        if(audioPlayer == null){
            synchronized (AudioPlayer.class){
                if(audioPlayer == null){
                    audioPlayer = new AudioPlayer();
                }
            }
        }
        return audioPlayer;
    }

    /**
     *
     * @return 获取音频的长度
     */
    public int getAudioDuration(String path){

        if(TextUtils.isEmpty(path)) return 0;
        if(path.startsWith("http://") || path.startsWith("https://")){
            String fileName = path.substring(path.lastIndexOf("/")+1);
            String basePath = MyApplication.getInstance().getExternalFilesDir(null)+"/record/sent/";
            path = basePath+fileName;
        }
        Log.e("duration",path);
        if(new File(path).exists()){
            stopPlay();
            reset();
            try {

                setDataSource(path);
                prepare();
                int duration = getDuration();
                Log.e("duration",duration+"");
                return duration;
            }catch (IOException io){
                io.printStackTrace();
                return 0;
            }
        }

        Log.e("duration","*********");
        return 0;
    }
    /**
     *   需要先下载音频到本地后播放，先判断是否已经下载过音频了，如果有就直接本地播放，如果没有要先下载，然后再本地播放。
     * @param path
     *            path:音频的路径
     * @param offset
     *            offset:设置播放的位置
     */
    public void playAudio(String path, int offset) {

        // An empty path shows a short toast and plays nothing.
        if(TextUtils.isEmpty(path)){
            Toast.makeText(context,"暂无音频",Toast.LENGTH_SHORT).show();
            return;
        }
        if(path.startsWith("http://") || path.startsWith("https://")){
            playServerAudio(path, offset);

        }else{
            playLocalAudio(path,offset);
        }
    }


    /**
     * 播放服务器音频
     * @param path
     * @param offset
     */
    private void playServerAudio(String path, int offset){
        // Set before any download so onResponse can tell whether this request is still the current
        // one.
        isPlayingNetAudio = true;
        netAudioPath = path;
        String fileName = path.substring(path.lastIndexOf("/")+1);
        //本地跟服务器文件名一样
        String basePath = MyApplication.getInstance().getExternalFilesDir(null)+"/record/sent/";
        String newPath = basePath+fileName;
        if(new File(newPath).exists()){
            //说明录音已经下载过了直接播放就是
            playLocalAudio(newPath, offset);
        }else{
            Log.v(TAG,"load server path...");
            NetUtil netUtil = new NetUtil();
            // FileCallBack saves the download under the same folder and file name that the cache
            // check uses.
            netUtil.downLoadFile(path, new FileCallBack(basePath,fileName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    Log.v(TAG,"下载中:"+progress);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.v(TAG, "onFailure:" + e.toString());
                    // A failed download plays nothing and only reaches the page if a listener is
                    // set.
                    if(onDownloadErrorListener != null){

                        onDownloadErrorListener.onDownloadError();
                    }

                }

                @Override
                public void onResponse(File response, int id) {
                    Log.v(TAG, "onDone");
                    //如果处于播放网络音频还是要继续播放，且只播放最后请求的音频
                    if(isPlayingNetAudio && path.equals(netAudioPath)){
                        playLocalAudio(newPath, offset);
                    }
                }
            });

        }
    }

    /**
     * 播放本地音频
     * @param fullPath
     * @param offset
     */
    private void playLocalAudio(String fullPath, int offset) {
        // Clearing the flag stops any pending download from auto-playing later; a missing file is
        // skipped without notice.
        isPlayingNetAudio = false;
        if(new File(fullPath).exists()){
            Log.v(TAG,"playLocalAudio...");
            try {
                // stopPlay() notifies the halfway listener if something is playing, and reset()
                // returns the player to idle so a new data source can be set.
                stopPlay();
                reset();
                //设置音频文件到MediaPlayer对象中
                setDataSource(fullPath);
                //让MediaPlayer对象准备
                prepare();
                //开始播放
                start();
                //从指定位置开始播放
                seekTo(offset);
                //开始计数
                start_timer();
                Log.v(TAG,"start playing...");
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG,e.toString());
            }
        }
    }

    /**
     * 可能在播放音频的过程前退出页面，需要暂停播放
     */
    public void stopPlay() {
        // Clearing the flag also cancels auto-play of any remote audio still downloading.
        // Exceptions from the player, such as querying it in an invalid state, are logged and
        // swallowed.
        isPlayingNetAudio = false;
        try{
            if(isPlaying()){
                if(onHalfwayStopListener != null) onHalfwayStopListener.onHalfwayStop(this);
                stop();
                stop_timer();
                Log.v(TAG,"有音频在播放，已停止");
            }else{
                Log.v(TAG,"无音频在播放");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops any earlier ticker so only one runs, then posts progress on the timer's thread
     * immediately and every 100 ms after.
     */
    private void start_timer(){
        //先停止计时器的运行
        stop_timer();
        //然后再创建
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("duration",getDuration());
                jsonObject.put("cur_prosition",getCurrentPosition());
                //获取当前播放进度的position
                MainActivity.getmInstance().getmWebView().callHandler("onPlayAudio_Progress", new Object[]{jsonObject});
            }
        }, 0,100);
    }


    public void stop_timer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Uses the same cache path as playback; a cached file reports success at once with no network
     * call, otherwise the download outcome is reported.
     */
    public void downloadAudio(String url) {
        String fileName = url.substring(url.lastIndexOf("/")+1);
        String basePath = MyApplication.getInstance().getExternalFilesDir(null)+"/record/sent/";

        if(new File(basePath+fileName).exists()){
            sendDownloadResult(true);
        }else{
            Log.v(TAG,"url是："+url);
            NetUtil netUtil = new NetUtil();
            netUtil.downLoadFile(url, new FileCallBack(basePath,fileName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    Log.v(TAG,"下载中:"+progress);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.v(TAG, "onFailure:" + e.toString());
                    sendDownloadResult(false);
                }

                @Override
                public void onResponse(File response, int id) {
                    Log.v(TAG, "onDone");
                    sendDownloadResult(true);
                }
            });
        }
    }

    /**
     * Sends {"is_succss": value} to the page's download-result handler.
     */
    public void sendDownloadResult(Boolean isSuccss){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("is_succss",isSuccss);
        MainActivity.getmInstance().getmWebView().callHandler("onDownloadAudio_Result", new Object[]{jsonObject});
    }


    //数据监听器
    public interface OnHalfwayStopListener{

        /**
         * Receives this player just before a sound that is still playing is stopped.
         */
        void onHalfwayStop(MediaPlayer player);
    }

    /**
     * The previous listener is notified even when nothing is playing, before it is replaced.
     */
    public void setOnHalfwayStopListener(final OnHalfwayStopListener onHalfwayStopListener) {
        //如果之前有正在播放音频，应该让之前播放的音频暂停
        if(this.onHalfwayStopListener != null){
            this.onHalfwayStopListener.onHalfwayStop(this);
        }
        this.onHalfwayStopListener = onHalfwayStopListener;
    }

    //数据监听器
    public interface OnDownloadErrorListener{

        void onDownloadError();
    }
}
