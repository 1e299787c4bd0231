/*
 * Shared base for screens that submit text with up to six optional photos. A subclass calls
 * initPhotos to bind its RecyclerView to selectedPhotos. The picker and preview screens it
 * launches send the new selection back through onActivityResult. On submit, submit copies the
 * selection, uploads each photo on a worker thread, adds the returned server paths to the caller's
 * JSON fields and passes the wrapped object to post. post closes the loading dialog in both
 * callbacks. On code 0 it sets result 1001 and finishes.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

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

//发帖和回复共用：可选的图片（最多6张），先上传图片再提交，成功返回1001
public abstract class PhotoPostActivity extends BaseActivity {

    /**
     * PhotoAdapter reads this same list, so any change here must be followed by
     * notifyDataSetChanged.
     */
    protected ArrayList<String> selectedPhotos = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private Dialog promptDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // Both request codes are read from the same extra key, so the selection is replaced
            // rather than merged. A null list leaves no photos selected.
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

    protected void initPhotos(RecyclerView recyclerView) {
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Uses three columns. The adapter adds a trailing add cell until six photos are chosen.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 is PhotoAdapter's add cell, so tapping it opens the picker preloaded
                // with the current selection. Any other cell opens a preview at that photo's
                // position.
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(6)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(PhotoPostActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(PhotoPostActivity.this);
                }
            }
        }));
    }

    /**
     * 图片在子线程上传，完成后提交 {key: fields + imagesKey}，imagesKey 为图片路径数组，没有图片时为 ""；
     * word 为提示用的动作名（发帖、回复）
     */
    protected void submit(final String url, final String key, final JSONObject fields, final String imagesKey, final String word) {
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "提交中，请稍后...");
        // This is a copy, so the upload loop is unaffected if the selection changes while the
        // thread runs.
        final ArrayList<String> photos = new ArrayList<>(selectedPhotos);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray images = new JSONArray();
                for (String photo : photos) {
                    String path = Constants.uploadFile(new File(photo), PhotoPostActivity.this);
                    // A null path from uploadFile stops the whole submission. Nothing is posted,
                    // and the paths already uploaded are not sent.
                    if (path == null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                        ToastUtil.toast(PhotoPostActivity.this, "图片上传失败！");
                        return;
                    }
                    images.put(path);
                }
                String json = null;
                try {
                    // With no photos the key holds an empty string instead of an array. For
                    // example, fields {topicId:5, reply:"hi"} with key reply and imagesKey
                    // replyImages becomes {"reply":{"topicId":5,"reply":"hi","replyImages":""}}.
                    fields.put(imagesKey, images.length() > 0 ? images : "");
                    json = new JSONObject().put(key, fields).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TestBug", word + "传递的数据是：" + json);
                post(url, json, word);
            }
        }).start();
    }

    private void post(String url, String json, final String word) {
        Constants.postData(url, this, json, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", word + "失败" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                ToastUtil.toast(PhotoPostActivity.this, word + "失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // -1 stands for an unreadable or unparsable response, so it leads to the failure
                // toast.
                int code = -1;
                try {
                    String s = response.body().string();
                    Log.e("TestBug", word + "接口获取到的数据是：" + s);
                    code = new JSONObject(s).getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final int result = code;
                // Toasting and finishing are posted to the UI thread because OkHttp runs this
                // callback on a background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            ToastUtil.toast(PhotoPostActivity.this, word + "成功！");
                            // Result 1001 tells the launching screen that the post was saved.
                            setResult(1001);
                            finish();
                        } else {
                            ToastUtil.toast(PhotoPostActivity.this, word + "失败！");
                        }
                    }
                });
            }
        });
    }
}
