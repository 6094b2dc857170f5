/*
 * Stand-in for the okhttputils library's FileCallBack (not served by any registry): writes the
 * response body to destFileDir/destFileName and reports progress.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress runs from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    public File saveFile(ResponseBody body, Handler mainHandler) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        // In this stub the body is written to a .part file and renamed only when it is complete,
        // so a failed download leaves nothing under destFileName; the library writes destFileName
        // directly.
        File part = new File(dir, destFileName + ".part");
        long total = body.contentLength();
        long sum = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1f / total : 0f;
                mainHandler.post(() -> inProgress(progress, total, 0));
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
