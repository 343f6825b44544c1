/*
 * Shows the page at the "url" extra full-screen in a WebView that the activity builds in code
 * instead of inflating a layout.
 */
package net.obrono.babau;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The song's comment page (the "url" extra) in a WebView.
 */
public class Comment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a plain WebViewClient set, links followed on the page load inside this WebView
        // instead of going to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
