/*
 * Shows either a hosted FAQ page or HTML handed in by the caller inside a WebView, with the header
 * title taken from the intent. onCreate wires the views and title, then showWebView chooses the
 * content by that same title.
 */
package com.melviza.View.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melviza.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    ImageView backBtn;
    WebView privacyPolicyWebView;
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getSupportActionBar().hide();
        findIds();
        // The intent must carry a "title" extra, since showWebView calls equalsIgnoreCase on it to
        // decide what to load.
        title.setText(getIntent().getStringExtra("title"));
        showWebView();
    }

    private void findIds(){
        title = findViewById(R.id.title);
        privacyPolicyWebView = findViewById(R.id.privacyPolicyWebView);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void showWebView()
    {
        privacyPolicyWebView.setWebViewClient(new MyBrowser());
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (getIntent().getStringExtra("title").equalsIgnoreCase("FAQs")){
            privacyPolicyWebView.loadUrl("https://app-help.example/faq-app.html");
        }
        else {
            // Any title other than "FAQs" renders the "policyText" extra as UTF-8 HTML with an
            // empty base URL.
            privacyPolicyWebView.loadDataWithBaseURL("", getIntent().getStringExtra("policyText"), "text/html", "UTF-8", "");
        }
    }

    /**
     * Loading each clicked link in the same view and returning true keeps navigation inside this
     * WebView instead of handing it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
