// Stand-in for Apache Cordova (org.apache.cordova.engine.SystemWebViewEngine): drives one SystemWebView
// with JavaScript and file access on, as a Cordova page expects.
package org.apache.cordova.engine;

import android.view.View;
import android.webkit.WebSettings;

public class SystemWebViewEngine {

    private final SystemWebView webView;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new SystemWebViewClient(this));
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
