/*
 * Shows the signed-in user's door-opening records in a list. onCreate binds the list to an adapter
 * backed by the field list and opens a loading dialog. It then calls getData with a query built
 * from the app key and the user id held statically in MainActivity. Both network callbacks close
 * the dialog and pass their outcome to showList. showList replaces the list contents on the UI
 * thread and shows the empty-state layout when no rows remain. A failed request, an unreadable
 * body and a nonzero code all end as an empty list.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.OpenDoorRecordAdapter;
import com.calnolia.swcommunity.beans.MyOpenDoorBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的开门记录
 */
public class OpenDoorRecordActivity extends BaseActivity {
    private RelativeLayout nothing_layout;
    /**
     * This list is handed to the adapter as its backing data. In this class only showList changes
     * it, on the UI thread, before it notifies the adapter.
     */
    private List<MyOpenDoorBeans.DataBean> list = new ArrayList<>();
    private OpenDoorRecordAdapter adapter;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_record);
        ImageButton back_btn = (ImageButton) findViewById(R.id.open_door_record_back_btn);
        nothing_layout = (RelativeLayout) findViewById(R.id.open_door_record_prompt_layout);
        ListView listView = (ListView) findViewById(R.id.open_door_record_listView);
        adapter = new OpenDoorRecordAdapter(list, this);
        listView.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is created before the request is sent, so either callback can close it.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        getData("https://www.community-service.example/app/user/retrieveOpenDoorRecordList?appKey=" + Constants.getAppKey(this)
                + "&userId=" + MainActivity.phoneLoginBeans.getUser().getRid());
    }

    private void getData(String urlStr) {
        Constants.getData(urlStr, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取开门记录失败" + e);
                PromptDialogUtils.closeDialog(promptDialog);
                showList(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                MyOpenDoorBeans beans = null;
                try {
                    // Reading the body or parsing the JSON can throw. Any such failure leaves
                    // beans null, which falls through to the empty-list path below.
                    String string = response.body().string();
                    Log.e("TestBug", "开门记录获取到的数据是：" + string);
                    beans = new Gson().fromJson(string, MyOpenDoorBeans.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                // Only code 0 counts as success. For example, a body with code 1 shows the empty
                // layout, just as a network failure does.
                showList(beans != null && beans.getCode() == 0 ? beans.getData() : null);
            }
        });
    }

    private void showList(final List<MyOpenDoorBeans.DataBean> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first means each call replaces the rows instead of appending to them.
                // With null data the list ends empty.
                list.clear();
                if (data != null) {
                    list.addAll(data);
                }
                adapter.notifyDataSetChanged();
                nothing_layout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
