/*
 * Shows the property bills for the current unit: it fetches paid and unpaid bill lists from the
 * server and lets two tab buttons switch the rows between them. onCreate shows a loading dialog,
 * then initView binds the views, loads the avatar and unit name and queues both requests through
 * getData. initData wires the back and tab buttons. Each getData callback appends its result to
 * unpaidList or paidList on the UI thread. The displayed noPayList is refilled from one of those
 * lists whenever a tab is chosen, while the count and amount fields are computed from unpaidList.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.UtilityBillAdapter;
import com.calnolia.swcommunity.beans.NoPayBillBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.view.ZQImageViewRoundOval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 物业账单模块
 */

public class UtilityBillsListActivity extends BaseActivity {

    // 圆形头像
    private ZQImageViewRoundOval head_img;
    // 房屋名称
    private TextView house_name;
    // 未缴账单数量
    private TextView bill_num;
    // 欠缴总额
    private TextView price;
    // 未缴账单
    private Button legt_btn;
    // 已缴账单
    private Button right_btn;
    // 返回按钮
    private ImageButton back_btn;
    // 列表
    private ListView listView;
    /**
     * Bound to noPayList, so the rows shown change only by refilling that list and calling
     * notifyDataSetChanged.
     */
    private UtilityBillAdapter adapter;
    // 暂无数据，提示控件
    private RelativeLayout nothing_layout;
    /**
     * One dialog serves both requests; whichever callback runs first closes it.
     */
    private Dialog promptDialog;

    // 访问地址
    private String urlStr;
    /**
     * The adapter's backing list; it holds a copy of either unpaidList or paidList, depending on
     * the selected tab.
     */
    private List<NoPayBillBeans.DataBean> noPayList;
    // 未缴账单和已缴账单列表
    private List<NoPayBillBeans.DataBean> unpaidList;
    /**
     * Filled by type 1 responses; results are appended with addAll, not replaced.
     */
    private List<NoPayBillBeans.DataBean> paidList;

    // 是否是已缴账单，默认为false
    private boolean isAlreadyPay = false;

    /**
     * Read from the "currentUnitName" preference; an empty value is the default when nothing is
     * stored.
     */
    private String unitName;
    private SharedPreferences preferences;

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_bills_list);

        // Created before initView because the requests queued there close this dialog.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        initView();
        initData();
    }

    // 初始化UI
    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.utility_bills_list_layout_back_btn);
        head_img = (ZQImageViewRoundOval) findViewById(R.id.utility_bills_list_heard_imageV);
        house_name = (TextView) findViewById(R.id.utility_bills_list_house_name_TX);
        bill_num = (TextView) findViewById(R.id.utility_bills_list_number_tx);
        price = (TextView) findViewById(R.id.utility_bills_list_qutstanding_amount_tx);
        legt_btn = (Button) findViewById(R.id.utility_bills_list_not_pay_btn);
        right_btn = (Button) findViewById(R.id.utility_bills_list_already_pay_btn);
        listView = (ListView) findViewById(R.id.utility_bills_list_listView);
        nothing_layout = (RelativeLayout) findViewById(R.id.utility_bills_list_prompt_layout);
        legt_btn.setText("未缴账单（0）");
        right_btn.setText("已缴账单（0）");
        bill_num.setText("0");
        price.setText("￥ 0 ");

        // Requires MainActivity.phoneLoginBeans to hold a user already; the relative head image
        // path is prefixed with the host, and sc_logo shows until the image loads.
        Picasso.with(this).load("http://www.residence-portal.example" + MainActivity.phoneLoginBeans.getUser().getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(head_img);
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        unitName = preferences.getString("currentUnitName", "");
        // An empty stored name means no unit is saved, so a prompt is shown in place of the house
        // name.
        if ("".equals(unitName)) {
            house_name.setText("您尚未认证（点击认证房屋）");
        } else {
            house_name.setText(unitName);
        }


        // The lists must exist before the requests start, because the callbacks add to them and
        // the adapter reads noPayList.
        noPayList = new ArrayList<>();
        unpaidList = new ArrayList<>();
        paidList = new ArrayList<>();
        adapter = new UtilityBillAdapter(noPayList, this);
        listView.setAdapter(adapter);

        // getData only enqueues, so this thread returns quickly and the two responses may arrive
        // in either order; urlStr is overwritten, so the log prints the unpaid URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 已缴账单（在前）
                urlStr = "https://www.residence-portal.example/app/bill/retrievePaiedBillList?" +
                        "appKey=" + Constants.getAppKey(UtilityBillsListActivity.this) + "&arrayLength=" + 0;
                // Type 1 sends the result to paidList and only updates the paid tab label.
                getData(urlStr, 1);

                // 未缴账单(在后)
                urlStr = "https://www.residence-portal.example/app/bill/retrieveBillList?" +
                        "appKey=" + Constants.getAppKey(UtilityBillsListActivity.this) + "&arrayLength=" + 0;
                // Type 0 fills unpaidList and is the response that fills the visible list and
                // summary.
                getData(urlStr, 0);
                Log.e("TestBug", "请求的地址是：" + urlStr);
            }
        }).start();

        // 点击查看账单详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UtilityBillsListActivity.this, BillDetailActivity.class);
                // position indexes noPayList, so the detail screen gets the bill from the tab now
                // shown, and isAlready tells it which tab that is.
                intent.putExtra("billId", noPayList.get(position).getRid());
                intent.putExtra("billTime", noPayList.get(position).getBillDate());
                intent.putExtra("isAlready", isAlreadyPay);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    // 设置点击事件
    private void initData() {
        // 返回
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 没有支付账单点击
        legt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read by the item click listener and passed to the detail screen.
                isAlreadyPay = false;

                legt_btn.setBackgroundResource(R.drawable.left_corner_btn_select_bg);
                right_btn.setBackgroundResource(R.drawable.right_corner_btn_normal_bg);
                legt_btn.setTextColor(Color.parseColor("#FFFFFF"));
                right_btn.setTextColor(Color.parseColor("#999999"));

                // Replaces the displayed rows with a copy of the unpaid bills.
                noPayList.clear();
                noPayList.addAll(unpaidList);
                if (noPayList.size() > 0) {
                    bill_num.setText(noPayList.size() + "");
                    float total = 0;
                    for (int i = 0; i < noPayList.size(); i++) {
                        // Each bill total is summed as a float and divided by 100 for display,
                        // e.g. totals 1250 and 750 sum to 2000 and show as "￥20.0".
                        total = (float) (total + noPayList.get(i).getBillTotal());
                    }
                    price.setText("￥" + total / 100);
                    nothing_layout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    // With no unpaid bills the count and amount keep their previous text; only the
                    // empty prompt is shown.
                    nothing_layout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 已支付账单点击
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen receives this as "isAlready" for items opened from this tab.
                isAlreadyPay = true;

                right_btn.setBackgroundResource(R.drawable.left_corner_btn_select_bg);
                legt_btn.setBackgroundResource(R.drawable.right_corner_btn_normal_bg);
                right_btn.setTextColor(Color.parseColor("#FFFFFF"));
                legt_btn.setTextColor(Color.parseColor("#999999"));

                noPayList.clear();
                noPayList.addAll(paidList);
                // When there are no paid bills, the summary fields are left as they are and only
                // the empty prompt is shown.
                if (noPayList.size() > 0) {
                    // 账单数与合计金额始终是未缴账单的
                    bill_num.setText(unpaidList.size() + "");
                    float total = 0;
                    for (int i = 0; i < unpaidList.size(); i++) {
                        total = (float) (total + unpaidList.get(i).getBillTotal());
                    }
                    price.setText("￥" + total / 100);
                    nothing_layout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    nothing_layout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 使用okhttp获取服务器的信息
    private void getData(String urlStr, final int type) {

        // 设置cache 路径
        File sdcache = getExternalCacheDir();

        // 10M 缓存大小
        int cacheSize = 10 * 1024 * 1024;

        // 创建OkHttpClient.Builder 对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        //创建一个Client
        OkHttpClient mOkHttpClient = builder.build();

        // 创建一个请求
        final Request request = new Request
                .Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();

        // 发送请求，获取服务器返回的HTTP响应
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // getData builds a new client for every call, with a 10 MB cache in the external cache
            // directory, and sends a GET carrying MainActivity.token as a bearer token; both
            // callbacks run on OkHttp's worker thread.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败会被调用的方法
                Log.e("TestBug", "物业账单获取数据失败");

                // Closing here keeps the spinner from staying up after a network error.
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }

                // View changes must run on the UI thread, not on the callback's worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功会被调用的方法
                final String string = response.body().string();
                // string() reads the body once, so the same text is both logged and parsed.
                Log.e("TestBug", "调用账单通知接口获取到的数据是：" + string);
                // 关闭对话框
                if (promptDialog != null) {
                    // Closed before parsing, so a parse error still ends with the dialog gone.
                    PromptDialogUtils.closeDialog(promptDialog);
                }
                // Gson 解析
                Gson gson = new Gson();
                final NoPayBillBeans noPayBillBeans;
                try {
                    noPayBillBeans = gson.fromJson(string, NoPayBillBeans.class);
                    // Gson returns null for an empty body, which is treated the same way as
                    // malformed JSON.
                    if (noPayBillBeans == null) throw new JsonSyntaxException("空的回复");
                } catch (JsonSyntaxException e) {
                    // A parse error takes the failure path: the dialog is closed and the empty
                    // prompt is shown.
                    onFailure(call, new IOException(e));
                    return;
                }

                UtilityBillsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null data adds nothing, but the tab label and summary below are still
                        // refreshed from the existing lists.
                        if (noPayBillBeans.getData() != null) {
                            if (type == 0) {
                                unpaidList.addAll(noPayBillBeans.getData());
                            } else {
                                paidList.addAll(noPayBillBeans.getData());
                            }
                        }
                        // Only the unpaid response changes the visible rows and summary; the paid
                        // response only updates its own tab label.
                        if (type == 0) {
                            if (unpaidList.size() > 0) {
                                // Cleared before the copy so the displayed rows match unpaidList
                                // exactly, with no duplicates.
                                noPayList.clear();
                                bill_num.setText(unpaidList.size() + "");
                                legt_btn.setText("未缴账单（" + unpaidList.size() + "）");

                                float total = 0;
                                for (int i = 0; i < unpaidList.size(); i++) {
                                    total = (float) (total + unpaidList.get(i).getBillTotal());
                                }
                                price.setText("￥" + total / 100);

                                noPayList.addAll(unpaidList);
                                nothing_layout.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no unpaid bills the list is left untouched and the empty
                                // prompt is shown instead.
                                nothing_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The count in the label is the full size of paidList, including any
                            // earlier results.
                            right_btn.setText("已缴账单（" + paidList.size() + "）");
                        }
                    }
                });

            }
        });
    }
}
