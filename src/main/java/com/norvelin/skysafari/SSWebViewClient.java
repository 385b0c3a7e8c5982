package com.norvelin.skysafari;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

public class SSWebViewClient extends WebViewClient {
    public SSWebViewClient() {
        super();
        System.out.println("Create SSWebViewClient");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (final WebView view, WebResourceRequest request) {
        // The request-based callback forwards to the String overload so both entry points share
        // one lookup path.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (final WebView view, String url) {

        if(url.contains("file:///skysafaridata/"))
        {
            boolean hasQuestion = url.contains("?");
            if(hasQuestion) {
                // A prefix that appears after '?' sits inside a query parameter rather than the
                // requested path, so it is left alone.
                if(url.indexOf("file:///skysafaridata/") > url.indexOf('?')) {
                    return super.shouldInterceptRequest(view, url);
                }
            }
            
            url = Utility.urlDecode(url);
            int i = url.indexOf("file:///skysafaridata/") + "file:///skysafaridata/".length();
            int j = url.indexOf("?");
            if(j < 0) j = url.length();

            int k = url.indexOf("#");
            if(k < 0) k = url.length();

            j = Math.min(j, k);

            url = url.substring(i, j);

            InputStream stream = Utility.inputStreamForZipResource(url);
            if(stream != null) {
                if(url.endsWith(".html") || url.endsWith(".htm")) {
                    return new WebResourceResponse("text/html", "UTF-8", stream);
                }
                else if(url.endsWith(".css")) {
                    return new WebResourceResponse("text/css", "UTF-8", stream);
                }
                else if(url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    return new WebResourceResponse("image/jpeg", "UTF-8", stream);
                }
                else if(url.endsWith(".png")) {
                    return new WebResourceResponse("image/png", "UTF-8", stream);
                }
                else if(url.endsWith(".js")) {
                    return new WebResourceResponse("application/x-javascript", "UTF-8", stream);
                }
                else {
                    // Unknown extensions are still served, labeled as text/html.
                    return new WebResourceResponse("text/html", "UTF-8", stream);
                }
            }
            else {
                System.out.println("couldn't find file for " + url);
            }
        }

        return super.shouldInterceptRequest(view, url);
    }
}
