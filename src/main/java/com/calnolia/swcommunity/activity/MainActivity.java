/*
 * Hosts the logged-in main screen: it takes the login bean from the launching intent, keeps its
 * tokens in static fields that other screens read, connects the audio/video channel through
 * UCSManager and registers for UCSCall call events. It also gives JPush an alias built from the
 * user rid and one tag holding the stored community id. Two bottom tabs swap the home and mine
 * fragments inside frame_content with show/hide transactions, and the middle button opens
 * NewKeyOpenDoorActivity. MyHandler checks the channel connection 10 s after start and then once a
 * minute. An incoming call opens WXJAudioActivity. onCreate must create the handler before
 * initView and run initView before initData, because each step uses what the one before it set.
 */
package com.calnolia.swcommunity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.application.SCApplication;
import com.calnolia.swcommunity.beans.NewPhoneLoginBeans;
import com.calnolia.swcommunity.fragment.SCHomePageFragment;
import com.calnolia.swcommunity.fragment.SCMineFragment;
import com.calnolia.swcommunity.util.ToastUtil;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.listenerInterface.CallStateListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements CallStateListener so UCSCall can deliver call events here; only onIncomingCall and
 * onHangUp act, and the other callbacks just log or return 0.
 */
public class MainActivity extends BaseActivity implements CallStateListener {

    private static final int REQUEST_CODE = 0;
    SharedPreferences preferences;

    private RelativeLayout home_page_layout, business_layout, mine_layout;
    private ImageView home_image, buiness_image, mine_image;
    private TextView home_text, mine_text;
    private SCHomePageFragment homePageFragment;
    private SCMineFragment mineFragment;
    private FragmentTransaction ft;
    private FragmentManager fragmentManager;
    /**
     * Static so other screens can read the login data without holding a reference to this
     * activity; it is set from the intent in initView.
     */
    public static NewPhoneLoginBeans phoneLoginBeans;
    private MyHandler handler;
    /**
     * Bearer token of the logged-in user; MaintainReportActivity sends it in its Authorization
     * header, so initView must have run before such requests.
     */
    public static String token;

    /**
     * Static because the static MyHandler needs it to reconnect and cannot reach instance fields.
     */
    public static String yzxToken;
    private int communityId;
    String nickName;
    protected SCApplication scApplication;

    /**
     * True only between onResume and onPause, so code elsewhere can tell whether this screen is
     * visible.
     */
    public static boolean isForeground = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scApplication = (SCApplication) getApplication();
        scApplication.initClick();
        // Created before initView, because initView posts the first delayed connection check
        // through this handler.
        handler = new MyHandler(this);
        initView();
        initData();
    }

    private void initView() {
        preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
        home_page_layout = (RelativeLayout) findViewById(R.id.wxj_hp_layout);
        business_layout = (RelativeLayout) findViewById(R.id.wxj_business_circle_layout);
        mine_layout = (RelativeLayout) findViewById(R.id.wxj_personal_center_layout);
        home_image = (ImageView) findViewById(R.id.wxj_hp_image);
        home_text = (TextView) findViewById(R.id.wxj_hp_text);
        buiness_image = (ImageView) findViewById(R.id.contacts_image);
        mine_image = (ImageView) findViewById(R.id.wxj_personal_center_image);
        mine_text = (TextView) findViewById(R.id.wxj_personal_center_text);

        // The launching intent must carry a serialized NewPhoneLoginBeans under "phoneLoginBeans";
        // its token and user fields are read straight away.
        phoneLoginBeans = (NewPhoneLoginBeans) getIntent().getSerializableExtra("phoneLoginBeans");
        token = phoneLoginBeans.getToken();

        yzxToken = phoneLoginBeans.getUser().getLogintoken();
        // Defaults to 0 when no community is stored; this value becomes the only JPush tag.
        communityId = preferences.getInt("currentCommunityId", 0);
        // The token itself is never logged: the line shows "***" when a token exists and "null"
        // when it does not.
        Log.e("TestBug", "云之讯平台的TOKEN是：" + (yzxToken != null ? "***" : null) + "      " + communityId);

        // Only reason code 300107 gives the success log and toast; every other code gives the
        // failure toast.
        UCSManager.connect(yzxToken, new ILoginListener() {

            @Override
            public void onLogin(UcsReason reason) {
                // 连接错误原因，可传给技术人员排查问题用;
                if (reason.getReason() == 300107) {
                    Log.e("TestBug", "云之讯连接成功---------------------");
                    ToastUtil.toast(MainActivity.this, "音视频通道连接成功");
                } else {
                    Log.e("TestBug", "云之讯连接失败---------------------");
                    ToastUtil.toast(MainActivity.this, "音视频通道连接失败");
                }
            }
        });
        // Registered here and removed in onDestroy, so call events reach this activity for its
        // whole lifetime.
        UCSCall.addCallStateListener(this);
        // Message 1 after 10 000 ms starts the reconnect loop in MyHandler.
        handler.sendEmptyMessageDelayed(1, 10000);

        //极光推送设置的别名。
        JPushInterface.setAlias(this, phoneLoginBeans.getUser().getRid(), "user_" + phoneLoginBeans.getUser().getRid());
        JPushInterface.setTags(this, 0, setUserTags());
        // setUserTags is called again only to log the tag count, which is always 1.
        Log.e("TestBug", "设置的别名是：" + phoneLoginBeans.getUser().getRid() + "    " + setUserTags().size());
    }

    /**
     * Builds a new one-element set on each call, holding the community id as a decimal string,
     * e.g. {"0"} when none is stored.
     */
    private Set<String> setUserTags() {
        Set<String> tags = new HashSet<String>();
        tags.add("" + communityId);
        return tags;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    private void initData() {
        // The home tab starts highlighted, to match the transaction below that shows the home
        // fragment.
        home_image.setImageResource(R.mipmap.icon_tabbar_homepage_selected);
        home_text.setTextColor(Color.parseColor("#D72228"));
        fragmentManager = getFragmentManager();
        // Recreated (after a rotation, say), the screen gets its fragments back by their tags.
        homePageFragment = (SCHomePageFragment) fragmentManager.findFragmentByTag("homePageFragment");
        mineFragment = (SCMineFragment) fragmentManager.findFragmentByTag("mineFragment");
        // Whether the fragments are new or restored, this transaction leaves home visible and mine
        // hidden, matching the highlighted tab.
        ft = fragmentManager.beginTransaction();
        // The home fragment is added only when none was restored, so the container never holds two
        // copies under the same tag.
        if (homePageFragment == null) {
            homePageFragment = new SCHomePageFragment();
            ft.add(R.id.frame_content, homePageFragment, "homePageFragment");
        }
        ft.show(homePageFragment);
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
        ft.commit();

        home_page_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs are reset to grey before this one is highlighted, so exactly one tab
                // looks selected.
                clearSelection();
                home_image.setImageResource(R.mipmap.icon_tabbar_homepage_selected);
                home_text.setTextColor(Color.parseColor("#D72228"));
                // A new transaction is begun on every click, because a FragmentTransaction can be
                // committed only once.
                ft = fragmentManager.beginTransaction();
                ft.show(homePageFragment);
                if (mineFragment != null) {
                    ft.hide(mineFragment);
                }
                homePageFragment.showAgain();
                ft.commit();
            }
        });

        // The layout and its image both open the door screen, so a tap anywhere on the middle tab
        // has the same effect; the tab selection stays unchanged.
        business_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NewKeyOpenDoorActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        buiness_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NewKeyOpenDoorActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });

        mine_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                mine_image.setImageResource(R.mipmap.icon_tabbar_mine_selected);
                mine_text.setTextColor(Color.parseColor("#D72228"));
                ft = fragmentManager.beginTransaction();
                // The mine fragment is created on the first visit and added with the tag
                // "mineFragment", which lets initData find it again after recreation.
                if (mineFragment == null) {
                    mineFragment = new SCMineFragment();
                    ft.add(R.id.frame_content, mineFragment, "mineFragment");
                }
                ft.show(mineFragment);
                // homePageFragment cannot be null here, since initData always restores it or
                // creates it.
                ft.hide(homePageFragment);
                mineFragment.showAgain();
                ft.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in initView, so UCSCall stops calling into this activity.
        UCSCall.removeCallStateListener(this);
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Only the home and mine tabs are reset; the middle button has no selected state to clear.
        home_image.setImageResource(R.mipmap.icon_tabbar_homepage);
        home_text.setTextColor(Color.parseColor("#82858b"));
        mine_image.setImageResource(R.mipmap.icon_tabbar_mine);
        mine_text.setTextColor(Color.parseColor("#82858b"));
    }

    @Override
    public void onDialFailed(String callId, UcsReason reason) {
        Log.e("TestBug", "onDialFailed");
    }

    @Override
    public void onIncomingCall(final String callId, final String callType, final String isPhone, String phoneNumber, String nickName) {
        Log.e("TestDebug", "MainActivity接受的数据s====" + callId + "s1===" + callType + "s2====" + isPhone + "s3====" + phoneNumber + "s4===" + nickName);
        // The caller's nickname is saved in a field, and the Runnable below reads it from there.
        this.nickName = nickName;

        // The audio screen is started on the UI thread whatever thread delivered the callback;
        // isCall=true tells it the call is incoming.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, WXJAudioActivity.class);
                intent.putExtra("nickName", MainActivity.this.nickName);
                intent.putExtra("callType", callType);
                intent.putExtra("isPhone", isPhone);
                intent.putExtra("isCall", true);

                startActivity(intent);
            }
        });

    }

    @Override
    public void onHangUp(String callId, UcsReason reason) {
        Log.e("TestBug", "onHangUp");
        // Any hang-up event from the channel makes this activity call hangUp with an empty call
        // id.
        UCSCall.hangUp("");
    }

    @Override
    public void onConnecting(String callId) {
        Log.e("TestBug", "onConnecting--------------");
    }

    @Override
    public void onAlerting(String callId) {
        Log.e("TestBug", "onAlerting");
    }

    @Override
    public void onAnswer(String callId) {
        Log.e("TestBug", "onAnswer");
    }

    @Override
    public void onNetWorkState(int i, String callId) {
        Log.e("TestBug", "onNetWorkState");
    }

    @Override
    public void onDTMF(int i) {
        Log.e("TestBug", "onDTMF");
    }

    @Override
    public void onCameraCapture(String s) {
        Log.e("TestBug", "onCameraCapture");
    }

    @Override
    public void onTransPreviewImg(String s, byte[] bytes, int i) {

    }

    @Override
    public void singlePass(int i) {
        Log.e("TestBug", "singlePass");
    }

    @Override
    public void onRemoteCameraMode(UCSCameraType ucsCameraType) {
        Log.e("TestBug", "onRemoteCameraMode");
    }

    @Override
    public void onEncryptStream(byte[] bytes, byte[] bytes1, int i, int[] ints) {
        Log.e("TestBug", "onEncryptStream");
    }

    @Override
    public void onDecryptStream(byte[] bytes, byte[] bytes1, int i, int[] ints) {
        Log.e("TestBug", "onDecryptStream");

    }

    @Override
    public void initPlayout(int i, int i1, int i2) {
        Log.e("TestBug", "initPlayout");

    }

    @Override
    public void initRecording(int i, int i1, int i2) {
        Log.e("TestBug", "initRecording");

    }

    /**
     * Returns 0 without reading or writing the buffer; the same holds for readRecordingData.
     */
    @Override
    public int writePlayoutData(byte[] bytes, int i) {
        return 0;
    }

    @Override
    public int readRecordingData(byte[] bytes, int i) {
        return 0;
    }

    /**
     * The handler is static and holds the activity through a WeakReference, so delayed messages in
     * the queue do not keep the activity alive.
     */
    public static class MyHandler extends Handler {
        WeakReference<MainActivity> reference;

        public MyHandler(MainActivity mainActivity) {
            this.reference = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the activity has been collected, the message is dropped and no new one is
            // posted, which ends the loop.
            if (reference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Reconnects only when the channel is down, with the same 300107 success rule
                    // as the first connect.
                    if (!UCSManager.isConnect()) {
                        UCSManager.connect(yzxToken, new ILoginListener() {
                            @Override
                            public void onLogin(UcsReason reason) {
                                // 连接错误原因，可传给技术人员排查问题用;
                                if (reason.getReason() == 300107) {
                                    Log.e("TestBug", "云之讯连接成功---------------------");
                                    ToastUtil.toast(reference.get(), "音视频通道连接成功");
                                } else {
                                    Log.e("TestBug", "云之讯连接失败---------------------");
                                    ToastUtil.toast(reference.get(), "音视频通道连接失败");
                                }
                            }
                        });
                    } else {
                        Log.e("TestBug", "已经连接了---------------------");
                    }
                    // Reschedules itself 60 000 ms later, so after the first 10 s check the
                    // connection is checked once a minute.
                    reference.get().handler.sendEmptyMessageDelayed(1, 1000 * 60);
                    break;
            }
        }
    }


    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * The permission list that startPermissionsActivity hands to PermissionsActivity together with
     * REQUEST_CODE 0.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private PermissionsChecker mPermissionsChecker;

    @SuppressLint("InlinedApi")
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

}
