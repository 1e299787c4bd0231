/*
 * Lets the user extend a car's paid parking by a chosen number of months and place the order.
 * initView seeds the month spinner with a placeholder entry, reads the car type and id from the
 * intent and the community id from preferences, and then getCarRate fills the spinner from the
 * rate list. Picking a month stores its count and fee and calls getData, which asks the server for
 * the start and end dates. The confirm button sends all five values through getOrder only once
 * both dates are known. Each request opens the shared loading dialog and closes it in its
 * callback, and results are applied on the UI thread.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.PostponeBeans;
import com.calnolia.swcommunity.beans.PostponeDateBeans;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostponePayActivity extends BaseActivity {
    private Spinner mouth_spinner;
    private String carType = "";
    private String communityId = "";
    private ArrayAdapter<String> cardAdapter;
    private Button cancel_btn, sure_btn;
    private TextView start_text, end_text, price_text;
    private Dialog promptDialog;
    private PostponeBeans postponeBeans;
    private PostponeDateBeans dateBeans;
    /**
     * fromDate and lastDate start null and are emptied again on each new selection.
     * TextUtils.isEmpty treats null and empty alike as missing, so confirm is refused until a date
     * lookup succeeds.
     */
    private String carId = "", lastDate, fromDate;
    private int mthCount, chargeMoney;

    /**
     * Rate entries from getCarRate. strList holds their spinner labels after a leading placeholder
     * at index 0, so spinner position p maps to list.get(p - 1).
     */
    private List<PostponeBeans.DataBean> list = new ArrayList<>();
    private List<String> strList = new ArrayList<>();

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpone_pay);
        initView();
        initData();
    }

    private void initView() {
        start_text = findViewById(R.id.start_time_text);
        end_text = findViewById(R.id.end_time_text);
        price_text = findViewById(R.id.price_time_text);
        mouth_spinner = findViewById(R.id.mouth_time_spinner);
        cancel_btn = findViewById(R.id.cancel_button);
        sure_btn = findViewById(R.id.sure_button);

        //默认当前日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(System.currentTimeMillis());
        start_text.setText(dateStr);

        // Placeholder row meaning no months chosen. With rates for 3 and 6 months, strList becomes
        // 0个月, 3个月, 6个月, and selecting position 2 reads list.get(1), the 6-month entry.
        strList.add("0个月");
        cardAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, strList);
        mouth_spinner.setAdapter(cardAdapter);
        mouth_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Back on the placeholder, all selection state is reset and the shown start date
                // returns to today, which leaves confirm blocked.
                if (position == 0) {
                    price_text.setText("0");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = format.format(System.currentTimeMillis());
                    start_text.setText(dateStr);
                    end_text.setText("");
                    mthCount = 0;
                    chargeMoney = 0;
                    fromDate = "";
                    lastDate = "";
                } else {
                    mthCount = list.get(position - 1).getMonth();
                    // The (int) cast drops any fractional part of the fee (for example, 150.8
                    // becomes 150), and that truncated amount is both shown and sent in the order.
                    chargeMoney = (int) list.get(position - 1).getFee();
                    price_text.setText("" + chargeMoney);
                    getData(mthCount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // carType and carId come from the launching intent. carType picks the rate list; carId is
        // used for the date lookup and, parsed as an int, in the order.
        carType = getIntent().getStringExtra("carType");
        carId = getIntent().getStringExtra("carId");
        preferences = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
        // Read as an int with default 0 and turned into text, so a missing entry puts community id
        // 0 in the rate URL.
        communityId = preferences.getInt("currentCommunityId", 0) + "";
        getCarRate();
    }

    private void initData() {
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: start date, end date, month count. mthCount is 0 before any
                // selection and after choosing the placeholder.
                if (TextUtils.isEmpty(fromDate)) {
                    ToastUtil.toast(PostponePayActivity.this, "开始日期不能为空");
                } else if (TextUtils.isEmpty(lastDate)) {
                    ToastUtil.toast(PostponePayActivity.this, "有效日期不能为空");
                } else if (mthCount == 0) {
                    ToastUtil.toast(PostponePayActivity.this, "月份不能为0");
                } else {
                    getOrder();
                }
            }
        });
    }

    private void getCarRate() {
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");

        String url = "https://api.example/app/car/park/carRate/" + communityId
                + "?carType=" + carType;
        Log.e("TestBug", "查询月数和缴费金额的地址：" + url);
        Constants.getData(url, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "根据车辆类型，社区ID查询月数及缴费金额 失败---------");
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String string = response.body().string();
                    Gson gson = new Gson();
                    postponeBeans = gson.fromJson(string, PostponeBeans.class);
                    Constants.e("TestBug", "根据车辆类型，社区ID查询月数及缴费金额获取到的数据是：" + string);

                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Labels are appended after the placeholder in the same order as list,
                            // which keeps the offset of one between positions; getCarRate is
                            // called only from initView.
                            if (postponeBeans.getCode() == 0) {
                                list.clear();
                                list.addAll(postponeBeans.getData());
                                for (int i = 0; i < list.size(); i++) {
                                    strList.add(list.get(i).getMonth() + "个月");
                                }
                                cardAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.toast(PostponePayActivity.this, "根据车辆类型，社区ID查询月数及缴费金额失败！");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read or parse errors are routed through onFailure so the loading dialog is
                    // still closed before the failure toast.
                    onFailure(call, new IOException(e));
                    ToastUtil.toast(PostponePayActivity.this, "根据车辆类型，社区ID查询月数及缴费金额失败！");
                }
            }
        });
    }

    //根据carId，充值月数查询生效时间
    private void getData(int mouth) {
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
        //上一次选择的生效时间作废，等本次查询的结果
        fromDate = "";
        lastDate = "";
        end_text.setText("");

        String url = "https://api.example/app/car/carPayDate/" + carId
                + "?mthCount=" + mouth;
        Log.e("TestBug", "根据carId，充值月数查询生效时间的地址：" + url);
        Constants.getData(url, this, new CallBackResultListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "根据carId，充值月数查询生效时间失败---------");
                if (promptDialog != null) {
                    PromptDialogUtils.closeDialog(promptDialog);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String string = response.body().string();
                    Gson gson = new Gson();
                    dateBeans = gson.fromJson(string, PostponeDateBeans.class);
                    Constants.e("TestBug", "根据carId，充值月数查询生效时间 获取到的数据是：" + string);

                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a code 0 reply fills fromDate and lastDate; otherwise they stay
                            // empty from the clearing above and a failure toast is shown.
                            if (dateBeans.getCode() == 0) {
                                fromDate = dateBeans.getData().getFromDate();
                                start_text.setText(fromDate);
                                lastDate = dateBeans.getData().getLastDate();
                                end_text.setText(lastDate);
                            } else {
                                ToastUtil.toast(PostponePayActivity.this, "根据carId，充值月数查询生效时间 失败！");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                    ToastUtil.toast(PostponePayActivity.this, "根据carId，充值月数查询生效时间 失败！");
                }
            }
        });
    }

    //生成订单
    private void getOrder() {
        promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");

        String url = "https://api.example/app/car/carPlace/order";
        Log.e("TestBug", "生成订单的地址：" + url);
        JSONObject object = new JSONObject();
        try {
            // carId must be numeric text because it is sent as a number. For car 12 with a
            // 3-month, 300 fee choice, the body holds carId 12, mthCount 3, chargeMoney 300, plus
            // the two date strings returned by getData.
            object.put("carId", Integer.parseInt(carId));
            object.put("mthCount", mthCount);
            object.put("chargeMoney", chargeMoney);
            object.put("lastDate", lastDate);
            object.put("fromDate", fromDate);
            String jsonStr = object.toString();
            Log.e("TestBug", "生成订单传递的数据是：" + jsonStr);

            Constants.postData(url, this, jsonStr, new CallBackResultListener() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TestBug", "生成订单失败---------");
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String string = response.body().string();
                        // This object is the parsed reply, shadowing the request object above; it
                        // is read later on the UI thread.
                        JSONObject object = new JSONObject(string);
                        Constants.e("TestBug", "生成订单获取到的数据是：" + string);

                        if (promptDialog != null) {
                            PromptDialogUtils.closeDialog(promptDialog);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Starts at 1 so a reply without a readable code falls into the
                                // generic order-failure toast. Code 0 closes the screen, 2 reports
                                // that an unpaid order already exists, and any other code does
                                // nothing.
                                int code = 1;
                                try {
                                    code = object.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (code == 0) {
                                    finish();
                                } else if (1 == code) {
                                    ToastUtil.toast(PostponePayActivity.this, "生成订单失败");
                                } else if (2 == code) {
                                    ToastUtil.toast(PostponePayActivity.this, "还有未支付的订单");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
