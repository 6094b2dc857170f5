/*
 * Stand-in for the JS-bridge library's DWebView (not served by any registry): a WebView whose
 * page calls the @JavascriptInterface methods of the added objects through one JavaScript
 * interface, "androidJs":
 *   androidJs.call(method, argJson, callbackName)
 * method is "name" or "namespace.name"; argJson is handed to the method as its Object argument.
 * With no callbackName the method (Object) or () runs and its value comes back as JSON text. With
 * one, the method (Object, CompletionHandler) runs and each answer is sent to
 * window[callbackName](valueJson, done). callHandler(name, args) runs window[name](...args).
 */
package com.dranonia.ai.brige.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String method, String argJson, String callbackName) {
                return DWebView.this.call(method, argJson, callbackName);
            }
        }, "androidJs");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String name, Object[] args) {
        String json = JSON.toJSONString(args);
        evaluate("window." + name + " && window." + name + ".apply(null, " + json + ")");
    }

    private void evaluate(String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.i(TAG, script);
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluate(script));
        }
    }

    private String call(String method, String argJson, String callbackName) {
        int dot = method.lastIndexOf('.');
        Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        boolean async = !TextUtils.isEmpty(callbackName);
        Method found = null;
        if (target != null) {
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                int count = m.getParameterTypes().length;
                if (async ? count == 2 && m.getParameterTypes()[1] == CompletionHandler.class
                        : count == 1 || (count == 0 && found == null)) {
                    found = m;
                }
            }
        }
        if (found == null) {
            Log.e(TAG, "no method " + method);
            return null;
        }
        try {
            Object arg = argJson == null ? "{}" : argJson;
            if (async) {
                found.invoke(target, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        answer(retValue, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        answer(value, false);
                    }

                    private void answer(Object value, boolean done) {
                        evaluate("window." + callbackName + "(" + JSON.toJSONString(value) + ", " + done + ")");
                    }
                });
                return null;
            }
            Object ret = found.getParameterTypes().length == 0 ? found.invoke(target) : found.invoke(target, arg);
            return ret == null ? null : JSON.toJSONString(ret);
        } catch (Exception e) {
            Log.e(TAG, method + " failed", e);
            return null;
        }
    }
}
