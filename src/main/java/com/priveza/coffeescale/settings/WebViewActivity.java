package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the privacy or terms page (extra "type" = "privacy" or "terms") shipped in the assets. */
public class WebViewActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String type = getIntent().getStringExtra("type");
        webView.loadUrl("file:///android_asset/" + ("terms".equals(type) ? "terms" : "privacy") + ".html");
    }
}
