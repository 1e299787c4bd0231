/*
 * Shows one bill: it fetches the bill's items using the "billId" extra and lists them in a
 * RecyclerView, handing the "billTime" extra to the adapter. The adapter is built on the same list
 * that is later cleared and refilled from the response on the UI thread. A failed request only
 * closes the loading dialog. An unreadable body or a non-zero code shows a failure toast.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.BillRecycleViewAdapter;
import com.calnolia.swcommunity.beans.MyBillDetailsBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

//账单详情：账期、各收费项目和合计（只做展示）
public class BillDetailActivity extends BaseActivity {

    /**
     * Shared with the adapter, so it is changed in place and never replaced.
     */
    private List<MyBillDetailsBeans.DataBean> list = new ArrayList<>();
    private BillRecycleViewAdapter adapter;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        ImageButton back_btn = (ImageButton) findViewById(R.id.bill_detail_back_btn);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bill_detail_recycler);
        adapter = new BillRecycleViewAdapter(list, this, getIntent().getStringExtra("billTime"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        String url = "https://www.residence-portal.example/app/bill/retrieveBillDetail?appKey=" + Constants.getAppKey(this)
                + "&billId=" + getIntent().getIntExtra("billId", 0);
        Constants.getData(url, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取账单详情失败：" + e);
                PromptDialogUtils.closeDialog(promptDialog);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null if reading or parsing the body throws, and the UI step below treats
                // null as failure.
                MyBillDetailsBeans beans = null;
                try {
                    String s = response.body().string();
                    Log.e("TestBug", "获取账单详情的数据是：" + s);
                    beans = new Gson().fromJson(s, MyBillDetailsBeans.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PromptDialogUtils.closeDialog(promptDialog);
                final MyBillDetailsBeans result = beans;
                // The callback may run off the UI thread, so list and adapter are only touched
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and a non-zero code both end in the same toast, and the
                        // rows already shown are kept.
                        if (result != null && result.getCode() == 0) {
                            list.clear();
                            list.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.toast(BillDetailActivity.this, "获取账单详情失败！");
                        }
                    }
                });
            }
        });
    }
}
