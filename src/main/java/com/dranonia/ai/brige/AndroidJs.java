/*
 * Exposes native functions to the page in the app's WebView as JavaScript interface methods. Most
 * take a JSON string, parse it with fastjson and then act directly, call into RTCUtils,
 * MyApplication or the Desktop, or post a Message to the BaseHandler given at construction for the
 * activity to handle. Methods with a CompletionHandler answer later: 1 for success, -1 for
 * failure, or download progress. Several file operations resolve the page's path under the app's
 * external files directory and check it with isInside before acting.
 */
package com.dranonia.ai.brige;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.agora.RTCUtils;
import com.dranonia.ai.application.MyApplication;
import com.dranonia.ai.brige.dsbridge.CompletionHandler;
import com.dranonia.ai.localresource.UrlAssetInterceptRule;
import com.dranonia.ai.utils.AudioPlayer;
import com.dranonia.ai.utils.BaseHandler;
import com.dranonia.ai.utils.Constant;
import com.dranonia.ai.utils.DownLoadUtils;
import com.dranonia.ai.utils.FileUtils;
import com.dranonia.ai.utils.SystemUtil;
import com.dranonia.ai.utils.Un7zUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;

public class AndroidJs {
    private BaseHandler mHandler;

    public AndroidJs(BaseHandler handler) {
        mHandler = handler;
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. With base /x/files, the path
     * /x/files/a/../b becomes /x/files/b and is inside, while /x/files2/b fails because the prefix
     * includes the separator. A null argument or an IOException gives false.
     */
    private static boolean isInside(File base, String path) {
        if (base == null || path == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void setLogin(Object msg) {
        JSONObject obj = JSONObject.parseObject(msg.toString());
        // A missing user_id reads as 0, which MyApplication treats as logout and ends any call.
        int user_id = obj.getIntValue("user_id");
        MyApplication.getInstance().setUser_id(user_id);
    }

    @JavascriptInterface
    public void startAgora(Object msg) {
        SystemUtil.reportInfo("agora", "jsToA_startAgora", msg.toString());
        //唤醒屏幕
        if (!mHandler.getMainActivity().isActive()) {
            SystemUtil.wakeDevice(mHandler.getMainActivity());
        }
        Log.e("agora", "开始");
        JSONObject obj = JSONObject.parseObject(msg.toString());
        RTCUtils.getInstance().startVideoCall(obj);
    }

    @JavascriptInterface
    public void applyMicSucess(Object msg) {
        // The empty channel name applies the mic change to whatever channel is current.
        RTCUtils.getInstance().changeMic("", true);
    }

    @JavascriptInterface
    public void stopAgora(Object msg) {
        JSONObject obj = JSONObject.parseObject(msg.toString());
        String channel_name = obj.getString("channel_name");
        RTCUtils.getInstance().stopVideoCall(channel_name);
    }

    @JavascriptInterface
    public void closeMic(Object msg) {
        JSONObject obj = JSONObject.parseObject(msg.toString());
        String channel_name = obj.getString("channel_name");
        RTCUtils.getInstance().changeMic(channel_name, false);
    }

    @JavascriptInterface
    public void closeWel(Object msg) {
        //关闭欢迎页面
        mHandler.getMainActivity().hideWelcomeBg();
    }

    @JavascriptInterface
    public void openUrl(Object msg) {
        JSONObject obj = JSONObject.parseObject(msg.toString());
        String url = obj.getString("url");
        //打开的是yy,
        if (url.contains("yy") || url.contains("nce")) {
            XXPermissions.with(MainActivity.getmInstance())
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request((permissions, all) -> {
                    });
        }
        MyApplication.getInstance().setIframeOpen(true);
    }

    @JavascriptInterface
    public void closeUrl(Object msg) {
        MyApplication.getInstance().setIframeOpen(false);
        MainActivity.getmInstance().getmWebView().callHandler("onCloseUrl", new Object[]{msg});
    }

    @JavascriptInterface
    public void init(Object msg) {
        // Desktop setup runs only in builds where IS_FORMAL is true.
        if (MyApplication.getInstance().isFormal()) {
            MyApplication.getInstance().getDesktop().init();
        }
    }

    @JavascriptInterface
    public void removeInit(Object msg) {
        MyApplication.getInstance().getDesktop().removeInit();
    }

    @JavascriptInterface
    public void takePicture(Object msg) {
        Message message = new Message();
        message.what = Constant.HANDLER_TAKE_PICTURE;
        message.obj = msg;
        // When permission is missing, the message is sent from the request callback, which does
        // not check whether the grant succeeded.
        if (XXPermissions.isGranted(MainActivity.getmInstance(), Manifest.permission.CAMERA)) {
            mHandler.sendMessage(message);
        } else {
            XXPermissions.with(MainActivity.getmInstance())
                    .permission(Manifest.permission.CAMERA)
                    .request((permissions, all) -> mHandler.sendMessage(message));
        }

    }

    //js调用java,CompletionHandler回调结果
    @JavascriptInterface
    public void delFile(Object msg, CompletionHandler<Integer> handler) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String filePath = obj.getString("filePath");
        new Thread(() -> {
            File base = MyApplication.getInstance().getExternalFilesDir(null);
            String target = base + "/" + filePath;
            if (isInside(base, target)) {
                FileUtils.delFile(new File(target));
            }
            //java调用js
            handler.complete(1);
        }).start();
    }

    @JavascriptInterface
    public void unzipFile(Object msg, CompletionHandler<Integer> handler) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String filePath = mHandler.getMainActivity().getExternalFilesDir(null) + "/" + obj.getString("filePath");
        String outPath = mHandler.getMainActivity().getExternalFilesDir(null) + "/" + obj.getString("outPath");
        File base = mHandler.getMainActivity().getExternalFilesDir(null);
        // Both paths are checked before the worker thread starts; a failing path completes with -1
        // at once.
        if (!isInside(base, filePath) || !isInside(base, outPath)) {
            handler.complete(-1);
            return;
        }
        new Thread(() -> Un7zUtils.unzip(filePath, outPath, new Un7zUtils.CallBack() {
            @Override
            public void onSucceed() {
                //java调用js
                handler.complete(1);
            }

            @Override
            public void onError() {
                handler.complete(-1);
            }
        })).start();

    }

    @JavascriptInterface
    public void addRule(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        // Builds a one-URL asset rule and adds it to the activity's local resource interceptor.
        UrlAssetInterceptRule rule = new UrlAssetInterceptRule();
        rule.add(obj.getString("url"));
        mHandler.getMainActivity().getLocalResourceInterceptor().addRule(rule);
    }

    @JavascriptInterface
    public void startDownload(Object msg, CompletionHandler<Integer> handler) {
        Log.e("startDownload", msg.toString());
        JSONObject obj = JSON.parseObject(msg.toString());
        String url = obj.getString("url");
        String downPath = mHandler.getMainActivity().getExternalFilesDir(null) + "/" + obj.getString("downPath");
        String md5 = obj.getString("md5");
        // An outside path completes with -1 and no download starts.
        if (!isInside(mHandler.getMainActivity().getExternalFilesDir(null), downPath)) {
            handler.complete(-1);
            return;
        }
        DownLoadUtils.startDownload(url, downPath, obj.getIntValue("type"), md5, (savePath, progress) -> {
            // Values other than 100 and -1 are interim. For example, 40 is sent as progress data,
            // while 100 or -1 completes the call with that value.
            if (progress != 100 && progress != -1) {
                //java调用js
                handler.setProgressData(progress);
            } else {
                handler.complete(progress);
            }
        });
    }

    @JavascriptInterface
    public void installApk(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String apkpath = mHandler.getMainActivity().getExternalFilesDir(null) + "/" + obj.getString("apkPath");
        if (!isInside(mHandler.getMainActivity().getExternalFilesDir(null), apkpath)) {
            return;
        }
        MyApplication.getInstance().getDesktop().installApk(apkpath);
    }

    @JavascriptInterface
    public void closeBoard(Object msg) {
        SystemUtil.closeKeyBoard(mHandler.getMainActivity().getmWebView());
    }

    @JavascriptInterface
    public JSONObject getDeviceInfo(Object msg) {
        // Every field except deviceName and uuid is a fixed value; uuid is SystemUtil's id
        // prefixed with "mobile_".
        JSONObject object = new JSONObject();
        object.put("deviceName", SystemUtil.getDeviceName());
        object.put("versionCode", 140);
        object.put("versionName", "1.1.70_250313");
        object.put("isControl", 0);
        object.put("uuid", "mobile_" + SystemUtil.getUUID());
        Log.e("getDeviceInfo", object.toJSONString());
        return object;
    }

    @JavascriptInterface
    public JSONArray getAppVersions(Object msg) {
        // Always returns a single entry with an empty package name and version code 100.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("packageName", "");
        object.put("versionCode", 100);
        array.add(object);
        return array;
    }

    @JavascriptInterface
    //打开设置页面
    public void openSetting(Object msg) {
        MyApplication.getInstance().getDesktop().openSettings(MainActivity.getmInstance());
    }

    @JavascriptInterface
    public void checkNetwork(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        //js返回过来的,监听断网
        String isNetworkUseful = obj.getString("isNetworkUseful");
        // Passes the page's isNetworkUseful string to the handler unchanged.
        Message message = new Message();
        message.what = Constant.HANDLER_CHECK_NETWORK;
        message.obj = isNetworkUseful;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void downloadAudio(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String url = obj.getString("url");
        // Hands the URL to the activity's handler, which does the audio download.
        Message message = mHandler.obtainMessage(Constant.HANDLER_DOWNLOAD_AUDIO, url);
        mHandler.sendMessage(message);
    }

    //播放音频
    @JavascriptInterface
    public void playAudio(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        //当前播放的位置
        AudioPlayer.getInstance().playAudio(obj.getString("url"), obj.getIntValue("cur_prosition"));
    }

    //停止播放
    @JavascriptInterface
    public void stopAudio(Object msg) {
        AudioPlayer.getInstance().stopPlay();
    }

    //获取音频时长
    @JavascriptInterface
    public int getAudioDuration(Object msg) {
        //获取音频时长
        JSONObject obj = JSON.parseObject(msg.toString());
        String url = obj.getString("audio_url");
        // Returns whatever AudioPlayer reports for audio_url, synchronously on the bridge thread.
        return AudioPlayer.getInstance().getAudioDuration(url);
    }

    /**
     * Unlike the async overload, this path is used as given rather than joined to the external
     * files directory, and it must itself lie inside that directory.
     */
    @JavascriptInterface
    public void delFile(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String path = obj.getString("path");
        if (!isInside(MyApplication.getInstance().getExternalFilesDir(null), path)) {
            return;
        }
        FileUtils.delFile(new File(path));
    }

    @JavascriptInterface
    public void delDir(Object msg) {
        JSONObject obj = JSON.parseObject(msg.toString());
        String path = obj.getString("path");
        if (!isInside(MyApplication.getInstance().getExternalFilesDir(null), path)) {
            return;
        }
        FileUtils.delFile(new File(path));
    }

    @JavascriptInterface
    public String startAIScore_Word(Object msg) {


        // The permission request is not awaited; the scoring message is sent right away.
        XXPermissions.with(MainActivity.getmInstance())
                .permission(Manifest.permission.RECORD_AUDIO).request((permissions, all) -> {
        });
        JSONObject obj = JSON.parseObject(msg.toString());
        //文件名称
        String fileName = obj.getString("file_name");
        //评测的文本内容
        String refText = obj.getString("content");

        // The file name is appended under record/word/. The path returned to the page is only
        // computed here; the handler does the recording.
        String path = MyApplication.getInstance().getExternalFilesDir(null) + "/record/word/" + fileName;
        Message message = mHandler.obtainMessage(Constant.HANDLER_START_AISCORE);
        Bundle bundle = new Bundle();
        bundle.putString("type", "word");
        bundle.putString("path", path);
        bundle.putString("refText", refText);
        message.setData(bundle);
        mHandler.sendMessage(message);
        return path;

    }

    @JavascriptInterface
    public String startAIScore_Sent(Object msg) {
        XXPermissions.with(MainActivity.getmInstance())
                .permission(Manifest.permission.RECORD_AUDIO)
                .request((permissions, all) -> {
                });
        JSONObject obj = JSON.parseObject(msg.toString());
        //文件名称
        String fileName = obj.getString("file_name");
        //评测的文本内容
        String refText = obj.getString("content");

        // Same flow as the word variant, but under record/sent/ with type "sent".
        String path = MyApplication.getInstance().getExternalFilesDir(null) + "/record/sent/" + fileName;
        Message message = mHandler.obtainMessage(Constant.HANDLER_START_AISCORE);
        Bundle bundle = new Bundle();
        bundle.putString("type", "sent");
        bundle.putString("path", path);
        bundle.putString("refText", refText);
        message.setData(bundle);
        mHandler.sendMessage(message);
        return path;

    }

    @JavascriptInterface
    public void stopAIScore(Object msg) {
        mHandler.sendEmptyMessage(Constant.HANDLER_STOP_AISCORE);
    }

    // 删除录音文件夹
    @JavascriptInterface
    public void delAIScoreDir(Object msg) {
        // Deletes the whole record folder, including both the word and sent recordings.
        String path = MyApplication.getInstance().getExternalFilesDir(null) + "/record/";
        FileUtils.delFile(new File(path));
    }

    @JavascriptInterface
    public void wakeDevice(Object msg) {
        SystemUtil.wakeDevice(mHandler.getMainActivity());
    }

    @JavascriptInterface
    public int getWifiQuality(Object msg) {
        // Always reports -1.
        return -1;
    }

    @JavascriptInterface
    public void get_is_apple_notch(Object msg) {
    }


    @JavascriptInterface
    public int getHistoryItemIndex(Object msg) {
        // Bridge methods run off the UI thread, while the WebView must be read on it. The lookup
        // therefore runs through runOnUiThread, and get() blocks this thread until it finishes.
        // Any failure returns 0.
        FutureTask<Integer> futureTask = new FutureTask<Integer>(() -> mHandler.getMainActivity().getmWebView().copyBackForwardList().getCurrentIndex());
        MainActivity.getmInstance().runOnUiThread(futureTask);
        int currentIndex = 0;
        try {
            currentIndex = futureTask.get();
        } catch (Exception ignored) {
        }
        return currentIndex;
    }

    @JavascriptInterface
    public void exitApp() {
        // Finishes the activity and then ends the process, so nothing after finish() runs its
        // normal teardown.
        mHandler.getMainActivity().finish();
        System.exit(0);
    }

    @JavascriptInterface
    public void changeMonitor(Object msg) {
        JSONObject object = JSONObject.parseObject(msg.toString());
        // The page's screen_power flag becomes MyApplication's monitor flag.
        MyApplication.getInstance().setMonitor(object.getBoolean("screen_power"));
    }
}
