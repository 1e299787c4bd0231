/*
 * Shows one repair report built entirely from Intent extras. Title, time and content go straight
 * into text views, the state code selects a label and a colour, and the image extra is split into
 * entries for a grid. Nothing is fetched and no result is set.
 */
package com.calnolia.swcommunity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyPictureAdapter;
import com.calnolia.swcommunity.view.MyGridView;

/**
 * 报修详情：只显示
 */
public class MaintainReportDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_report_detail);
        ImageButton back_btn = (ImageButton) findViewById(R.id.maintain_report_detail_back_btn);
        TextView state_text = (TextView) findViewById(R.id.maintain_report_detail_state_text);
        MyGridView gridView = (MyGridView) findViewById(R.id.maintain_report_detail_grid_view);
        ((TextView) findViewById(R.id.maintain_report_detail_title_text)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.maintain_report_detail_time_text)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.maintain_report_detail_content_text)).setText(getIntent().getStringExtra("content"));

        //状态文字和颜色与列表一致
        String state = getIntent().getStringExtra("state");
        // The three arrays are parallel: one index gives a code, its label and its colour, so they
        // must keep the same length and order.
        String[] codes = {"W", "N", "S", "D", "C", "P", "G"};
        String[] labels = {"已报价", "已受理", "已派工", "已完成", "待验收", "已付款", "已取消"};
        String[] colors = {"#FFA500", "#D72228", "#FFA500", "#7CB85D", "#7CB85D", "#7CB85D", "#7CB85D"};
        // A state that is null or not in codes leaves the text and colour from the layout. For
        // example, "D" matches index 3 and shows the fourth label in the fourth colour.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(state)) {
                state_text.setText(labels[i]);
                state_text.setTextColor(Color.parseColor(colors[i]));
            }
        }

        //图片：数组文本，去掉[]后按逗号分开
        String image = getIntent().getStringExtra("image");
        // TextUtils.isEmpty also covers null, so length() is never called on null. Any string
        // shorter than 5 characters is treated as having no images.
        if (TextUtils.isEmpty(image) || "[]".equals(image) || "\"\"".equals(image) || image.length() < 5) {
            gridView.setVisibility(View.GONE);
        } else {
            // For example, "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg" and is then split into two
            // entries.
            gridView.setAdapter(new MyPictureAdapter(this, image.replace("[", "").replace("]", "").split(",")));
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
