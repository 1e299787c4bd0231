/*
 * Shows a two-button agreement dialog whose button text and actions come from
 * setYesOnclickListener and setNoOnclickListener. Those setters only store fields. onCreate copies
 * the text into the buttons, so the text must be set before the dialog is first shown. The
 * listeners are read at click time and can still change later. Neither button dismisses the
 * dialog, so the caller's listener has to.
 */
package com.calnolia.swcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calnolia.swcommunity.R;

/**
 * 用户协议与隐私政策对话框，按钮文字和点击事件由调用者设置，由调用者关闭
 */
public class PrivacyDialog extends Dialog {
    private String yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        //必须选择同意或者取消
        setCancelable(false);
        Button yes = (Button) findViewById(R.id.privacy_dialog_yes_btn);
        Button no = (Button) findViewById(R.id.privacy_dialog_no_btn);
        // A null text keeps the label that the layout defines.
        if (yesStr != null) yes.setText(yesStr);
        if (noStr != null) no.setText(noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) yesOnclickListener.onYesClick();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) noOnclickListener.onNoClick();
            }
        });
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesStr = text;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noStr = text;
        noOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
