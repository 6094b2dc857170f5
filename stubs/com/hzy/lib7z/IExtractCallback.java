/*
 * Stand-in for the lib7z library's extract callback (not served by any registry).
 */
package com.hzy.lib7z;

public interface IExtractCallback {
    void onGetFileNum(int fileNum);

    void onStart();

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
