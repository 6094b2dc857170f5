package com.dranonia.ai.localresource;

import java.util.ArrayList;
import java.util.List;

/**
 * URL prefixes whose requests are answered from the files the app downloaded or unpacked.
 */
public class UrlAssetInterceptRule {
    private final List<String> urls = new ArrayList<>();

    public void add(String url) {
        urls.add(url);
    }

    public boolean matches(String url) {
        for (String prefix : urls) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
