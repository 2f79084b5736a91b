// Stand-in for Apache Cordova (org.apache.cordova.CordovaWebViewImpl): a CordovaWebView over one
// SystemWebViewEngine.
package org.apache.cordova;

import android.view.View;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Hands getView and loadUrl straight to the single engine it wraps.
 */
public class CordovaWebViewImpl implements CordovaWebView {

    private final SystemWebViewEngine engine;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public SystemWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }
}
