/*
 * Reply screen for one forum topic, built on PhotoPostActivity. onCreate reads the topic id and
 * binds the photo grid. On submit it rejects blank text, builds the reply fields, and lets submit
 * upload the photos and post everything under the reply key, with image paths under replyImages.
 */
package com.calnolia.swcommunity.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

//回复帖子：回复内容和可选的图片
public class ReplyActivity extends PhotoPostActivity {

    private EditText reply_edit;
    private int topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // Defaults to 0 when the launcher passes no topic id, and that value is sent as is.
        topicId = getIntent().getIntExtra("topicId", 0);
        reply_edit = (EditText) findViewById(R.id.reply_content_edit);
        initPhotos((RecyclerView) findViewById(R.id.reply_photo_recycler));

        findViewById(R.id.reply_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.reply_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed only for this emptiness check; the untrimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(reply_edit.getText().toString().trim())) {
                    ToastUtil.toast(ReplyActivity.this, "回复内容不能为空");
                    return;
                }
                try {
                    JSONObject reply = new JSONObject();
                    reply.put("topicId", topicId);
                    reply.put("reply", reply_edit.getText().toString());
                    // The last argument is the action word used in toasts and logs. On success the
                    // screen shows the reply-success toast and finishes with 1001.
                    submit("https://www.community-app.example/app/forum/saveTopicReply?appKey=" + Constants.getAppKey(ReplyActivity.this),
                            "reply", reply, "replyImages", "回复");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
