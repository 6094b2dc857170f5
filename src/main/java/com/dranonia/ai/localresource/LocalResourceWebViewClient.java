package com.dranonia.ai.localresource;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LocalResourceWebViewClient extends WebViewClient {
    private final LocalResourceInterceptor interceptor;

    public LocalResourceWebViewClient(LocalResourceInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = interceptor.intercept(request.getUrl().toString());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }
}
