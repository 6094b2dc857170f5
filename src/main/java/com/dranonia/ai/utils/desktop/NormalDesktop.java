/*
 * Overrides two Desktop hooks with real actions that reach the app through the MainActivity
 * singleton. installApk hands an APK path to the system installer through a VIEW intent.
 * screenCapture draws the activity's WebView into a compressed image and Base64-encodes it on a
 * worker thread. It then posts the string to a Handler, whose handleMessage passes it to
 * MainActivity.uploadScreenshot. Message code 0 links the sender and the handler.
 */
package com.dranonia.ai.utils.desktop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.dranonia.ai.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class NormalDesktop extends Desktop{

    @Override
    public void installApk(String filePath) {
        // Keeps the base class log line before launching the installer.
        super.installApk(filePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file URI may not be passed to another app. So the file is wrapped in a
        // content URI from the FileProvider authority, and the installer gets temporary read
        // permission. Older versions receive the plain file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(MainActivity.getmInstance(), "com.dranonia.ai.fileprovider", new File(filePath));
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else{
            install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        MainActivity.getmInstance().startActivity(install);
    }

    @Override
    public void screenCapture() {
        // The picture is captured on the calling thread; only the rasterising and encoding run on
        // the new thread.
        Picture p = MainActivity.getmInstance().getmWebView().capturePicture();
        new Thread(()->{
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int width=p.getWidth(),height=p.getHeight();
            if(width>0&&height>0){//判断获得的宽高是否有效
                // RGB_565 stores 2 bytes per pixel with no alpha, so a 1080x1920 picture takes
                // about 4 MB before the WEBP step at quality 75.
                Bitmap b = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);
                Canvas c = new Canvas(b);
                p.draw(c);
                b.compress(Bitmap.CompressFormat.WEBP, 75, output);
                byte[] content = output.toByteArray();
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("base64",Base64.encodeToString(content,Base64.DEFAULT));
                message.setData(bundle);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                String base64 = msg.getData().getString("base64");
                MainActivity.getmInstance().uploadScreenshot(base64);
            }
        }
    };

}
