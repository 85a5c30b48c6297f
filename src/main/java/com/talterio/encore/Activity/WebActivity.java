/*
 * Reads two string extras from the launching intent, one for a text heading and one for the page
 * that a WebView loads; nothing is saved or returned.
 */
package com.talterio.encore.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talterio.encore.R;

/**
 * Shows the page at extra "url" inside the app, under the heading from extra "title".
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        TextView title = findViewById(R.id.webTitle);
        title.setText(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.webView);
        // A plain client keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // The WebView settings keep their defaults, so JavaScript stays disabled on the loaded
        // page.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
