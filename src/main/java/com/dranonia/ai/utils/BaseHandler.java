/*
 * Receives messages on the looper the handler was created on and dispatches each by its what code
 * from Constant to actions on the MainActivity given to the constructor or on the static
 * MainActivity instance. The photo path marks the picture service's camera busy and stops it
 * before opening the EasyPhotos camera. It marks the camera free again on result or cancel, then
 * compresses and base64-encodes the first photo on a worker thread and sends it to the page
 * through the web view's takePictureResult handler. The start and stop scoring messages share the
 * one AIEngineUtil built here, so a stop acts on whatever a start began.
 */
package com.dranonia.ai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.nanchen.compresshelper.CompressHelper;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.application.MyApplication;

import java.io.File;
import java.util.ArrayList;

public class BaseHandler extends Handler {
    /**
     * The constructor casts its context, so only a MainActivity may be passed; any other Context
     * throws ClassCastException.
     */
    private MainActivity mainActivity;
    /**
     * Created once with the same context and used by both the start and stop scoring cases.
     */
    private AIEngineUtil mAiEngineUtil;
    

    public BaseHandler(Context context) {
        this.mainActivity = (MainActivity) context;
        this.mAiEngineUtil = new AIEngineUtil(context);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj must be non-null, because its text is parsed below before the camera opens.
            case Constant.HANDLER_TAKE_PICTURE:  // 拍照
                MainActivity.getmInstance().pictureService.setCameraFree(false);
                MainActivity.getmInstance().pictureService.stopCamera();
                JSON.parseObject(msg.obj.toString());
                // The authority is the package name plus ".fileprovider", so it must match a
                // FileProvider declared under that name for the camera to get a file URI.
                EasyPhotos.createCamera(mainActivity, false)
                        .setFileProviderAuthority(mainActivity.getPackageName() + ".fileprovider")
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> arrayList, boolean isOriginal) {

                                // The camera is freed as soon as the result arrives, before
                                // compression ends, and only arrayList.get(0) is used even if
                                // several photos come back.
                                MainActivity.getmInstance().pictureService.setCameraFree(true);
                                // Compression, encoding and the web view call run on a new thread,
                                // so this callback returns without blocking the UI thread.
                                Thread thread = new Thread(() -> {

                                    // Scales the photo to fit within 1000 wide by 2000 high and
                                    // writes it as a JPEG under a random 32-character name in the
                                    // app's external files directory.
                                    File resultFile = new CompressHelper.Builder(mainActivity)
                                            .setMaxHeight(2000f)
                                            .setMaxWidth(1000f)
                                            .setFileName(SystemUtil.getRandomStr())
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                            .setDestinationDirectoryPath(MyApplication.getInstance().getExternalFilesDir(null) + "/")
                                            .build()
                                            .compressToFile(new File(arrayList.get(0).path));

                                    // base64编码文件
                                    String fileBase64 = FileUtils.imgToBase64(resultFile.getPath(), true);

                                    // The page receives {"base64": ...}; imgToBase64 was called
                                    // with delete = true, so the compressed JPEG is gone and only
                                    // this string remains.
                                    JSONObject info1 = new JSONObject();
                                    info1.put("base64", fileBase64);

                                    mainActivity.getmWebView().callHandler("takePictureResult", new Object[]{info1});
                                });

                                thread.start();
                            }

                            @Override
                            public void onCancel() {
                                MainActivity.getmInstance().pictureService.setCameraFree(true);
                            }
                        });
                break;

            case Constant.HANDLER_CHECK_NETWORK:  // 监听网络
                // A message of "1" slides a visible banner up by its own height and hides it, and
                // "0" slides a hidden one back down. The visibility checks make a repeated message
                // for the current state do nothing, and any other value is ignored.
                LinearLayout network = mainActivity.llNetwork;
                if (network != null) {
                    int height = network.getHeight();
                    int visibility = network.getVisibility();
                    if (msg.obj.toString().equals("1") && visibility == View.VISIBLE) {
                        // Example: with a 40 px banner, the view moves from y 0 to y -40 over 1000
                        // ms.
                        Animation animation = new TranslateAnimation(0, 0, 0, -height);
                        animation.setDuration(1000);
                        network.startAnimation(animation);
                        network.setVisibility(View.GONE);
                    } else if (msg.obj.toString().equals("0") && visibility == View.GONE) {
                        Animation animation = new TranslateAnimation(0, 0, -height, 0);
                        animation.setDuration(1000);
                        network.startAnimation(animation);
                        network.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case Constant.HANDLER_SCREENSHOT:  // 截屏
                // Any exception from the screenshot is logged and dropped, so the handler keeps
                // running.
                try {
                    MainActivity.getmInstance().screenshot();
                } catch (Exception e) {
                    Log.e("start monitor", e.toString());
                }
                break;

            case Constant.HANDLER_DOWNLOAD_AUDIO:
                // msg.obj is cast to String, so senders must pass a String or null here.
                AudioPlayer.getInstance().downloadAudio((String) msg.obj);
                break;

            case Constant.HANDLER_CAMERA:
                try {
                    MainActivity.getmInstance().startCamera();
                } catch (Exception e) {
                    Log.e("CAMERA", e.toString());
                }
                break;

            // 开启语音评测
            case Constant.HANDLER_START_AISCORE:
                // Arguments come from the message Bundle, not msg.obj; a missing key reads as "",
                // and a type other than "word" or "sent" starts nothing.
                Bundle data = msg.getData();

                String type = data.getString("type", "");
                String path = data.getString("path", "");
                String refText = data.getString("refText", "");
                if (type.equals("word")) {
                    Log.e("word", "开始打分了");
                    mAiEngineUtil.startWord(path, refText);
                } else if (type.equals("sent")) {
                    Log.e("sent", "开始打分了");
                    mAiEngineUtil.startSent(path, refText);
                }
                break;
            // 停止语音打分
            case Constant.HANDLER_STOP_AISCORE:
                mAiEngineUtil.stop();
                break;

            // 申请麦克风权限失败
            case Constant.APPLY_MIC_FAIL:
                // Records on the activity that microphone permission was not granted.
                MainActivity.getmInstance().setMic(false);
                break;

            case Constant.HIDDEN_HANG_UP:
                // 隐藏挂断布局
                MainActivity.getmInstance().showLyHangUp(false);
                break;
            default:
                break;
        }
        // Runs after every case, handled or not; the base Handler implementation does nothing.
        super.handleMessage(msg);
    }


}
