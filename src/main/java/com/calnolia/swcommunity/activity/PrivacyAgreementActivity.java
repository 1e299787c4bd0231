/*
 * Shows the privacy agreement page. onCreate sets the layout and calls initClick, which binds the
 * WebView and back button, makes back finish the activity, and loads a fixed agreement URL once.
 * It extends plain Activity, unlike the screens built on BaseActivity.
 */
package com.calnolia.swcommunity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calnolia.swcommunity.R;

public class PrivacyAgreementActivity extends Activity {

    private WebView webView;
    private ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        initClick();
    }

    private void initClick() {
        webView=findViewById(R.id.webview);
        back_btn=findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.loadUrl("http://docs.example/backend/agreement.html");
    }
}
