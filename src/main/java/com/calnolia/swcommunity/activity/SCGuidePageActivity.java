/*
 * Guide screen whose enter button records that the app has been opened before, then moves on to
 * login with a zoom transition.
 */
package com.calnolia.swcommunity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnolia.swcommunity.R;

/**
 * 引导页：第一次打开应用时显示，点击“立即进入”后不再显示
 */
public class SCGuidePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        Button enter_btn = (Button) findViewById(R.id.guide_page_enter_btn);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录已经不是第一次进入了
                SharedPreferences.Editor editor = getSharedPreferences("BasicInformationForm", MODE_PRIVATE).edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
                startActivity(new Intent(SCGuidePageActivity.this, SCLoginActivity.class));
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                // Finishing removes the guide from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }
}
