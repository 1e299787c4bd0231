/*
 * Collects a trouble report made of a title, a description and up to six photos, and posts it to
 * the server as JSON. Photos picked or previewed come back through onActivityResult, which refills
 * selectedPhotos (the list PhotoAdapter shows) and fileList in the same order. On submit with
 * photos, a background thread uploads each file through Constants.uploadFile into imgStr and then
 * messages MyHandler, which runs postData on the main thread; with no photos, postData runs at
 * once. postData sends the request with OkHttp and, when the reply's code is 0, sets result 1001
 * and closes the screen.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.PhotoAdapter;
import com.calnolia.swcommunity.listener.RecyclerItemClickListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildMmaintainReportActivity extends BaseActivity {

    /**
     * Handed to PhotoAdapter in initData and afterwards only cleared and refilled, never
     * reassigned, so notifyDataSetChanged is enough to refresh the grid.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private RecyclerView recyclerView;

    private ImageButton back_btn;
    private Button commint_btn;
    private EditText title_edit;
    private EditText content_edit;
    RelativeLayout build_maintain_report_layout;

    /**
     * One File per entry of selectedPhotos, in the same order; its size at submit time decides
     * whether photos are uploaded before posting.
     */
    private List<File> fileList = new ArrayList<>();

    private Dialog promptDialog;
    /**
     * Holds one upload result per entry of fileList, written index by index by the upload thread
     * and read by postData; stays null until a submit that has photos.
     */
    private String[] imgStr;
    private String urlStr;
    InputMethodManager imm;
    /**
     * Lets the upload thread hand control back to the main thread, where MyHandler calls postData.
     */
    private Handler handler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Picker and preview both return the selection under KEY_SELECTED_PHOTOS; a cancelled
        // result or any other request code leaves both lists untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (intent != null) {
                    photos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                // Both lists are cleared even when the intent carries no photo list, so such a
                // result empties the selection.
                selectedPhotos.clear();
                fileList.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        File file = new File(selectedPhotos.get(i));
                        Log.d("TestBug", "获得的照片地址：" + selectedPhotos.get(i));
                        fileList.add(file);
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_mmaintain_report);
        initView();
        initData();
        // The app key is appended as a query parameter; postData later receives this value either
        // directly or through MyHandler.
        urlStr = "https://www.service-host.example/app/trouble/saveTrouble?appKey=" + Constants.getAppKey(this);
        // Created after initData, which is fine because the submit listener only reaches the
        // handler once a click starts an upload.
        handler = new MyHandler(this);
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.maintenance_apply_new_back_btn);
        commint_btn = (Button) findViewById(R.id.maintenance_apply_new_submit_btn);
        title_edit = (EditText) findViewById(R.id.maintenance_apply_new_title_editText);
        content_edit = (EditText) findViewById(R.id.maintenance_apply_new_describe_editText);
        recyclerView = (RecyclerView) findViewById(R.id.maintenance_apply_new_grid_view);
        build_maintain_report_layout = (RelativeLayout) findViewById(R.id.build_maintain_report_layout);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initData() {
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Shows the photos in three vertical columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A cell of view type 1 opens the picker with the current photos preselected, a
                // limit of six and the camera shown; any other cell opens a preview starting at
                // the tapped position.
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(6)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(BuildMmaintainReportActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(BuildMmaintainReportActivity.this);
                }
            }
        }));

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1001 is set on every exit: the back button, the back key and a successful
                // submit, so the caller cannot tell these apart by result code.
                setResult(1001);
                // Hides the soft keyboard before finishing so it does not stay on screen over the
                // previous activity.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(build_maintain_report_layout.getWindowToken(), 0);
                }
                finish();
            }
        });

        commint_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the description, so only the first empty field is
                // reported; text made only of spaces passes.
                if (TextUtils.isEmpty(title_edit.getText().toString())) {
                    ToastUtil.toast(BuildMmaintainReportActivity.this, "故障标题不能为空");
                } else if (TextUtils.isEmpty(content_edit.getText().toString())) {
                    ToastUtil.toast(BuildMmaintainReportActivity.this, "请详细描述您的故障");
                } else {
                    if (fileList.size() > 0) {
                        promptDialog = PromptDialogUtils.createLoadingDialog(BuildMmaintainReportActivity.this, "提交中，请稍后...");
                        // Sized to fileList at click time, so imgStr[i] belongs to
                        // fileList.get(i).
                        imgStr = new String[fileList.size()];
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uploads run one after another on this thread, in fileList order.
                                for (int i = 0; i < fileList.size(); i++) {
                                    imgStr[i] = Constants.uploadFile(fileList.get(i), BuildMmaintainReportActivity.this);
                                    Log.e("TestBug", "上传图片返回来的数据：" + imgStr[i]);
                                    // After the last upload returns, message 1 is queued with a
                                    // 1000 ms delay; for example with three files, imgStr[0] to
                                    // imgStr[2] are filled and the message is sent when i is 2.
                                    if (i == fileList.size() - 1) {
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        promptDialog = PromptDialogUtils.createLoadingDialog(BuildMmaintainReportActivity.this, "提交中，请稍后...");
                        postData(urlStr);
                    }
                }
            }
        });
    }

    /**
     * Builds {"trouble":{"images":…,"troubleTitle":…,"remark":…}} and posts it; images is a JSON
     * array of the upload results, e.g. ["a","b"] for two uploads, or an empty string when there
     * are none.
     */
    private void postData(String urlStr) {

        Log.e("TestBug", "访问的网络接口是：" + urlStr);

        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject jsonObject_user = new JSONObject();
            JSONArray jsonArray_img = new JSONArray();
            if (imgStr == null) {
                jsonObject_user.put("images", "");
            } else {
                if (imgStr.length > 0) {
                    for (int i = 0; i < imgStr.length; i++) {
                        jsonArray_img.put(i, imgStr[i]);
                    }
                    jsonObject_user.put("images", jsonArray_img);
                } else {
                    jsonObject_user.put("images", "");
                }
            }
            jsonObject_user.put("troubleTitle", title_edit.getText().toString());
            jsonObject_user.put("remark", content_edit.getText().toString());
            jsonObject.put("trouble", jsonObject_user);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("TestBug", "传递的数据是： " + jsonStr);

        // 10 * 1024 * 1024 = 10485760 bytes of HTTP cache in the app's external cache directory.
        int cacheSize = 10 * 1024 * 1024;

        File sdcache = getExternalCacheDir();

        // A new client is built on each call, with a 15 s connect timeout and 20 s read and write
        // timeouts.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                .build();

        RequestBody body = RequestBody.create(Constants.JSON, jsonStr);

        // The bearer token is read from the static MainActivity.token at request time.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .post(body)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败" + e);
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String string = response.body().string();
                Log.e("TestBug", "调用提交维修申报接口获取到的数据是：" + string);

                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A reply that is not JSON or has no "code" throws JSONException,
                            // which is only printed, so nothing is shown to the user.
                            JSONObject jsonObject = new JSONObject(string);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success; any other code shows a failure toast
                            // and keeps the entered data.
                            if (code == 0) {
                                ToastUtil.toast(BuildMmaintainReportActivity.this, "提交维修申报成功！");
                                setResult(1001);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(build_maintain_report_layout.getWindowToken(), 0);
                                }
                                finish();
                            } else {
                                ToastUtil.toast(BuildMmaintainReportActivity.this, "提交维修申报失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * The back key does what the back button does, and returning true stops the default back
     * handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1001);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(build_maintain_report_layout.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Submits the report once the photo upload thread has finished
    private static class MyHandler extends Handler {

        /**
         * A weak reference, so a queued delayed message does not keep a finished activity alive;
         * if it is gone, the message is dropped.
         */
        WeakReference<BuildMmaintainReportActivity> reference;

        public MyHandler(BuildMmaintainReportActivity activity) {
            reference = new WeakReference<BuildMmaintainReportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference.get() != null) {
                // Only message 1, the one the upload thread sends, triggers posting.
                if (1 == msg.what) {
                    reference.get().postData(reference.get().urlStr);
                }
            }
        }
    }
}
