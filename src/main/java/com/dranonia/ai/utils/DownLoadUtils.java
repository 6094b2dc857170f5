/*
 * Downloads a file to a given path with FileDownloader and reports a percent through CallBack: 0
 * to 98 while running, 100 on success or skip, and -1 on an MD5 mismatch or when retries run out.
 * The application's download map is shared state keyed by URL. An entry stops a second start of
 * the same URL, and its value counts retries; completion, pause, warning and final failure each
 * remove it. Type 0 clears the target's parent directory first. Type 1 is the launch image: its
 * URL goes to SPUtils, its base64 data URI goes to a file, and the page gets it through
 * setLaunchBase64.
 */
package com.dranonia.ai.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dranonia.ai.activity.MainActivity;
import com.dranonia.ai.application.MyApplication;

import java.io.File;

public class DownLoadUtils {

    /**
     * For a URL already in the download map, this reports 100 at once and starts no second task.
     */
    public static void startDownload(final String url, String path, final int type, final String md5, final CallBack callBack) {
        // A null or empty URL means no file: for type 1 it also sends an empty base64 to the page,
        // empties the cached file and removes the saved launch URL, then every type reports 100.
        if (url == null || url.isEmpty()) {
            if (type == 1) {
                JSONObject info = new JSONObject();
                info.put("base64", "");
                MainActivity.getmInstance().getmWebView().
                        callHandler("setLaunchBase64", new Object[]{info});
                FileUtils.writefile(MainActivity.getmInstance().getExternalFilesDir(null)
                        + "/" + Constant.LAUNCH_BASE64, "", false);
                SPUtils.remove(MainActivity.getmInstance(), Constant.LAUNCH_PAGE_IMG);
            }
            callBack.progress(url, 100);
            return;
        }

        if (MyApplication.getInstance().getDownloadMap().containsKey(url)) {
            callBack.progress(url, 100);
            return;
        }

        if (type == 0) {
            // Type 0 deletes the whole parent directory of path, including any other files in it,
            // before the download writes there.
            FileUtils.delFile(new File(path).getParentFile());
        }

        if (type == 1) {
            // If this URL is the one saved as the launch image, the cached data URI is read from
            // its file and re-sent, and nothing is downloaded.
            if (SPUtils.get(MainActivity.getmInstance(), Constant.LAUNCH_PAGE_IMG, "").equals(url)) {
                String base64 = FileUtils.readfile(MainActivity.getmInstance().getExternalFilesDir(null)
                        + "/" + Constant.LAUNCH_BASE64);

                JSONObject info = new JSONObject();
                info.put("base64", base64);
                MainActivity.getmInstance().getmWebView().
                        callHandler("setLaunchBase64", new Object[]{info});
                callBack.progress(url, 100);
                return;
            }
        }

        // The entry starts with a retry count of 0 and is put before start(), so another call for
        // the same URL returns early. setCallbackProgressTimes(100) asks for up to 100 progress
        // callbacks.
        MyApplication.getInstance().getDownloadMap().put(url, 0);
        FileDownloader.getImpl().create(url)
                .setPath(path).setCallbackProgressTimes(100)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.e("===", task.getUrl() + " ==开始下载== " + task.getPath());
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Capped at 98 so that 100 is reported only after the MD5 check. For
                        // example, 990 of 1000 bytes gives 99, which is reported as 98.
                        // Multiplying by 100.0 works in double, so the int cannot overflow. An
                        // unknown total (-1) reports 0, since a negative percent means failure.
                        int progress = totalBytes > 0 ? (int) ((soFarBytes * 100.0) / totalBytes) : 0;
                        if (progress >= 98) progress = 98;
                        Log.e("===", task.getUrl() + " ==下载中== " + progress);
                        callBack.progress(task.getUrl(), progress);
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Removed before the MD5 check, so the URL can be requested again
                        // whichever way the check goes.
                        MyApplication.getInstance().getDownloadMap().remove(task.getUrl());

                        File file = new File(task.getPath());
                        String md5f = Md5Utils.getFileMD5(file);
                        // An empty expected md5 skips the check, so md5 "" accepts any file.
                        if (md5f.equals(md5) || "".equals(md5)) {
                            Log.e("===", task.getUrl() + " ==下载完成" + task.getPath());

                            if (type == 1) {
                                // Saving the URL as LAUNCH_PAGE_IMG lets the next call with the
                                // same URL take the cached branch instead of downloading.
                                SPUtils.put(MainActivity.getmInstance(),
                                        task.getUrl(), task.getTargetFilePath());

                                SPUtils.put(MainActivity.getmInstance(), Constant.LAUNCH_PAGE_IMG, task.getUrl());
                                String base64 = FileUtils.imgToBase64(task.getTargetFilePath(), false)
                                        .replaceAll("\n", "");
                                // imgToBase64 always encodes as WEBP, hence this prefix; the
                                // newlines from Base64.DEFAULT were stripped above so the data URI
                                // is one line. The same string is written to the cache file and
                                // sent to the page.
                                String webpBase64 = "data:image/webp;base64," + base64;
                                final JSONObject info = new JSONObject();
                                info.put("base64", webpBase64);
                                FileUtils.writefile(MainActivity.getmInstance().getExternalFilesDir(null)
                                        + "/" + Constant.LAUNCH_BASE64, webpBase64, false);
                                MainActivity.getmInstance().getmWebView().
                                        callHandler("setLaunchBase64", new Object[]{info});
                            }

                            callBack.progress(task.getUrl(), 100);

                        } else {
                            Log.e("===", task.getUrl() + " ==下载md5异常" + task.getPath());
                            // The mismatched file is deleted before -1 is reported, so a bad copy
                            // is not left at path.
                            FileUtils.delFile(file);
                            callBack.progress(task.getUrl(), -1);
                        }

                        super.completed(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pause and warn drop the map entry without calling callBack, so the
                        // caller gets no final percent for these outcomes.
                        MyApplication.getInstance().getDownloadMap().remove(task.getUrl());
                        Log.e("===", task.getUrl() + " ==下载暂停== ");
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The map value counts retries, each retry starting 2 s later. Counts 0 to
                        // 9 retry, so the 11th error reports -1.
                        int reDowCount = MyApplication.getInstance().getDownloadMap().get(url);
                        if (reDowCount < 10) {
                            MyApplication.getInstance().getDownloadMap().put(url, reDowCount + 1);


                            // reuse() resets the finished task so start() can run it again. The
                            // retry is posted, so the main thread does not sleep for the 2 seconds.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                task.reuse();
                                task.start();
                            }, 2000);
                        } else {
                            MyApplication.getInstance().getDownloadMap().remove(task.getUrl());
                            Log.e("===", task.getUrl() + " ==下载失败== " + e.toString());
                            callBack.progress(task.getUrl(), -1);
                        }
                        super.error(task, e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        MyApplication.getInstance().getDownloadMap().remove(task.getUrl());
                        Log.e("===", task.getUrl() + " ==下载警告== " + task.getPath());
                        super.warn(task);
                    }

                }).start();
    }

    /**
     * Gets the URL and a percent, either from the listener callbacks or directly from
     * startDownload for the skip cases.
     */
    public interface CallBack {
        public void progress(String url, int percent);
    }

}
