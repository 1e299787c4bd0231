package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.PhotoAdapter;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.listener.RecyclerItemClickListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//论坛发帖：标题、内容和可选的图片
public class CreateNewTopicActivity extends BaseActivity {

    private ImageButton back_btn;
    private Button submit_btn;
    private EditText title_edit;
    private EditText content_edit;
    private RecyclerView recyclerView;

    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private Dialog promptDialog;
    private int forumId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (intent != null) {
                    photos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_topic);
        forumId = getIntent().getIntExtra("forumId", 0);
        back_btn = (ImageButton) findViewById(R.id.create_topic_back_btn);
        submit_btn = (Button) findViewById(R.id.create_topic_submit_btn);
        title_edit = (EditText) findViewById(R.id.create_topic_title_edit);
        content_edit = (EditText) findViewById(R.id.create_topic_content_edit);
        recyclerView = (RecyclerView) findViewById(R.id.create_topic_photo_recycler);

        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(6)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(CreateNewTopicActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(CreateNewTopicActivity.this);
                }
            }
        }));

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(title_edit.getText().toString().trim())) {
                    ToastUtil.toast(CreateNewTopicActivity.this, "标题不能为空");
                } else if (TextUtils.isEmpty(content_edit.getText().toString().trim())) {
                    ToastUtil.toast(CreateNewTopicActivity.this, "内容不能为空");
                } else {
                    promptDialog = PromptDialogUtils.createLoadingDialog(CreateNewTopicActivity.this, "提交中，请稍后...");
                    final ArrayList<String> photos = new ArrayList<>(selectedPhotos);
                    //图片在子线程上传，完成后再提交帖子
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONArray images = new JSONArray();
                            for (String photo : photos) {
                                String path = Constants.uploadFile(new File(photo), CreateNewTopicActivity.this);
                                if (path == null) {
                                    PromptDialogUtils.closeDialog(promptDialog);
                                    ToastUtil.toast(CreateNewTopicActivity.this, "图片上传失败！");
                                    return;
                                }
                                images.put(path);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postTopic(images);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    private void postTopic(JSONArray images) {
        String url = "http://www.forum-host.example/app/forum/saveTopic?appKey=" + Constants.getAppKey(this);
        String json = null;
        try {
            JSONObject topic = new JSONObject();
            topic.put("forumId", forumId);
            topic.put("title", title_edit.getText().toString());
            topic.put("remark", content_edit.getText().toString());
            topic.put("topicImages", images.length() > 0 ? images : "");
            json = new JSONObject().put("topic", topic).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("TestBug", "发帖传递的数据是：" + json);
        Constants.postData(url, this, json, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "发帖失败" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                ToastUtil.toast(CreateNewTopicActivity.this, "发帖失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = -1;
                try {
                    String s = response.body().string();
                    Log.e("TestBug", "发帖接口获取到的数据是：" + s);
                    code = new JSONObject(s).getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final int result = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            ToastUtil.toast(CreateNewTopicActivity.this, "发帖成功！");
                            setResult(1001);
                            finish();
                        } else {
                            ToastUtil.toast(CreateNewTopicActivity.this, "发帖失败！");
                        }
                    }
                });
            }
        });
    }
}
