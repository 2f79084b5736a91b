// Stand-in for Apache Cordova (org.apache.cordova.CordovaActivity): the Cordova host (plugins, bridge)
// is not rebuilt. This Activity reads <preference> entries from res/xml/config.xml when the app has
// one, makes its web view in init() and loads URLs into that real android.webkit.WebView.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.xmlpull.v1.XmlPullParser;

public class CordovaActivity extends Activity {

    protected CordovaWebView appView;
    protected String launchUrl;
    protected CordovaPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new CordovaPreferences();
        loadConfig();
    }

    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            Log.i("CordovaActivity", "no res/xml/config.xml");
            return;
        }
        XmlResourceParser parser = getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(parser.getName())) {
                    preferences.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.w("CordovaActivity", "config.xml not readable", e);
        } finally {
            parser.close();
        }
    }

    /** Makes the web view (makeWebView) and puts it on screen (createViews). */
    protected void init() {
        appView = makeWebView();
        createViews();
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(new SystemWebViewEngine(new SystemWebView(this)));
    }

    protected void createViews() {
        setContentView(appView.getView());
        appView.getView().requestFocusFromTouch();
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }
}
