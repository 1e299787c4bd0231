/*
 * Displays one property notice. Its title, body, release time and publisher all arrive as string
 * extras from the launching screen, and it makes no request of its own. A missing extra reaches
 * setText as null, which a TextView shows as empty text.
 */
package com.calnolia.swcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

/**
 * 物业通知详情
 */
public class PropertyNoticeDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_notice_details);
        ImageButton back_btn = (ImageButton) findViewById(R.id.property_notice_details_back_btn);
        ((TextView) findViewById(R.id.property_notice_details_title_text)).setText(getIntent().getStringExtra("notice_title"));
        ((TextView) findViewById(R.id.property_notice_details_message_text)).setText(getIntent().getStringExtra("notice_message"));
        ((TextView) findViewById(R.id.property_notice_details_time_text)).setText(getIntent().getStringExtra("notice_release_time"));
        ((TextView) findViewById(R.id.property_notice_details_people_text)).setText(getIntent().getStringExtra("notice_release_peaple"));
        // Back only closes this screen. It sets no result.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
