/*
 * Stand-in for the okhttputils library (not served by any registry): only the GET-to-file calls
 * that the app makes, handed on to okhttp3.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder request = new Request.Builder();

        public GetBuilder url(String url) {
            request.url(url);
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request off the main thread; every callback comes on the main thread. */
        public void execute(FileCallBack callback) {
            // Only onError or onResponse is called here, once per request; the library's callback
            // is also given onBefore before the request is sent and onAfter once the result has
            // been delivered.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("HTTP " + r.code());
                        }
                        java.io.File file = callback.saveFile(r.body(), mainHandler);
                        mainHandler.post(() -> callback.onResponse(file, 0));
                    } catch (IOException e) {
                        mainHandler.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
