/*
 * Shows the logged-in user's name, phone and avatar from the static MainActivity.phoneLoginBeans
 * and lets the user replace the avatar. A picked photo goes to uploadHead, which uploads it on a
 * background thread; saveHead then posts the returned path as the user's headimgurl. On code 0 the
 * in-memory user is updated, the avatar reloads, and the result is set to 1001 without finishing,
 * so the caller receives it when the screen is left.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息：头像、姓名、手机号；点击头像更换头像，成功后返回 1001
 */
public class MyDetailsMessageActivity extends BaseActivity {
    private ImageView head_img;
    private Dialog promptDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data starts an upload; cancelling changes nothing.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && photos.size() > 0) {
                // The picker allows one photo, so only the first path is used.
                uploadHead(new File(photos.get(0)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details_message);
        ImageButton back_btn = (ImageButton) findViewById(R.id.my_details_message_back_btn);
        head_img = (ImageView) findViewById(R.id.my_details_message_head_img);
        ((TextView) findViewById(R.id.my_details_message_name_text)).setText(MainActivity.phoneLoginBeans.getUser().getRealname());
        ((TextView) findViewById(R.id.my_details_message_phone_text)).setText(MainActivity.phoneLoginBeans.getUser().getMobile());
        loadHead();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击头像（或头像这一行）选择一张照片
        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and its whole row share this listener, so tapping either opens the
                // same one-photo picker.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(false)
                        .setPreviewEnabled(false)
                        .setSelected(new ArrayList<String>())
                        .start(MyDetailsMessageActivity.this);
            }
        };
        head_img.setOnClickListener(pickListener);
        findViewById(R.id.my_details_message_head_layout).setOnClickListener(pickListener);
    }

    private void loadHead() {
        // headimgurl holds a path that is joined to the host here, and loadHead runs again after a
        // save so the view follows the stored value.
        Picasso.with(this).load("http://www.community-app.example" + MainActivity.phoneLoginBeans.getUser().getHeadimgurl())
                .placeholder(R.mipmap.sc_logo).into(head_img);
    }

    //上传图片（阻塞，放在子线程），再保存为头像
    private void uploadHead(final File file) {
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "提交中，请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uploadFile returns its result directly, hence this separate thread. A null
                // result means the upload failed and nothing is saved.
                String path = Constants.uploadFile(file, MyDetailsMessageActivity.this);
                Log.e("TestBug", "上传头像返回来的数据：" + path);
                if (path == null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                    ToastUtil.toast(MyDetailsMessageActivity.this, "头像上传失败");
                } else {
                    // saveHead is called on this background thread, not on the UI thread.
                    saveHead(path);
                }
            }
        }).start();
    }

    private void saveHead(final String path) {
        String jsonStr = null;
        try {
            JSONObject user = new JSONObject();
            user.put("rid", MainActivity.phoneLoginBeans.getUser().getRid());
            user.put("headimgurl", path);
            // The body has the shape {"user":{"rid":<user rid>,"headimgurl":<uploaded path>}}.
            jsonStr = new JSONObject().put("user", user).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.postData("https://api.example/app/user/saveUser?appKey=" + Constants.getAppKey(this), this, jsonStr, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                PromptDialogUtils.closeDialog(promptDialog);
                ToastUtil.toast(MyDetailsMessageActivity.this, "头像修改失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays -1 if the body cannot be read or lacks a code, which is shown as failure.
                int code = -1;
                try {
                    String string = response.body().string();
                    Log.e("TestBug", "保存头像获取到的数据是：" + string);
                    code = new JSONObject(string).getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final boolean ok = code == 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // The shared user is updated first, so loadHead and any later reader
                            // of phoneLoginBeans use the new path.
                            MainActivity.phoneLoginBeans.getUser().setHeadimgurl(path);
                            loadHead();
                            // Sets 1001 but keeps the screen open; the caller sees the result only
                            // after the user leaves.
                            setResult(1001);
                            ToastUtil.toast(MyDetailsMessageActivity.this, "头像修改成功");
                        } else {
                            ToastUtil.toast(MyDetailsMessageActivity.this, "头像修改失败");
                        }
                    }
                });
            }
        });
    }
}
