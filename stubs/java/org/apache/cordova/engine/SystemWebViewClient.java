// Stand-in for Apache Cordova (org.apache.cordova.engine.SystemWebViewClient): the WebViewClient of a
// SystemWebViewEngine; it adds nothing to WebViewClient's own behaviour.
package org.apache.cordova.engine;

import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
