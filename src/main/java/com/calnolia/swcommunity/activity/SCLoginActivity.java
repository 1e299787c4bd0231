/*
 * Signs a user in by phone number and password, stores the chosen house and its matching door lock
 * in the "BasicInformationForm" preferences, then opens MainActivity with the parsed login result.
 * Clicks on the layout's views go through loginLayoutBtnClick, and the login button runs
 * okLoginClick, which checks the privacy-consent flag and the input before posting the
 * credentials. The response is parsed in the OkHttp callback, and every UI step is posted back
 * with runOnUiThread. If required permissions are missing, PermissionsActivity runs first, and
 * onActivityResult then either finishes or opens MainActivity. A privacy dialog appears whenever
 * the stored "privacy" int is not 1.
 */
package com.calnolia.swcommunity.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.NewPhoneLoginBeans;
import com.calnolia.swcommunity.dialog.PrivacyDialog;
import com.calnolia.swcommunity.util.CallBackUtil;
import com.calnolia.swcommunity.util.OkhttpUtil;
import com.calnolia.swcommunity.util.PromptDialogUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Views are bound in initClick. The preferences and their shared editor are set up there too, and
 * okLoginClick and its callbacks use them later. phoneLoginBeans is written by the network
 * callback and read afterwards by getMark and the navigation code.
 */
public class SCLoginActivity extends BaseActivity {

    EditText login_phone_editText;
    EditText login_password_editText;
    ImageView login_remember_password_imgV;
    SharedPreferences loginDataPref;
    SharedPreferences.Editor editor;
    /**
     * Holds "1" or "0", mirroring the "rememberPassword" preference, which defaults to "0" when
     * unset.
     */
    String rememberPassword;
    String phoneStr;
    String passwordStr;
    CheckBox loginCheckBox = null;

    ImageView readPrivacyImgv;
    TextView tvReadPrivacy;
    /**
     * Set to 1 by the dialog's yes button or by opening the agreement; the image toggles it
     * between 0 and 1. okLoginClick refuses to log in unless it is 1.
     */
    int readPrivacyTag = 0; //默认隐私协议为不勾选

    /**
     * Assigned inside onParseResponse, so it is null until a response has been parsed; getMark and
     * both MainActivity launches read it afterwards.
     */
    private NewPhoneLoginBeans phoneLoginBeans;

    /**
     * onActivityResult compares against this code to recognise the permission screen's result.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Checked only after a successful login; if any of these is missing, the permission screen
     * opens before MainActivity.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Created just before the request is sent; every callback path closes it on the UI thread
     * after a null check.
     */
    private Dialog promptDialog;//登录的加载弹框

    // 进入权限配置页面
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else {
            Intent intent = new Intent(SCLoginActivity.this, MainActivity.class);
            // The launching intent's "EXTRA_BUNDLE" is forwarded unchanged, and only when one was
            // supplied.
            Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
            intent.putExtra("phoneLoginBeans", phoneLoginBeans);
            Log.e("TestUtils","打开应用的第二个界面SCLoginActivity");
            if (bundle != null){
                Log.e("TestUtils","打开应用的第二个界面SCLoginActivity bundle不等于空");
                intent.putExtra("EXTRA_BUNDLE",bundle);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sclogin);

        initClick();

        // The checker is only used inside the login success callback, so creating it after
        // initClick does no harm.
        mPermissionsChecker = new PermissionsChecker(this);
    }

    public void initClick() {
        login_phone_editText = (EditText) findViewById(R.id.login_phone_editText);
        login_password_editText = (EditText) findViewById(R.id.login_password_editText);
        login_remember_password_imgV = (ImageView) findViewById(R.id.login_remember_password_imgV);

        readPrivacyImgv = (ImageView) findViewById(R.id.read_privacy_imgv);

        //获取用户上次输入的信息
        loginDataPref = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
        rememberPassword = loginDataPref.getString("rememberPassword", "0");
        // Saved phone and password are restored into the fields only when the flag is "1"; the
        // image shows the flag either way.
        if (rememberPassword.equals("1")) {
            login_remember_password_imgV.setImageResource(R.mipmap.way_select);
            login_phone_editText.setText(loginDataPref.getString("loginPhone", ""));
            login_password_editText.setText(loginDataPref.getString("loginPassword", ""));
        } else {
            login_remember_password_imgV.setImageResource(R.mipmap.way_normal);
        }


        //设置密码是否可见
        loginCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        loginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked combines the text class with
                // the password variation so characters are masked again.
                if (isChecked) {
                    login_password_editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    login_password_editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // The editor field is shared with okLoginClick and its callbacks, so initClick must run
        // before any login attempt.
        editor = loginDataPref.edit();

        // The flag is committed as soon as the dialog is shown, before the user answers, so it
        // will not appear again even if the user cancels and the screen closes.
        if (loginDataPref.getInt("privacy",0) != 1){
            dialogClick();
            editor.putInt("privacy",1);
            editor.commit();
        }
    }

    /**
     * Handles clicks for every view whose id appears in the cases below; the view id selects the
     * action.
     */
    public void loginLayoutBtnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //立即注册
            case R.id.login_registered_layout:
                intent = new Intent(SCLoginActivity.this, SCRegisterActivity.class);
                startActivity(intent);
                break;

            //登录
            case R.id.login_btn:
                okLoginClick(v);
                break;

            //记住密码
            case R.id.login_remember_password_layout:
                // Flips between "0" and "1" and commits at once, using a local editor that shadows
                // the field.
                if (rememberPassword.equals("0")) {
                    login_remember_password_imgV.setImageResource(R.mipmap.way_select);
                    rememberPassword = "1";
                } else {
                    login_remember_password_imgV.setImageResource(R.mipmap.way_normal);
                    rememberPassword = "0";
                }

                SharedPreferences.Editor editor = loginDataPref.edit();
                editor.putString("rememberPassword", rememberPassword);
                editor.commit();
                break;

            //忘记密码
            case R.id.login_forget_password_layout:
                intent = new Intent(SCLoginActivity.this, SCForgotPasswordActivity.class);
                startActivity(intent);
                break;

            //阅读隐私协议
            case R.id.tv_read_privacy:
                // Opening the agreement counts as consent, so the flag and its image are set while
                // the agreement screen starts.
                readPrivacyTag = 1;
                intent = new Intent(SCLoginActivity.this,PrivacyAgreementActivity.class);
                startActivity(intent);
                readPrivacy();
                break;

            case R.id.read_privacy_imgv:
                // Flips 1 to 0 or 0 to 1, for example unticking consent the dialog had granted.
                readPrivacyTag = (readPrivacyTag == 1) ? 0:1;
                readPrivacy();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the consent image in step with readPrivacyTag; every change to the tag calls it.
     */
    private void readPrivacy(){
        if (readPrivacyTag == 1){
            readPrivacyImgv.setImageResource(R.mipmap.way_select);
        }else {
            readPrivacyImgv.setImageResource(R.mipmap.way_normal);
        }
    }

    /**
     * Checks run in order: consent, then phone length of at least 11 characters, then a non-empty
     * password. A 10-character entry such as "1380013800" shows the invalid-number toast, and only
     * the length is checked.
     */
    private void okLoginClick(View view){
        if (readPrivacyTag == 1) {
            phoneStr = login_phone_editText.getText().toString();
            passwordStr = login_password_editText.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed before any toast or loading dialog appears.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (login_phone_editText.getText().toString().length() < 11) {
                tishimethod("手机号码不合法");
            } else if (login_password_editText.getText().toString().length() == 0) {
                tishimethod("请输入登录密码");
            } else {
                promptDialog = PromptDialogUtils.createLoadingDialog(SCLoginActivity.this, "登录中，请稍后...");
                //异步请求登录网络
                editor.putString("loginPhone", phoneStr);
                editor.putString("loginPassword", passwordStr);
                editor.commit();

                String urlStr = "https://www.community-app.example/app/auth/login";
                HashMap<String, String> map = new HashMap<>();
                map.put("username", phoneStr);
                map.put("password", passwordStr);
                Log.e("TestBug","登录传递的数据是：" + phoneStr);
                // Sends username and password as a POST with a map of form fields. All UI work
                // from the callbacks below goes through runOnUiThread.
                OkhttpUtil.okHttpPost(urlStr, map, new CallBackUtil() {


                    @Override
                    public Object onParseResponse(Call call, Response response) {
                        try {
                            // A missing body, unreadable JSON or any later exception in this
                            // block, such as an index error, falls to the catch branch and shows
                            // the login-error toast.
                            String responseStr = response.body().string();
                            Log.e("TestBug","登录结果返回的长度是：" + responseStr.length());
                            Gson gson = new Gson();
                            phoneLoginBeans = gson.fromJson(responseStr, NewPhoneLoginBeans.class);
                            // Code 0 means success; any other code shows the
                            // wrong-account-or-password toast.
                            if (phoneLoginBeans.getCode() == 0) {
                                editor.putBoolean("isLogined", true);
                                editor.commit();
                                //保存用户当前选择
                                if (phoneLoginBeans.getData().size() == 0){//如果没有房屋就保存默认的数据
                                    editor.putString("currentUnitName","");
                                    editor.putInt("currentCommunityId",-1);
                                    editor.putInt("currentUnitId",-1);
                                    editor.putInt("currentHouseUserId",-1);
                                    editor.putString("currentUserType","");
                                    editor.putInt("currentBlockId",-1);
                                    editor.commit();
                                    Log.e("TestBug","房屋数据是空的");
                                }
                                // The selection is filled only when none is stored, so an existing
                                // currentCommunityId other than -1 is kept across logins.
                                if (-1 == loginDataPref.getInt("currentCommunityId",-1)){
                                    if (-1 != getMark()){
                                        Log.e("TestBug","登录界面获取到的默认的房屋是：" + getMark() + "       " + phoneLoginBeans.getData().size() + "         " + phoneLoginBeans.getLockList().size());
                                        // Each lock whose community and block both match the
                                        // chosen house is written to the same three keys, so with
                                        // several matches the last one in the list wins.
                                        for (int i = 0 ;i < phoneLoginBeans.getLockList().size();i++){
                                            Log.e("TestBug","获取到的i是：" + i);
                                            if (phoneLoginBeans.getLockList().get(i).getCommunityId() == phoneLoginBeans.getData().get(getMark()).getCommunityId() &&
                                                    phoneLoginBeans.getLockList().get(i).getBlockId() == phoneLoginBeans.getData().get(getMark()).getBlockId()){
                                                editor.putString("lockName",phoneLoginBeans.getLockList().get(i).getLockName());//门禁名称保存
                                                editor.putString("lockKey",phoneLoginBeans.getLockList().get(i).getLockKey());//门禁地址保存
                                                editor.putInt("lockId",phoneLoginBeans.getLockList().get(i).getRid());//门禁ID保存
                                                Log.e("TestBug","获取到的对应的门禁名称：" + phoneLoginBeans.getLockList().get(i).getLockName() + "      门禁ID是：" + phoneLoginBeans.getLockList().get(i).getRid() + "        " + i);
                                            }
                                        }
                                        Log.e("TestBug","要存储的位置是：" + getMark());
                                        // If getMark returns 2, the third house supplies the
                                        // current unit name, community id, unit id (its rid), user
                                        // id, user type and block id.
                                        editor.putString("currentUnitName", phoneLoginBeans.getData().get(getMark()).getUnitName());
                                        editor.putInt("currentCommunityId", phoneLoginBeans.getData().get(getMark()).getCommunityId());
                                        editor.putInt("currentUnitId", phoneLoginBeans.getData().get(getMark()).getRid());
                                        editor.putInt("currentHouseUserId", phoneLoginBeans.getData().get(getMark()).getUserId());
                                        editor.putString("currentUserType", phoneLoginBeans.getData().get(getMark()).getUserType());
                                        editor.putInt("currentBlockId", phoneLoginBeans.getData().get(getMark()).getBlockId());


                                        // A single commit saves the lock keys written in the loop
                                        // along with the house fields.
                                        editor.commit();
                                    }
                                    Log.e("TestBug","登录的时候检测到没有保存小区信息,现在保存信息");
                                }
                                // Closing the dialog, showing the toast and navigating must happen
                                // on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (promptDialog != null) {
                                            PromptDialogUtils.closeDialog(promptDialog);
                                        }
                                        tishimethod("登录成功");

                                        // When permissions are missing, navigation continues in
                                        // onActivityResult after the permission screen returns,
                                        // which builds the same MainActivity intent as the branch
                                        // below.
                                        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                                            startPermissionsActivity();
                                        } else {
                                            Intent intent = new Intent(SCLoginActivity.this, MainActivity.class);
                                            Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
                                            intent.putExtra("phoneLoginBeans", phoneLoginBeans);
                                            Log.e("TestUtils","打开应用的第二个界面SCLoginActivity");
                                            if (bundle != null){
                                                Log.e("TestUtils","打开应用的第二个界面SCLoginActivity bundle不等于空");
                                                intent.putExtra("EXTRA_BUNDLE",bundle);
                                            }
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                                            finish();
                                        }

                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tishimethod("账号或者密码错误");
                                        if (promptDialog != null) {
                                            PromptDialogUtils.closeDialog(promptDialog);
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (promptDialog != null) {
                                        PromptDialogUtils.closeDialog(promptDialog);
                                    }
                                    tishimethod("登录异常");
                                    Log.e("TestBug","登录异常的信息：" + String.valueOf(e));
                                }
                            });
                        }
                        // The raw response is returned; onResponse below is empty, so nothing here
                        // uses it.
                        return response;
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (promptDialog != null) {
                                    PromptDialogUtils.closeDialog(promptDialog);
                                }
                                tishimethod("登录失败");
                                Log.e("TestBug","登录失败：" + String.valueOf(e));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Object response) {

                    }
                });
            }
        }else {
            tishimethod("请先勾选或阅读隐私协议");
        }
    }

    //提示方法
    public void tishimethod(String messge) {
        // The application context lets the toast outlive this screen; it is shown centred for the
        // long duration.
        Toast toast = Toast.makeText(getApplicationContext(), messge,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so their default handling does not run; for example,
        // Back does not close the login screen. All other keys fall through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_SYM:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取当前小区序号
    public int getMark() {
        // Returns the index of the first house whose state is "N", or -1 when the list is empty or
        // none matches. For example, states "Y", "N", "N" give 1.
        int mark = -1;
        if (phoneLoginBeans.getData().size() > 0) {
            for (int i = 0; i < phoneLoginBeans.getData().size(); i++) {
                if (phoneLoginBeans.getData().get(i).getState().equals("N")) {
                    mark = i;
                    break;
                }
            }
        }
        if (mark != -1) {
            if (mark == phoneLoginBeans.getData().size()) {
                mark = 0;
            }
        }
        return mark;
    }

    /**
     * Yes grants consent and updates the image; No closes the dialog and finishes the activity, so
     * the user cannot stay on the login screen without agreeing.
     */
    private void dialogClick(){
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setYesOnclickListener("确定", new PrivacyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                readPrivacyTag = 1;
                readPrivacy();
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener("取消", new PrivacyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
