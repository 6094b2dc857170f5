/*
 * Builds the app's DWebView with fixed settings, registers the JS bridge object and routes loading
 * through a LocalResourceWebViewClient built around the given interceptor. destroyWebView detaches
 * the bridge and client from a view before destroying it.
 */
package com.dranonia.ai.utils;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranonia.ai.brige.AndroidJs;
import com.dranonia.ai.brige.dsbridge.DWebView;
import com.dranonia.ai.localresource.LocalResourceInterceptor;
import com.dranonia.ai.localresource.LocalResourceWebViewClient;

public class WebViewUtil {


    public static DWebView init(Context mContext, AndroidJs androidJs, LocalResourceInterceptor interceptor) {
        DWebView mWebView = new DWebView(mContext);
        final WebSettings webSettings = mWebView.getSettings();
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不允许file url中的js访问其他本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 不允许file url中的js访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        //设置显示方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With zoom off and text zoom held at 100 percent, the page's font sizes don't change when
        // the user zooms.
        webSettings.setSupportZoom(false);
        webSettings.setTextZoom(100);
        webSettings.setMinimumFontSize(1);

        webSettings.setBuiltInZoomControls(false);
        // Lets the page start audio or video without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setAllowContentAccess(true);

        // 禁止长按
        mWebView.setOnLongClickListener(v -> true);
        // Long press is consumed by the listener above, so no text selection or context menu
        // appears.
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // 增加js与vue交互
        mWebView.addJavascriptObject(androidJs, null);
        mWebView.clearHistory();


        // Every load goes through this client, which uses the interceptor to handle requests.
        mWebView.setWebViewClient(new LocalResourceWebViewClient(interceptor));

        return mWebView;
    }

    public static void destroyWebView(WebView webView) {

        // A null view is ignored. The view is hidden and emptied, its history cleared, and its
        // "androidJs" interface and client removed before destroy().
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.clearHistory();
            webView.removeJavascriptInterface("androidJs");
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }
}
