/*
 * Extracts a 7z archive at srcPath into descPath with Z7Extractor and reports only the final
 * outcome through CallBack.
 */
package com.dranonia.ai.utils;

import android.util.Log;

import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;

public class Un7zUtils {
    public static void unzip(String srcPath, String descPath, CallBack callBack) {
        Z7Extractor.extractFile(srcPath, descPath, new IExtractCallback() {
            @Override
            public void onGetFileNum(int fileNum) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String name, long size) {

            }

            @Override
            public void onError(int errorCode, String message) {
                // CallBack.onError takes no arguments, so neither errorCode nor message reaches
                // the caller; only the message is logged.
                callBack.onError();
                Log.e("===", "解压失败======errorCode-" + message);
            }

            @Override
            public void onSucceed() {
                Log.e("===", "======解压成功");
                // Logs first, then tells the caller the extraction finished.
                callBack.onSucceed();
            }
        });
    }

    /**
     * The file-count, start and progress events from the extractor are ignored; only onSucceed and
     * onError are passed on.
     */
    public interface CallBack {
        void onSucceed();

        void onError();
    }
}
