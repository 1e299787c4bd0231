/*
 * Displays one complaint or suggestion passed in through Intent extras from the list screen: time,
 * status, content, titles, and optionally a completion date and handling note. initView reads
 * every extra and fills the text views. It hides the completion-date row and the note when their
 * extra is empty, and turns the one-letter status code into a coloured label. initData only wires
 * the back button.
 */
package com.calnolia.swcommunity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

public class SuggestionListDetailActivity extends BaseActivity {

    // 返回按钮
    private ImageButton back_btn;
    // 时间
    private TextView time;
    // 状态
    private TextView status;
    // 内容
    private TextView content;
    // 投诉标题
    private TextView title_tv;
    /**
     * Raw extra values. Their keys must match those written by the item click handler in
     * SuggestionListActivity.
     */
    private String timeStr, statusStr, contentStr, completeDate, titleName, detailsStr;
    private String title_sug;
    private TextView detail_time;
    private TextView detail_sug;
    private TextView details_title;
    private TextView details_left_TX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_list_detail);

        initView();
        initData();
    }

    private void initView() {
        // 返回按钮
        back_btn = (ImageButton) findViewById(R.id.complaints_suggestions_details_back_btn);
        // 时间
        time = (TextView) findViewById(R.id.complaints_suggestions_details_time_TX);
        // 状态
        status = (TextView) findViewById(R.id.complaints_suggestions_details_status_TX);
        // 内容
        content = (TextView) findViewById(R.id.complaints_suggestions_details_message_TX);
        // 投诉标题
        title_tv = (TextView) findViewById(R.id.complaints_suggestions_details_title_TX);


        detail_time = (TextView) findViewById(R.id.details_time_TX);
        detail_sug = (TextView) findViewById(R.id.detail_sug_tv);
        details_title = (TextView) findViewById(R.id.details_title);
        details_left_TX = (TextView) findViewById(R.id.details_left_TX);

        // Each getStringExtra yields null for a missing key, and setText shows a null as empty
        // text.
        timeStr = getIntent().getStringExtra("time");
        statusStr = getIntent().getStringExtra("status");
        contentStr = getIntent().getStringExtra("content");

        time.setText(timeStr);
        status.setText(statusStr);
        content.setText(contentStr);

        completeDate = getIntent().getStringExtra("completeDate");
        title_sug = getIntent().getStringExtra("titleSug");

        titleName = getIntent().getStringExtra("titleName");
        detailsStr = getIntent().getStringExtra("details_title");

        // The date view and its label are hidden or shown together, so an empty completion date
        // leaves no label without a value.
        if (TextUtils.isEmpty(completeDate)) {
            detail_time.setVisibility(View.GONE);
            details_left_TX.setVisibility(View.GONE);
        } else {
            detail_time.setVisibility(View.VISIBLE);
            details_left_TX.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(title_sug)) {
            detail_sug.setVisibility(View.GONE);
        } else {
            detail_sug.setVisibility(View.VISIBLE);
        }

        // Text is set even on views hidden above; with an empty extra this just leaves them blank.
        detail_sug.setText(title_sug);
        detail_time.setText(completeDate);

        title_tv.setText(titleName);
        details_title.setText(detailsStr);

        // Status code mapping: N shows the new-complaint label, S shows adopted, and W shows
        // resolved. Any other code shows the deleted label. Each case uses its own colour and
        // replaces the raw code set on this view earlier.
        if (statusStr.equals("N")) {
            status.setTextColor(Color.parseColor("#FF7F50"));
            status.setText("新投诉");
        } else if (statusStr.equals("S")) {

            status.setTextColor(Color.parseColor("#FFA500"));
            status.setText("已采纳");
        } else if (statusStr.equals("W")) {
            status.setTextColor(Color.parseColor("#FF0000"));
            status.setText("已解决");
        } else {
            status.setTextColor(Color.parseColor("#23FFA8"));
            status.setText("删除");
        }


    }

    private void initData() {
        // 返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
