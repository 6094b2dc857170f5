package com.dranonia.ai.utils;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.activity.MainActivity;

/**
 * Takes one picture with the shared camera while it is free (not held by a call or the photo
 * picker) and hands it to the page as base64 JPEG.
 */
public class PictureService {
    private boolean cameraFree = true;
    private Camera camera;

    public void setCameraFree(boolean free) {
        cameraFree = free;
    }

    public synchronized void startCamera() {
        if (!cameraFree || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> {
                stopCamera();
                JSONObject info = new JSONObject();
                info.put("base64", Base64.encodeToString(data, Base64.NO_WRAP));
                MainActivity.getmInstance().getmWebView().callHandler("uploadCamera", new Object[]{info});
            });
        } catch (Exception e) {
            Log.e("CAMERA", e.toString());
            stopCamera();
        }
    }

    public synchronized void stopCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
