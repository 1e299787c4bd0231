/*
 * Lists the current household's car payment records page by page and lets the user pay an unpaid
 * one. initView reads the community and user ids from the "BasicInformationForm" preferences,
 * loads the first page and wires the pull-to-refresh header and push-to-load footer of
 * SuperSwipeRefreshLayout. A refresh resets currentPage to 1 and calls getDetailMessage with type
 * 0; a load-more increments the page and uses type 1. getDetailMessage parses each page with Gson,
 * then on the UI thread either replaces or appends to the list shared with MyPayRecordsAdapter.
 * Tapping a record whose order state is "N" calls postOrderPay, which requests payment parameters
 * and, on code 0, sends a PayReq through the WeChat SDK.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.adapter.MyPayRecordsAdapter;
import com.calnolia.swcommunity.beans.PayRecordsBeans;
import com.calnolia.swcommunity.beans.WXPayBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.SuperSwipeRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//车辆缴费记录
public class CarPayRecordActivity extends BaseActivity {

    //********************************控件**********************************
    private ImageView back_img;
    private ListView listView;
    private RelativeLayout nothing_layout;
    private SuperSwipeRefreshLayout swipe_fresh;
    //固定的footer参数
    private ProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;
    //固定的header参数
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    // ***************************************************公共使用
    private SharedPreferences preferences;
    private String unitId;
    private String communityId;
    private String userId;
    private Dialog promptDialog;

    //**************************************记录列表
    private MyPayRecordsAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed only inside runOnUiThread and followed by
     * notifyDataSetChanged.
     */
    private List<PayRecordsBeans.DataBean.ListBean> list = new ArrayList<>();
    /**
     * A 1-based page number put into the request URL. A refresh resets it to 1 and each load-more
     * adds 1, so after two load-mores the request asks for page 3.
     */
    private int currentPage = 1;
    /**
     * Written in onResponse and read in the Runnable posted to the UI thread; it holds only the
     * latest page.
     */
    private PayRecordsBeans recordsBeans;

    //****************************************订单微信支付
    private WXPayBeans wxPayBeans;//订单支付返回来的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pay_record);
        initView();
        initData();
    }

    private void initView() {
        back_img = findViewById(R.id.pay_record_back_img);
        listView = findViewById(R.id.record_list_view);
        nothing_layout = findViewById(R.id.pay_record_layout);
        swipe_fresh = findViewById(R.id.record_super_refresh);
        //***********************************数据************************************
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        // A missing key falls back to 0, which becomes the string "0" in the URL and request body.
        unitId = preferences.getInt("currentUnitId", 0) + "";
        communityId = preferences.getInt("currentCommunityId", 0) + "";
        userId = preferences.getInt("currentHouseUserId", 0) + "";
        adapter = new MyPayRecordsAdapter(this, list);
        listView.setAdapter(adapter);
        // This dialog is closed by whichever callback of the first getDetailMessage call runs,
        // success or failure.
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        //获取网络数据
        getDetailMessage(this, 0);
        //********************************下拉刷新*****************************************
        swipe_fresh.setHeaderViewBackgroundColor(Color.GRAY);
        // The header and footer views must exist before the listeners below touch their fields.
        swipe_fresh.setHeaderView(createHeaderView());//add headerView
        swipe_fresh.setFooterView(createFooterView());
        swipe_fresh.setTargetScrollWithLayout(true);//设置内容是否随着移动
        swipe_fresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Reset before the thread starts, so the URL built in getDetailMessage asks for
                // page 1.
                currentPage = 1;
                promptDialog = PromptDialogUtils.createLoadingDialog(CarPayRecordActivity.this, "加载中，请稍后...");
                // The request starts on a new thread; the list itself is only changed in the
                // runOnUiThread block of the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDetailMessage(CarPayRecordActivity.this, 0);
                    }
                }).start();
                // The header is hidden after a fixed 2000 ms, whether or not the request has
                // finished by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe_fresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                // The arrow turns 180 degrees once the pull passes the release point and back to 0
                // below it; the footer arrow below does the reverse.
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        //**********************************加载更多************************
        swipe_fresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerTextView.setText("正在加载...");
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                // Incremented before the request, so from page 1 the URL asks for page 2, and type
                // 1 appends that page to the rows already shown.
                currentPage++;
                promptDialog = PromptDialogUtils.createLoadingDialog(CarPayRecordActivity.this, "加载中，请稍后...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDetailMessage(CarPayRecordActivity.this, 1);
                    }
                }).start();

                // The footer is reset after a fixed 5000 ms, whether or not the request has
                // finished by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerImageView.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        //结束加载
                        swipe_fresh.setLoadMore(false);
                    }
                }, 5000);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                footerImageView.setRotation(enable ? 0 : 180);
            }
        });
        //*********************************点击事件*********************************************
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the same list the adapter shows. Only orders in state "N" go to
                // payment, with their rid and charge; any other state shows the already-paid
                // toast.
                if ("N".equals(list.get(position).getOrderState())) {
                    postOrderPay(list.get(position).getRid(), list.get(position).getChargeMoney());
                } else {
                    ToastUtil.toast(CarPayRecordActivity.this, "已经支付过了");
                }
            }
        });
    }

    private View createFooterView() {
        // Inflated with no parent, so SuperSwipeRefreshLayout places it when setFooterView is
        // called.
        View footerView = LayoutInflater.from(swipe_fresh.getContext()).inflate(R.layout.layout_footer, null);
        footerProgressBar = footerView.findViewById(R.id.footer_pb_view);
        footerImageView = footerView.findViewById(R.id.footer_image_view);
        footerTextView = footerView.findViewById(R.id.footer_text_view);
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footerView;
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipe_fresh.getContext())
                .inflate(R.layout.layout_head, null);
        progressBar = headerView.findViewById(R.id.pb_view);
        textView = headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    //****************************************************************************
    private void initData() {
        //返回上一级页面
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /*
     * 获取详细信息
     * param:类型 0：下拉刷新  1：加载更多
     * */
    private void getDetailMessage(Context context, final int type) {
        // Page size is fixed at 10, so page 2 covers records 11 to 20 of the history.
        final String crashPark_url = "https://www.community-service.example/app/car/order/history/" + communityId + "/" + userId + "?currentPage=" + currentPage + "&pageSize=10";
        Log.e("TestBug", "车辆缴费记录的地址：" + crashPark_url);
        Constants.getData(crashPark_url, context, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取车辆缴费记录失败-------------");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.e("TestBug", "获取车辆缴费记录成功返回的数据是===========" + result);
                    Gson gson = new Gson();
                    try {
                        // Gson returns null for an empty body, so null is turned into a
                        // JsonSyntaxException and takes the same onFailure path as malformed JSON,
                        // which closes the dialog.
                        recordsBeans = gson.fromJson(result, PayRecordsBeans.class);
                        if (recordsBeans == null) throw new JsonSyntaxException("空的回复");
                    } catch (JsonSyntaxException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (promptDialog != null) {
                                PromptDialogUtils.closeDialog(promptDialog);
                            }
                            // A non-zero code leaves the list as it was; only the dialog is
                            // closed.
                            if (recordsBeans.getCode() == 0) {
                                // Type 0 clears the rows first so a refresh replaces them; type 1
                                // keeps them and adds the new page at the end.
                                if (type == 0) {
                                    list.clear();
                                }
                                list.addAll(recordsBeans.getData().getList());
                                // An empty list shows nothing_layout; the adapter is told of the
                                // change either way, so rows cleared by a refresh are removed from
                                // view.
                                if (list.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    nothing_layout.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed body read is sent to onFailure so the dialog still closes.
                    e.printStackTrace();
                    onFailure(call, e);
                }

            }
        });
    }

    //微信支付
    private void postOrderPay(int ordId, double fee) {
        // The body carries the community, the order's rid as orderId, its charge as fee, payType 1
        // and applyType "A".
        String url = "https://www.community-service.example/app/car/park/carPlace/payment/app";
        Log.e("TestBug", "使用订单支付接口的请求地址是：" + url);
        try {

            JSONObject object = new JSONObject();
            object.put("communityId", communityId);
            object.put("orderId", ordId);
            object.put("payType", 1);
            object.put("fee", fee);
            object.put("applyType", "A");
            String data = object.toString();
            Log.e("TestBug", "订单支付传递的数据：" + data);
            Constants.postData(url, this, data, new CallBackResultListener() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Only logged; this path opens no dialog, so there is nothing to close.
                    Log.e("TestBug", "订单支付失败的回调：" + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String result = response.body().string();
                        Log.e("TestBug", "订单支付成功的返回：" + result);
                        Gson gson = new Gson();
                        wxPayBeans = gson.fromJson(result, WXPayBeans.class);
                        int code = wxPayBeans.getCode();
                        // Payment starts only on code 0; any other code ends here and shows
                        // nothing.
                        if (code == 0) {
                            //调起支付
                            IWXAPI api = WXAPIFactory.createWXAPI(CarPayRecordActivity.this, null);
                            api.registerApp(wxPayBeans.getData().getSub_appid());
                            PayReq request = new PayReq();
                            request.appId = wxPayBeans.getData().getSub_appid();
                            request.partnerId = wxPayBeans.getData().getPartnerid();
                            request.prepayId = wxPayBeans.getData().getPrepayid();
                            request.nonceStr = wxPayBeans.getData().getNoncestr();
                            request.timeStamp = wxPayBeans.getData().getTimestamp();
                            request.packageValue = wxPayBeans.getData().getPackageX();
                            request.sign = wxPayBeans.getData().getSign();
                            Log.e("TestBug", "调用微信支付请求的数值是：" + wxPayBeans.getData().getPackageX());
                            api.sendReq(request);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            // Catches the JSONException that building the request body can throw; no request is
            // sent in that case.
            e.printStackTrace();
        }

    }

}
