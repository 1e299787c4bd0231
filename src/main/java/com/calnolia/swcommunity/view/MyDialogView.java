/*
 * Dialog built from postpone_pay_layout that shows today's date as the start date and routes its
 * confirm and cancel buttons to two caller-supplied callbacks. onCreate sets the layout, then
 * looks up the views, then wires the buttons. The buttons only forward clicks and never dismiss
 * the dialog, so the callbacks decide whether it closes.
 */
package com.calnolia.swcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

import java.text.SimpleDateFormat;

public class MyDialogView extends Dialog {

    private TextView start_text,end_text,price_text;
    private Spinner mouth_spinner;
    private Button cancel_btn,sure_btn;

    /**
     * Both stay null until set; a click with no listener is ignored.
     */
    private onNoOnclickListener noOnclickListener;//取消按钮被点击了的监听器
    private onYesOnclickListener yesOnclickListener;//确定按钮被点击了的监听器

    public MyDialogView(@NonNull Context context) {
        super(context);
    }

    public MyDialogView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MyDialogView(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because findViewById only finds views once the content is
        // set.
        setContentView(R.layout.postpone_pay_layout);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化
     */
    private void initView() {
        //选择日期
        start_text = (TextView)findViewById(R.id.start_time_text);
        end_text = (TextView)findViewById(R.id.end_time_text);
        price_text = (TextView)findViewById(R.id.price_time_text);
        mouth_spinner = (Spinner)findViewById(R.id.mouth_time_spinner);
        cancel_btn = (Button)findViewById(R.id.cancel_button);
        sure_btn = (Button)findViewById(R.id.sure_button);

        // The start date is today, formatted in the device's default time zone as a four-digit
        // year, month and day joined by hyphens.
        SimpleDateFormat format_1 = new SimpleDateFormat("yyyy-MM-dd");
        String start_Str = format_1.format(System.currentTimeMillis());
        start_text.setText(start_Str);
    }

    private void initData() {

    }

    private void initEvent() {
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }
    /**
     * May be called before or after the dialog is shown, because the click handler reads the field
     * only when the button is pressed.
     */
    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    /**
     *设置确定按钮和取消被点击的接口
     */
    public interface onYesOnclickListener {
        //确定按钮被点击了
        void onYesOnclick();
    }
    public interface onNoOnclickListener {
        //取消按钮被点击了
        void onNoClick();
    }

}
