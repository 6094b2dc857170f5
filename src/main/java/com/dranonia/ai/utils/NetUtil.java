/*
 * Starts an OkHttpUtils GET for url and hands the response to the given FileCallBack; the
 * "identity" encoding header asks for an uncompressed body.
 */
package com.dranonia.ai.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

public class NetUtil {

    public void downLoadFile(String url, FileCallBack callback) {
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Accept-Encoding", "identity")//表示不压缩
                .build()
                .execute(callback);
    }

}
