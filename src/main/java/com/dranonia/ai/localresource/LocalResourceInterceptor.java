package com.dranonia.ai.localresource;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.dranonia.ai.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers a request under a rule's url with the file at the same URL path in the external files
 * dir. Returns null (load from the network) when no rule matches or the file is missing.
 */
public class LocalResourceInterceptor {
    private final List<UrlAssetInterceptRule> rules = new CopyOnWriteArrayList<>();

    public void addRule(UrlAssetInterceptRule rule) {
        rules.add(rule);
    }

    public WebResourceResponse intercept(String url) {
        for (UrlAssetInterceptRule rule : rules) {
            if (rule.matches(url)) {
                return load(url);
            }
        }
        return null;
    }

    private WebResourceResponse load(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        File file = new File(MyApplication.getInstance().getExternalFilesDir(null), path);
        if (!file.isFile()) {
            return null;
        }
        try {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            return new WebResourceResponse(mime, null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
