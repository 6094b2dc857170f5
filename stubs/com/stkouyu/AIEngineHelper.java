/*
 * Stand-in for the speech-scoring SDK's helper (the SDK can't be had here).
 */
package com.stkouyu;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AIEngineHelper {

    /** Copies the asset into the files dir the first time and returns the copy's path. */
    public static String extractResourceOnce(Context context, String assetName, boolean unzip) {
        File target = new File(context.getFilesDir(), assetName);
        if (!target.exists()) {
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                return null;
            }
        }
        return target.getPath();
    }
}
