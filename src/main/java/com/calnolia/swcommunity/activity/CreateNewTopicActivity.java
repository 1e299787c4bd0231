/*
 * Posts a new forum topic to the forum given by the "forumId" extra. Title and content must both
 * be non-blank after trimming. The topic JSON is then passed to the inherited submit, together
 * with the RecyclerView set up through initPhotos.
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

//论坛发帖：标题、内容和可选的图片
public class CreateNewTopicActivity extends PhotoPostActivity {

    private EditText title_edit;
    private EditText content_edit;
    /**
     * A missing "forumId" extra leaves 0.
     */
    private int forumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_topic);
        forumId = getIntent().getIntExtra("forumId", 0);
        title_edit = (EditText) findViewById(R.id.create_topic_title_edit);
        content_edit = (EditText) findViewById(R.id.create_topic_content_edit);
        // Must run after setContentView, because the RecyclerView is looked up in this layout.
        initPhotos((RecyclerView) findViewById(R.id.create_topic_photo_recycler));

        findViewById(R.id.create_topic_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.create_topic_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked first, so when both fields are blank only the title message
                // is shown.
                if (TextUtils.isEmpty(title_edit.getText().toString().trim())) {
                    ToastUtil.toast(CreateNewTopicActivity.this, "标题不能为空");
                } else if (TextUtils.isEmpty(content_edit.getText().toString().trim())) {
                    ToastUtil.toast(CreateNewTopicActivity.this, "内容不能为空");
                } else {
                    try {
                        JSONObject topic = new JSONObject();
                        topic.put("forumId", forumId);
                        // Trimming is used only for the checks; title and remark are sent as
                        // typed, including any surrounding spaces.
                        topic.put("title", title_edit.getText().toString());
                        topic.put("remark", content_edit.getText().toString());
                        // Passes the URL, the key "topic" for this object, the key "topicImages"
                        // and the label "发帖" to submit.
                        submit("https://www.forum-host.example/app/forum/saveTopic?appKey=" + Constants.getAppKey(CreateNewTopicActivity.this),
                                "topic", topic, "topicImages", "发帖");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
