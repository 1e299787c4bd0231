/*
 * Lets a logged-in user cancel their account. initView prefills the phone field from the
 * loginPhone entry in the BasicInformationForm preferences. A tap on the cancel button checks the
 * phone and password fields, then posts them with the user id from MainActivity.phoneLoginBeans
 * through Constants.postData. The callback closes the loading dialog and parses the JSON reply. A
 * code of 0 clears the stored login state on the UI thread and leads to SCLoginActivity; any other
 * code shows the server's msg as a toast.
 */
package com.calnolia.swcommunity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *账号数据注销
 */

public class AccountCancellationActivity extends Activity {
    /**
     * Bound in initView, which must run before any click handler reads them.
     */
    EditText user_phone_editText,user_password_editText;
    /**
     * Holds the stored login phone; unsubscribeClick declares its own local of the same name, read
     * from the field as edited.
     */
    String phoneStr;
    /**
     * Opened in initView; the success path opens its own preferences and editor instead of reusing
     * these.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    CheckBox userPwdCheckBox = null;
    /**
     * Created only after validation passes, which is why both callbacks null-check it before
     * closing.
     */
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_acncellation);
        initView();

    }

    private void initView() {
        preferences = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The empty default leaves the phone field blank when no login phone was stored.
        phoneStr = preferences.getString("loginPhone", "");
        user_phone_editText = (EditText)findViewById(R.id.user_phone_editText);
        user_password_editText = (EditText)findViewById(R.id.user_password_editText);
        user_phone_editText.setText(phoneStr);
        userPwdCheckBox = (CheckBox) findViewById(R.id.user_pwd_checkbox);
        userPwdCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the password field's input type changes; the masked case combines
                        // the password variation with TYPE_CLASS_TEXT.
                        if (isChecked) {
                            //如果选中，显示密码
                            user_password_editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            //否则隐藏密码
                            user_password_editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }

                    }
                });
    }
    public void unsubscribeBtnClick(View v) {

        // Ids other than back_img and unsubscribe_btn fall through and do nothing.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.unsubscribe_btn:
                unsubscribeClick(v);
                break;
        }
    }
    /**注销
     * @param view
     */
    private void unsubscribeClick(View view) {
        String phoneStr = user_phone_editText.getText().toString();
        String passwordStr = user_password_editText.getText().toString();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏输入法
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        // Only the length is checked: "1380013800" (10 chars) is rejected, while any 11 or more
        // characters pass, digits or not.
        if(phoneStr.length()<11){
            tishimethod("手机号码不合法");
            return;
        }else if(passwordStr.length()==0){
            tishimethod("请输入登录密码");
        }else{
            promptDialog = PromptDialogUtils.createLoadingDialog(this,"注销中，请稍后...");
            String urlStr = "https://www.app-server.example/app/auth/writeOff";
            // If building the body throws, the exception is swallowed and null is passed to
            // postData.
            String jsonStr =null;
            try{
                JSONObject user = new JSONObject();
                // The user id comes from the login result held statically in MainActivity.
                user.put("userId",MainActivity.phoneLoginBeans.getUser().getRid());
                user.put("mobile",phoneStr);
                user.put("password",passwordStr);
                jsonStr=user.toString();
            }catch (Exception e){

            }
            // On failure the callback only logs and closes the dialog; the user sees no message.
            Constants.postData(urlStr, this, jsonStr, new CallBackResultListener() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TestBug","获取数据失败"+e);
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The loading dialog closes before parsing, so it disappears whatever the
                    // reply holds.
                    if (promptDialog != null) {
                        PromptDialogUtils.closeDialog(promptDialog);
                    }
                    String responseData = null;
                    try {
                        // If reading the body throws IOException, the outer catch prints the stack
                        // trace and nothing is shown.
                        responseData = response.body().string();
                        Log.e("TestBug","注销结果返回是："+responseData);
                        try{
                            JSONObject jsonObject = new JSONObject(responseData);
                            // A missing or non-integer code throws here, and the catch at the end
                            // swallows it, so no feedback appears.
                            int code = jsonObject.getInt("code");
                            if(code==0){
                                // The dialog and preference changes are posted to the main thread,
                                // whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final AlertDialog dialog = new AlertDialog.Builder(AccountCancellationActivity.this).create();
                                        // The dialog is shown first and its window content then
                                        // replaced with dialog_base1, so later lookups go through
                                        // that window.
                                        dialog.show();
                                        dialog.getWindow().setContentView(R.layout.dialog_base1);
                                        TextView dilog_tv =(TextView) dialog.getWindow().findViewById(R.id.dialog_tv);
                                        dilog_tv.setText("账户注销成功");
                                        SharedPreferences preferences = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // Marks the user logged out and resets the unit and
                                        // community selection: the name is emptied and both ids
                                        // are set to -1.
                                        editor.putBoolean("isLogined", false);
                                        editor.putString("currentUnitName", "");
                                        editor.putInt("currentCommunityId", -1);
                                        editor.putInt("currentUnitId", -1);
                                        // commit writes synchronously, so the reset is stored
                                        // before the user can tap through to the login screen.
                                        editor.commit();
                                        View button = dialog.findViewById(R.id.dialog_tv_sure);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(AccountCancellationActivity.this, SCLoginActivity.class);
                                                startActivity(intent);
                                                // Finishing after starting the login screen removes
                                                // this screen from the back stack.
                                                finish();
                                            }
                                        });

                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // The msg lookup has its own try, so a reply without
                                            // msg shows nothing.
                                            tishimethod(jsonObject.getString("msg"));
                                        }catch (Exception e2){

                                        }
                                    }
                                });
                            }
                        }catch (Exception e){

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
    /**提示信息
     * @param msg  提示信息
     */
    public void tishimethod(String msg){
        // The long toast uses the application context and is centred on screen by the gravity call
        // below.
        Toast toast= Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG);
            /* setGravity(int gravity, int xOffset, int yOffset)参数
            gravity ：位置方式 如 Gravity.CENTER_VERTICAL
            xOffset ： x轴的偏移
            yOffset ： y轴的偏移*/
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
