/*
 * Runs one voice or video call through the UCSCall SDK, for both incoming and outgoing calls.
 * onCreate styles the status bar, inflates the layout and marks the static audioType as active.
 * initView then registers this activity as the call-state listener, reads the call details from
 * the intent and either starts ringing (incoming) or dials (outgoing); initData wires the buttons.
 * Answering runs showCall, which swaps the ringing panel for the in-call panel and restarts the
 * call timer. A Timer thread formats the elapsed time and hands it to a main-thread Handler.
 * Hang-up and dial-failure callbacks finish the activity, and onDestroy undoes the shared state.
 */
package com.calnolia.swcommunity.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolia.swcommunity.R;
import com.yzx.api.CallType;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSFrameType;
import com.yzx.listenerInterface.CallStateListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Most CallStateListener methods are left empty; only dial failure, alerting, answer and hang-up
 * change what the screen does.
 */
public class WXJAudioActivity extends Activity implements CallStateListener {

    private ImageButton audio_call_answer,audio_call_hangup;
    private TextView audio_information;
    private TextView converse_name,converse_information,converse_information_callId;
    private LinearLayout converse_main;
    private ImageButton audio_call_endcall;
    private RelativeLayout audio_relative;
    private RelativeLayout call_relative;
    private LinearLayout remotelayout,locallayout;
    private ImageButton video_call_hangup_two,converse_call_mute_two,converse_call_video_two,converse_call_speaker_two;
    private TextView converse_time,converse_information_call,converse_client;
    /**
     * True means an incoming call (the ringing branch in initView). Because it is static, the
     * latest instance's intent value is the one every callback reads.
     */
    private static boolean isCall = true;//是否为来电
    /**
     * "0" is voice; the outgoing branch treats any other value as video, while the incoming branch
     * only sets a label for "0" or "1".
     */
    private String mCallType = "";//通话类型（0：语音通话，1：视频通话）
    private static String phoneNum = "";//通话电话号码
    private static String nickName;//通话人名称
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, so it is 1 only while an instance of this
     * screen is alive.
     */
    public static int audioType = 0;//当前audio状态
    /**
     * Counters written by the timer thread only and reset to zero each time startCallTimer runs.
     */
    private int secondDuration = 0;
    private int minuteDuration = 0;
    private int hourDuration = 0;
    private Timer timer = null;
    /**
     * Written on the timer thread and read on the main thread by the handler when message 1
     * arrives.
     */
    private String strTime = "";
    /**
     * Holds the logged-in user's rid as a string and forms the prefix of the remote-unlock
     * payload.
     */
    String selectUserID;
    private ImageButton converse_call_open_lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_wxj_audio);
        // Set before initView, so the flag is already 1 when dialing or ringing starts.
        audioType = 1;
        initView();
        initData();
    }

    /**
     * Pattern.matches needs the whole string to fit, so only 11-digit strings starting with 1
     * pass; the 15x and 18x alternatives are already covered by 1[0-9][0-9]. For example,
     * "13800000000" matches and "1001" does not. A null argument makes the matcher throw
     * NullPointerException.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        String telRegex = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";
        Pattern.compile(telRegex);
        return Pattern.matches(telRegex, phoneNumber);
    }

    /**
     * The parameter shadows the static isCall: true comes from the answer button of an incoming
     * call, false from onAnswer of an outgoing call.
     */
    private void showCall(boolean isCall) {
        call_relative.setVisibility(View.VISIBLE);
        audio_relative.setVisibility(View.GONE);
        // Restarting the timer makes the shown duration count from the moment of answering rather
        // than from when the screen opened.
        stopCallTimer();
        startCallTimer();
        UCSCall.stopRinging(WXJAudioActivity.this);  //接听电话之后需要暂停铃声
        converse_client.setText(nickName);
        // Shows the unlock button only when the peer id is not a phone number and this is an
        // incoming call. For an outgoing call to a non-phone peer, the button keeps its layout
        // visibility.
        if(!isPhoneNumber(phoneNum)){
            if(isCall){
                converse_call_open_lock.setVisibility(View.VISIBLE);
            }
        }else{
            converse_call_open_lock.setVisibility(View.GONE);
        }
        Log.e("TestBug","先显示UI");
        // Only an incoming call has to be answered locally; for an outgoing call the peer has
        // already answered when onAnswer calls this.
        if(isCall){
            UCSCall.answer("");//应答客户端来电话
        }
    }

    private void initView() {
        // Registered first so that callbacks from the dial issued later in this method already
        // reach this activity.
        UCSCall.addCallStateListener(WXJAudioActivity.this);  //添加通话回调的监听
        // Requires MainActivity.phoneLoginBeans and its user to be loaded before this screen
        // opens.
        selectUserID=MainActivity.phoneLoginBeans.getUser().getRid()+"";
        audio_relative = (RelativeLayout) findViewById(R.id.audio_relative);
        audio_call_answer = (ImageButton) findViewById(R.id.audio_call_answer);
        audio_call_hangup = (ImageButton) findViewById(R.id.audio_call_hangup);
        audio_information = (TextView) findViewById(R.id.audio_information);
        converse_name = (TextView) findViewById(R.id.converse_name);
        converse_information = (TextView) findViewById(R.id.converse_information);
        converse_information_callId = (TextView) findViewById(R.id.converse_information_callId);
        converse_main = (LinearLayout) findViewById(R.id.converse_main);
        audio_call_endcall = (ImageButton) findViewById(R.id.audio_call_endcall);
        call_relative = (RelativeLayout) findViewById(R.id.call_relative);
        remotelayout = (LinearLayout) findViewById(R.id.remotelayout);
        locallayout = (LinearLayout) findViewById(R.id.locallayout);
        video_call_hangup_two = (ImageButton) findViewById(R.id.video_call_hangup_two);
        converse_call_mute_two = (ImageButton) findViewById(R.id.converse_call_mute_two);
        converse_call_video_two = (ImageButton) findViewById(R.id.converse_call_video_two);
        converse_call_speaker_two = (ImageButton) findViewById(R.id.converse_call_speaker_two);
        converse_time = (TextView) findViewById(R.id.converse_time);
        converse_information_call = (TextView) findViewById(R.id.converse_information_call);
        converse_client = (TextView) findViewById(R.id.converse_client);
        converse_call_open_lock = (ImageButton) findViewById(R.id.converse_call_open_lock);


        // Speakerphone starts on, so the first tap on the speaker button switches it off.
        UCSCall.setSpeakerphone(WXJAudioActivity.this, true);  //默认设置免提
        // The camera is bound to the remote and local layouts before any dial or answer, for both
        // voice and video calls.
        UCSCall.initCameraConfig(WXJAudioActivity.this, remotelayout, locallayout);  //初始化视频配置
        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
        //上个页面传过来的数据
        phoneNum = getIntent().getStringExtra("isPhone");
        nickName = getIntent().getStringExtra("nickName");
        mCallType = getIntent().getStringExtra("callType");
        isCall = getIntent().getBooleanExtra("isCall", true);


        converse_name.setText(nickName);
        // The timer runs while ringing too; showCall restarts it from zero once the call connects.
        startCallTimer();//通话计时调用
        // Incoming: the answer and reject buttons are visible, the outgoing hang-up button is
        // hidden, and the ringtone plays.
        if (isCall) { // true 为 被叫来电
            converse_name.setVisibility(View.VISIBLE);
            audio_call_hangup.setVisibility(View.GONE);  //挂断电话
            audio_call_endcall.setVisibility(View.VISIBLE);
            audio_call_answer.setVisibility(View.VISIBLE);

            UCSCall.startRinging(WXJAudioActivity.this, true);  //来电响铃

            if ("0".equals(mCallType)) {
                converse_information.setText("发起语音来电...");
                Log.e("TestDebug", "CallActivity语音通话+初始化视频配置");
            } else if ("1".equals(mCallType)) {
                converse_information.setText("发起视频来电...");
                Log.e("TestDebug", "CallActivity视频通话+初始化视频配置");
            }
        } else { // false 为主叫呼出
            // Outgoing: the local preview rotation is set before dialing so that video starts
            // already rotated.
            UCSCall.setLocalPreviewRotation(270);  //本地预览旋转270度
            UCSCall.videoUpdateLocalRotation(1, 90);

            converse_name.setVisibility(View.VISIBLE);
            audio_call_hangup.setVisibility(View.VISIBLE);
            audio_call_endcall.setVisibility(View.GONE);
            audio_call_answer.setVisibility(View.GONE);
            converse_information.setText("呼叫请求中...");
            // The display name sent to the peer is the logged-in user's real name.
            if(mCallType.equals("0")){
                UCSCall.dial(CallType.VOIP, phoneNum,MainActivity.phoneLoginBeans.getUser().getRealname());  //创建主动通话
                Log.e("TestBug", "拨打语音电话-----------"+phoneNum);
            }else{
                UCSCall.dial(CallType.VIDEO, phoneNum,MainActivity.phoneLoginBeans.getUser().getRealname());  //创建主动通话
                Log.e("TestBug", "拨打视频电话-----------"+phoneNum);
            }

            Log.e("TestBug", "开始打电话");

        }
    }

    /**
     * The three hang-up buttons do the same thing: stop the ringtone and hang up. None of them
     * finishes the activity; that happens when the SDK calls onHangUp.
     */
    private void initData(){
        //点击接听电话
        audio_call_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the incoming layout shows this button, so passing true both switches the
                // panels and answers the call.
                showCall(true);
            }
        });


        //点击语音挂断
        audio_call_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.stopRinging(WXJAudioActivity.this);
                UCSCall.hangUp("");
            }
        });

        //点击挂断来电
        audio_call_endcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.stopRinging(WXJAudioActivity.this);
                UCSCall.hangUp("");
            }
        });

        //点击通话中的挂断按钮
        video_call_hangup_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.stopRinging(WXJAudioActivity.this);
                UCSCall.hangUp("");
            }
        });

        //设置静音
        converse_call_mute_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before the toggle. For example, if the mic is
                // not muted, converse_mute_down is shown and then setMicMute(true) mutes it.
                if (UCSCall.isMicMute()) {
                    converse_call_mute_two.setBackgroundResource(R.mipmap.converse_mute);
                } else {
                    converse_call_mute_two.setBackgroundResource(R.mipmap.converse_mute_down);
                }
                UCSCall.setMicMute(!UCSCall.isMicMute());
            }
        });

        //点击扬声器
        converse_call_speaker_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as mute: with the default speaker on, the first tap shows
                // converse_speaker and turns the speakerphone off.
                if (UCSCall.isSpeakerphoneOn(WXJAudioActivity.this)) {
                    converse_call_speaker_two.setBackgroundResource(R.mipmap.converse_speaker);
                } else {
                    converse_call_speaker_two.setBackgroundResource(R.mipmap.converse_speaker_down);
                }
                UCSCall.setSpeakerphone(WXJAudioActivity.this, !UCSCall.isSpeakerphoneOn(WXJAudioActivity.this));
            }
        });

        //切换摄像头预览
        converse_call_video_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern: the icon reflects the new state, found by reading the preview
                // status before inverting it.
                if (UCSCall.isCameraPreviewStatu(WXJAudioActivity.this)) {
                    converse_call_video_two.setBackgroundResource(R.mipmap.converse_video);
                } else {
                    converse_call_video_two.setBackgroundResource(R.mipmap.converse_video_down);
                }
                UCSCall.setCameraPreViewStatu(WXJAudioActivity.this, !UCSCall.isCameraPreviewStatu(WXJAudioActivity.this));
            }
        });

        //远程开锁
        converse_call_open_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a custom data message to the call peer rather than a call command. With
                // rid 42 the payload is "42/openDoor/1".
                UCSManager.sendTransData(phoneNum, new UCSTransStock() {
                    @Override
                    public String onTranslate() {
                        return selectUserID+"/openDoor/1";
                    }
                }, new OnSendTransRequestListener() {
                    @Override
                    public void onSuccess(String s, String s1) {
                        Log.e("TestUtils","点击之后的数据："+s+"      "+s1);
                        // Success is the only case that gives the user feedback; errors are only
                        // logged.
                        Toast.makeText(WXJAudioActivity.this,"开门成功！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("TestUtils","点击之后错误的数据："+s+"      "+i);
                    }
                });
            }
        });
    }
    /**
     * 开始通话计时
     */
    public void startCallTimer() {
        // Cancelling any earlier timer first means only one task ever increments the counters.
        stopCallTimer();
        // Always true after stopCallTimer, so each start uses a fresh Timer; a cancelled
        // java.util.Timer cannot schedule new tasks.
        if (timer == null) {
            timer = new Timer();
        }

        secondDuration = 0;
        minuteDuration = 0;
        hourDuration = 0;

        // The first run happens at once and then every 1000 ms, so the display shows 00:01 right
        // after the start.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                StringBuffer timeText = new StringBuffer();
                secondDuration++;
                // Carries the seconds into minutes and the minutes into hours. For example, a
                // secondDuration of 60 becomes minute + 1 and second 0.
                if (secondDuration >= 60) {
                    minuteDuration++;
                    secondDuration = 0;
                }

                if (minuteDuration >= 60) {
                    hourDuration++;
                    minuteDuration = 0;
                }

                // Hours appear only once they are non-zero. For example, after 125 ticks the text
                // is "02:05", and after 3725 ticks it is "01:02:05".
                if (hourDuration != 0) {
                    if (hourDuration < 10) {
                        timeText.append(0);
                    }
                    timeText.append(hourDuration);
                    timeText.append(":");
                }

                if (minuteDuration < 10) {
                    timeText.append(0);
                }
                timeText.append(minuteDuration);
                timeText.append(":");

                if (secondDuration < 10) {
                    timeText.append(0);
                }
                timeText.append(secondDuration);
                strTime = "";
                strTime = timeText.toString();
                // TimerTask runs on the Timer's own thread, so the view update goes through the
                // main-thread handler with what = 1.
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * 关闭通话计时
     */
    public void stopCallTimer() {
        if (timer != null) {
            // Setting the field to null tells startCallTimer to build a new Timer next time.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here stops the handler messages that would update a destroyed view;
        // removing the listener keeps SDK callbacks from reaching this finished instance.
        audioType = 0;
        stopCallTimer();
        UCSCall.stopRinging(WXJAudioActivity.this);
        UCSCall.removeCallStateListener(WXJAudioActivity.this);//移除通话回调
        Log.e("TestDebug", "AudioActivity已经关闭");
    }

    // 更新通话时长显示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    converse_time.setText(strTime);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void singlePass(int param) {
    }

    //通话状态回调
    @Override
    public void onDialFailed(String err, UcsReason reason) {
        // Dial failure just closes the screen; onDestroy then stops the timer and ringing.
        Log.e("TestDebug", "AudioActivity通话失败" + reason.getReason() + "           " + reason.getMsg());
        WXJAudioActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXJAudioActivity.this.finish();
            }
        });
    }

    @Override
    public void onIncomingCall(String callId, String callType, String arg, String src, String data) {

    }

    @Override
    public void onHangUp(final String err, final UcsReason reason) {
        // Every hang-up, local or remote, ends the screen here; the finish call is posted to the
        // UI thread because the callback thread is not assumed.
        Log.e("TestDebug", "AudioActivity挂断" + reason.getReason() + "      " + reason.getMsg());
        WXJAudioActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("TestDebug", "AudioActivity挂断" + reason.getReason() + "      " + reason.getMsg());
                WXJAudioActivity.this.finish();
            }
        });
    }

    @Override
    public void onConnecting(String err) {
        Log.e("TestBug","audio中的onConnection---------------");
    }

    @Override
    public void onAlerting(String err) {
        // Runs only on the calling side while the peer is ringing; for video it also starts the
        // local camera preview.
        WXJAudioActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                converse_information.setText("对方正在响铃...");
                if ("0".equals(mCallType)) {
                    Log.e("TestDebug", "CallActivity语音通话+政令回调");
                } else {
                    UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.ORIGINAL);  //显示本地摄像头数据
                    Log.e("TestDebug", "CallActivity视频通话+政令回调");
                }
            }
        });
    }

    @Override
    public void onAnswer(String err) {
        WXJAudioActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the static isCall. For an incoming call, showCall already ran from the
                // answer button, so only the label and the video views are updated.
                if (isCall) {

                    Log.e("TestDebug", "AudioActivity接听电话之后回调");
                    if ("0".equals(mCallType)) {
                        converse_information.setText("语音通话");
                        Log.e("TestDebug", "CallActivity语音通话+通话回调");
                    } else {
                        converse_information.setText("视频通话");
                        UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);//显示本地和远程摄像头数据
                        Log.e("TestDebug", "CallActivity视频通话+通话回调");
                    }
                } else {
                    // For an outgoing call, the peer answering is what switches to the in-call
                    // panel and restarts the timer; passing false skips the local answer.
                    showCall(false);
                    if ("0".equals(mCallType)) {
                        converse_information.setText("语音通话");
                        Log.e("TestDebug", "CallActivity语音通话+通话回调");
                    } else {
                        converse_information.setText("视频通话");
                        // The video view switches to showing both cameras only after the peer has
                        // answered.
                        UCSCall.switchVideoMode(UCSCameraType.ALL);
                        Log.e("TestDebug", "CallActivity视频通话+通话回调");
                    }
                }
            }
        });

    }

    @Override
    public void onDTMF(final int dtfMode) {

    }

    @Override
    public void onDecryptStream(byte[] originalData, byte[] arg1, int len, int[] arg3) {
    }

    @Override
    public void onEncryptStream(byte[] originalData, byte[] encryData, int vlen, int[] arg3) {

    }

    @Override
    public void onCameraCapture(String path) {

    }

    @Override
    public void onRemoteCameraMode(UCSCameraType remoteCameraType) {
    }

    @Override
    public void onNetWorkState(int netState, String callId) {

    }

    @Override
    public void initPlayout(int sampleRate, int channel, int inBufSize) {

    }

    @Override
    public void initRecording(int sampleRate, int channel, int inBufSize) {
    }

    @Override
    public int readRecordingData(byte[] recBuffer, int capacity) {
        // Returns 0 without touching the buffer; the same holds for writePlayoutData.
        return 0;
    }

    @Override
    public int writePlayoutData(byte[] playBuffer, int capacity) {
        return 0;
    }

    @Override
    public void onTransPreviewImg(String src, byte[] srcData, int srcDataLen) {
    }


    /**
     * 设置状态栏透明
     */
    private void setTranslucentStatus() {
        // Only from Lollipop on. The layout extends under the status bar, which is made fully
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
            // setStatusBarColor to have an effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets the content draw under the status bar while keeping the layout insets stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so for example Back does not close the call screen
        // and the volume keys do nothing here. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_CALL:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_STAR:
                return true;
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
