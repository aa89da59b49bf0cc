/*
 * Makes a WebView the whole content view and loads the guide page from the APK's assets; there is
 * no layout resource.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The usage guide page shipped in the assets. */
public class GuideActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/guide.html");
    }
}
