// Stand-in for Apache Cordova (org.apache.cordova.CordovaWebView): the web view as CordovaActivity
// sees it.
package org.apache.cordova;

import android.view.View;

import org.apache.cordova.engine.SystemWebViewEngine;

public interface CordovaWebView {

    SystemWebViewEngine getEngine();

    View getView();

    void loadUrl(String url);
}
